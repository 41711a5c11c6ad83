package com.googlecode.mp4parser.boxes;

import com.coremedia.iso.boxes.TrackBox;

/**
 * The extra audio track of a slow-motion recording, kept at recording speed. It is a trak box
 * under its own type so that players skip it.
 */
public class HtcSlmAudioTrackBox extends TrackBox {
    public static final String TYPE = "htka";

    public HtcSlmAudioTrackBox() {
        super();
        type = TYPE;
    }
}
