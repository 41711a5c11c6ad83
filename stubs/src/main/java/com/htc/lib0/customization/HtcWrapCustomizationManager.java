// Stand-in for the HTC platform SDK (lib0): HtcWrapCustomizationManager, gives readers of the operator customisation.
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {

    public HtcWrapCustomizationManager() {
    }

    /** A reader of a customisation category (see HtcWrapCustomizationReader for where its values come from). */
    public HtcWrapCustomizationReader getCustomizationReader(String name, int type, boolean isSystem) {
        return new HtcWrapCustomizationReader(name);
    }
}
