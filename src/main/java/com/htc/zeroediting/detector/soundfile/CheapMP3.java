package com.htc.zeroediting.detector.soundfile;

/**
 * MP3 file: CheapSoundFile fills the frames, gains and timestamps from Mp3Decoder through the
 * setters.
 */
public class CheapMP3 extends CheapAAC {
    public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new CheapMP3();
            }
            public String[] getSupportedExtensions() {
                return new String[] { "mp3" };
            }
        };
    }

    /** An MP3 frame: 1152 samples, 576 for MPEG-2 and 2.5 Layer III (their rates are below 32000 Hz). */
    @Override
    public int getSamplesPerFrame() {
        return getSampleRate() < 32000 ? 576 : 1152;
    }

    @Override
    public String getFiletype() {
        return "MP3";
    }
}
