package com.googlecode.mp4parser.authoring.tracks;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The slow-motion audio track of a slow-motion recording as a plain audio track: same samples, on
 * the recording's own clock (the transcoder's audio window is in that clock, video time over the
 * slow-motion scale, and it stretches the window itself).
 */
public class SLMTAudioExtratorTrack extends AbstractTrack {
    private final Track mOrigTrack;

    public SLMTAudioExtratorTrack(Track origTrack, long slowMotionScale) {
        mOrigTrack = origTrack;
    }

    public List<ByteBuffer> getSamples() {
        return mOrigTrack.getSamples();
    }

    public SampleDescriptionBox getSampleDescriptionBox() {
        return mOrigTrack.getSampleDescriptionBox();
    }

    public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
        return mOrigTrack.getDecodingTimeEntries();
    }

    public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
        return mOrigTrack.getCompositionTimeEntries();
    }

    public long[] getSyncSamples() {
        return mOrigTrack.getSyncSamples();
    }

    public List<SampleDependencyTypeBox.Entry> getSampleDependencies() {
        return mOrigTrack.getSampleDependencies();
    }

    public TrackMetaData getTrackMetaData() {
        return mOrigTrack.getTrackMetaData();
    }

    public String getHandler() {
        return mOrigTrack.getHandler();
    }

    public Box getMediaHeaderBox() {
        return mOrigTrack.getMediaHeaderBox();
    }

    public SubSampleInformationBox getSubsampleInformationBox() {
        return mOrigTrack.getSubsampleInformationBox();
    }
}
