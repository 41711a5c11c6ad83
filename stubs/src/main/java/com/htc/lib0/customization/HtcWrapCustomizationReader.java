// Stand-in for the HTC platform SDK (lib0): HtcWrapCustomizationReader, reads operator customisation values; a boolean the device's customisation sets is a Java system property of the key's name (none set: the defaults).
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {

    public boolean readBoolean(String key, boolean defValue) {
        String value = System.getProperty(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public int readInteger(String key, int defValue) {
        return defValue;
    }

    public String readString(String key, String defValue) {
        return defValue;
    }
}
