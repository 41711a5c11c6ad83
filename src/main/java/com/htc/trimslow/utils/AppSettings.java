/*
 * Loads key-value settings from the config.ini asset once into a process-wide singleton and serves
 * the pause delay from it. It falls back to a default when the file or the key is missing or
 * cannot be parsed.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

public class AppSettings {
    private static AppSettings mAppSettings = null;
    private Properties properties = null;

    private AppSettings(Context context) {
        if(properties == null){
            properties = new Properties();
            loadSetting(context);
        }
    }
    public static synchronized AppSettings getInstance(Context context) {
        if (mAppSettings == null && context != null) {
	        Log.d("start load AppSetting");
            // Only the first call with a non-null context builds the instance. Until then, a null
            // context returns null.
            mAppSettings = new AppSettings(context.getApplicationContext());
        }
        return mAppSettings;
    }

	private void loadSetting(Context context) {
		if ((context == null)
				|| (context.getResources() == null)
				|| (context.getResources().getAssets() == null)) {
			return;
		}

		InputStream input = null;
		try {
			AssetManager assetManger = context.getResources().getAssets();
			input = assetManger.open("config.ini");

			if (input != null && properties !=null) {
				properties.load(input);
				Log.d("get Properties: " + properties);
			}

		} catch (Exception e) {
			// On any failure the properties stay empty, so getDelayDuration() falls back to its
			// default.
			Log.d("Cannot load properties " + e.getMessage());
		} finally {
			CommonUtils.close(input);
		}
    }
    
    public long getDelayDuration() {
		long value = Constants.TIME_DELAY_DEFAUTL;
		try {
			// A missing key gives Long.valueOf(null), which throws. For example, PAUSE_DELAY=3000
			// yields 3000, while PAUSE_DELAY=abc or no entry yields Constants.TIME_DELAY_DEFAUTL.
			value = Long.valueOf(properties.getProperty("PAUSE_DELAY"));
		} catch (Exception e) {
		    Log.d("Cannot get delay duration setting");
		}
        Log.d("getDelayDuration: " + value);
		return value;
	}

    public static boolean isTrimEnable() {
        return true;
    }

    public static boolean isSlowMotionEnable() {
        return true;
    }
}
