// Stand-in for the HTC platform SDK (lib0): HtcWrapCustomizationReader, reads operator customisation values.
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {

    public boolean readBoolean(String key, boolean defValue) {
        return defValue;
    }

    public int readInteger(String key, int defValue) {
        return defValue;
    }

    public String readString(String key, String defValue) {
        return defValue;
    }
}
