/*
 * Reads AMR and 3GPP files with CheapAAC's ReadFile unchanged; only the factory, whose extensions
 * carry no leading dot, and the reported type differ.
 */
package com.htc.zeroediting.detector.soundfile;

/**
 * AMR file, read by decoding it as CheapAAC does.
 */
public class CheapAMR extends CheapAAC {
    public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new CheapAMR();
            }
            public String[] getSupportedExtensions() {
                return new String[] { "amr", "3gpp" };
            }
        };
    }

    @Override
    public String getFiletype() {
        return "AMR";
    }
}
