package com.htc.trimslow.utils;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 * Customization
 */
public class CustomizationUtils {
    private static final String TAG = CustomizationUtils.class.getSimpleName();
    /**
     * Every flag below is read from the "Trim_n_Slow" customization section.
     */
    private static final String KEY_CUSTOMIZATION_READER = "Trim_n_Slow";
    private static final String KEY_ALLOW_SLOW_MOTION_EDITING = "trim_n_slow_allow_slow_motion_edit";
    private static final String KEY_ALLOW_HYPERLAPSE_EDITING = "videoeditor_allow_hyperlapse_edit";
    private static final String KEY_ALLOW_SW_DECODER = "videoeditor_allow_sw_decoder";
    private static final String KEY_SUPPORT_GOOGLE_FORMAT = "trim_n_slow_support_google_format";

    /**
     * Check HTC Gallery support slow motion device or not
     * 
     * @return boolean true: Allow edit HTC slow motion video
     */
    public static boolean isAllowSlmDevice() {
        // Slow-motion editing defaults to allowed, both when no reader is available and when the
        // key is absent. The other flags default to false.
        boolean result = true;
        
        HtcWrapCustomizationReader reader = getCustomizationReader();
        if (reader != null) {
            result = reader.readBoolean(KEY_ALLOW_SLOW_MOTION_EDITING, true);
        }
        Log.d(TAG, "isAllowSlmDevice(): " + result);
        return result;
    }
    
    /**
     * Check TrimSlow support google video format or not
     * 
     * @return boolean true: Allow edit google slow motion video
     */
    public static boolean isSupportGoogleFormat(){
        boolean result = false;
        
        HtcWrapCustomizationReader reader = getCustomizationReader();
        if (reader != null) {
            result = reader.readBoolean(KEY_SUPPORT_GOOGLE_FORMAT, false);
        }
        Log.d(TAG, "isSupportGoogleFormat(): " + result);
        return result;
    }

    /**
     * Check HTC Gallery support Hyperlapse device or not
     * 
     * @return boolean true: Allow edit HTC Hyperlapse
     */
    public static boolean isAllowHyperlapseDevice() {
        boolean result = false;

        HtcWrapCustomizationReader reader = getCustomizationReader();
        if (reader != null) {
            result = reader.readBoolean(KEY_ALLOW_HYPERLAPSE_EDITING, false);
        }
        Log.d(TAG, "isAllowHyperlapseDevice(): " + result);
        return result;
    }
    
    /**
     * Check HTC Gallery support software decoder device or not
     * 
     * @return boolean true: Allow software decoder
     */
    public static boolean isAllowSoftwareDecoder() {
        boolean result = false;

        HtcWrapCustomizationReader reader = getCustomizationReader();
        if (reader != null) {
            result = reader.readBoolean(KEY_ALLOW_SW_DECODER, false);
        }
        Log.d(TAG, "isAllowSoftwareDecoder(): " + result);
        return result;
    }

    /**
     * Creates a new manager and reader on every call, so each flag query reads the configuration
     * again. A null reader makes callers fall back to their defaults.
     */
    private static HtcWrapCustomizationReader getCustomizationReader() {
        HtcWrapCustomizationReader reader = null;
        HtcWrapCustomizationManager manager = createCustomizationManager();
        reader = manager.getCustomizationReader(KEY_CUSTOMIZATION_READER, 1, true);

        return reader;
    }

    private static HtcWrapCustomizationManager createCustomizationManager() {
        return new HtcWrapCustomizationManager();
    }
}
