/*
 * Reads WAV files with CheapAAC's ReadFile unchanged; only the factory, registered for the wav
 * extension, and the reported type string differ.
 */
package com.htc.zeroediting.detector.soundfile;

/**
 * WAV file, read by decoding it as CheapAAC does.
 */
public class CheapWAV extends CheapAAC {
    public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new CheapWAV();
            }
            public String[] getSupportedExtensions() {
                return new String[] { "wav" };
            }
        };
    }

    @Override
    public String getFiletype() {
        return "WAV";
    }
}
