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

    @Override
    public String getFiletype() {
        return "MP3";
    }
}
