// Stand-in for the HTC platform SDK (lib0): HtcWrapCustomizationReader, reads operator customisation values.
// The device's values are the system properties htc.customization.<category>.<key> a run sets; a key
// the run does not set gives the default, as on a device without that customisation.
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {
    private final String mCategory;

    public HtcWrapCustomizationReader(String category) {
        mCategory = category;
    }

    private String read(String key) {
        return System.getProperty("htc.customization." + mCategory + "." + key);
    }

    public boolean readBoolean(String key, boolean defValue) {
        String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public int readInteger(String key, int defValue) {
        String value = read(key);
        return value != null ? Integer.parseInt(value) : defValue;
    }

    public String readString(String key, String defValue) {
        String value = read(key);
        return value != null ? value : defValue;
    }
}
