/*
 * Reads an AAC or M4A file after CheapWMA's ReadFile. MediaExtractor supplies the duration and
 * sample rate from track 0, then AudioDecoder2 decodes the file, and its per-frame gains,
 * timestamps and frame count are stored through the setters. CheapAMR, CheapWAV and CheapMP3
 * inherit this reading.
 */
package com.htc.zeroediting.detector.soundfile;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.htc.zeroediting.detector.AudioDecoder2;

import java.io.File;
import java.io.IOException;

/**
 * AAC file: the frames, their gains and timestamps come from decoding the file with
 * AudioDecoder2, as the WMA path of CheapSoundFile does.
 */
public class CheapAAC extends CheapWMA {
    public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new CheapAAC();
            }
            public String[] getSupportedExtensions() {
                return new String[] { "aac", "m4a" };
            }
        };
    }

    @Override
    public void ReadFile(File inputFile) throws java.io.FileNotFoundException, IOException {
        super.ReadFile(inputFile);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputFile.getAbsolutePath());
        MediaFormat format = extractor.getTrackFormat(0);
        // KEY_DURATION is in microseconds, so 3,500,000 becomes 3500 ms.
        setMusicDuration(format.getLong(MediaFormat.KEY_DURATION) / 1000);
        setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        extractor.release();
        AudioDecoder2 decoder = new AudioDecoder2(inputFile.getAbsolutePath(), null);
        // run is called directly, so the values below are read only after decoding returns.
        decoder.run();
        setFrameGain(decoder.getGain());
        setFrameTimestamps(decoder.getTimestamp());
        setNumFrames(decoder.getNumFrame());
    }

    @Override
    public String getFiletype() {
        return "AAC";
    }
}
