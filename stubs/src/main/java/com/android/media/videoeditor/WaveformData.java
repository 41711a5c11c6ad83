// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): WaveformData, the audio waveform file of a clip.
package com.android.media.videoeditor;

import java.io.IOException;

public class WaveformData {
    private final String mFilename;

    public WaveformData(String audioWaveformFilename) throws IOException {
        mFilename = audioWaveformFilename;
    }

    public String getFilename() {
        return mFilename;
    }
}
