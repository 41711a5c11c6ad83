/*
 * Queries about the device and its display: system bar heights, a coarse rotation code, whether an
 * on-screen navigation bar takes room, a device-name check, and a version number read from the
 * customization framework.
 */
package com.htc.zeroediting.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.zeroediting.R;

public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();

    /**
     * Reads the platform's status_bar_height dimension by name; a null activity or a missing
     * resource gives 0.
     */
    public static int getStatusBarHeight(Activity act) {
        int statusBarHeight = 0;
        if (act != null) {
            int statusBarId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarId > 0) {
                statusBarHeight = act.getResources().getDimensionPixelSize(statusBarId);
            }
        }
        return statusBarHeight;
    }

    public static int getActionBarHeight(Activity activity) {
        // Resolves actionBarSize in pixels from the activity's theme, read at the index from the
        // Translucent styleable, with 0 when the theme leaves it unset.
        TypedArray typedArray = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int height = typedArray.getDimensionPixelSize(R.styleable.Translucent_android_actionBarSize, 0);
        typedArray.recycle();
        return height;
    }

    @SuppressWarnings("deprecation")
    public static int getRotation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotations of 0 and 180 degrees give 0, the sideways 90 and 270 give 1, and any other
        // value gives 3.
        switch (display.getRotation()) {
            case 0:
            case 2:
                return 0;
            case 1:
            case 3:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * True when the device navigates with hardware keys: no on-screen navigation bar takes room
     * from the display, so its usable size equals its real size.
     */
    public static boolean isPhysicalNavBarAvailable(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return size.equals(realSize);
    }

    public static boolean isSamsungGalaxyS5() {
        // Matches by device code prefix; a null Build.DEVICE gives false.
        return Build.DEVICE != null && Build.DEVICE.startsWith("klte");
    }

    public static float getSenseVersion() {
        try {
            HtcWrapCustomizationManager customizationManager = new HtcWrapCustomizationManager();

            if (customizationManager == null) {
                return 0;
            }
            HtcWrapCustomizationReader customizationReader = customizationManager.getCustomizationReader("System", 1, false);
            if (customizationReader == null) {
                return 0;
            }
            // A missing reader gives 0, and a missing or non-numeric value makes parseFloat throw,
            // which the catch below also turns into 0.
            return Float.parseFloat(customizationReader.readString("sense_version", null));
        } catch (Exception e) {
            Log.w(TAG, "getSenseVersion fail by " + e, e);
        }
        return 0;
    }

}
