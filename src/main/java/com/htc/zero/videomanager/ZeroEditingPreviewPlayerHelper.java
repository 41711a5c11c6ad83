/*
 * Keeps one shared video-highlights preview player initialised for as long as any caller needs it.
 * Support is checked once per process and cached, and when support is missing every init and
 * deinit call returns at once. Init and deinit share a counter under one lock: only the first init
 * sets the player up, and only the call that brings the count to zero or below tears it down.
 */
package com.htc.zero.videomanager;

import android.content.Context;

import com.htc.lib1.videohighlights.VideoHighlightsPlayerLoader;
import com.htc.zero.modules.util.Log;

public class ZeroEditingPreviewPlayerHelper {
    
    private static final String TAG = "ZeroEditingPreviewPlayerHelper";
    /**
     * -1 means not yet checked, 1 supported, 0 unsupported; after the first check the answer never
     * changes.
     */
    private static int mCheckEnableZeroEditing = -1;
    private static final Object mLock = new Object();
    private static int ZERO_PLAYER_INIT_COUNT = 0;
    
    public static boolean enableZeroEditing(Context context) {
        if (mCheckEnableZeroEditing == -1) {
            if (checkZeroEditingPackageExists(context)) {
                mCheckEnableZeroEditing = 1;
            } else {
                mCheckEnableZeroEditing = 0;
            }
        }
        
        return (mCheckEnableZeroEditing == 1);
    }
    
    private static boolean checkZeroEditingPackageExists(Context context) {
        boolean enableZeroEditing = false;
        
        try {
            // An exception from the support check counts as unsupported.
            enableZeroEditing = VideoHighlightsPlayerLoader.isSupported(context);
        } catch (Exception e) {
            Log.w(TAG, "[checkZeroEditingPackageExists]. exception: " + e);
        }

        Log.d2(TAG, "[checkZeroEditingPackageExists] enableZeroEditing: ", enableZeroEditing);
        return enableZeroEditing;
    }

    public static void initZeroEditingPreviewPlayer(Context context) {
        if ((context == null) || !enableZeroEditing(context)) {
            return;
        }
        
        synchronized (mLock) {
            try {
                // Only the first caller initialises the player; later callers just raise the
                // count.
                if (ZERO_PLAYER_INIT_COUNT == 0) {
                    Context appContext = context.getApplicationContext();
                    VideoHighlightsPlayerLoader
                            .getPlayerInstance(appContext, "com.htc.zero").init(context,
                                    appContext);
                    Log.d(TAG, "Init zero");
                }

                // Not reached when init throws, so a failed init does not count as a user.
                ZERO_PLAYER_INIT_COUNT++;
            } catch (Exception e) {
                Log.e(TAG, "[" + TAG + "] init zeroediting fail. ", e);
            }
        }
    }

    public static void deinitZeroEditingPreviewPlayer(Context context) {
        if ((context == null) || !enableZeroEditing(context)) {
            return;
        }

        synchronized (mLock) {
            ZERO_PLAYER_INIT_COUNT--;
            // The count is reset to 0 afterwards, so an extra deinit does not leave it negative
            // and the next init sets the player up again.
            if (ZERO_PLAYER_INIT_COUNT <= 0) {
                try {
                    VideoHighlightsPlayerLoader
                            .getPlayerInstance(context.getApplicationContext(), "com.htc.zero")
                            .deInit(context);
                    Log.d(TAG, "Deinit zero");
                } catch (Exception e) {
                    Log.e(TAG, "[" + TAG + "] deInit zeroediting fail. ", e);
                }

                ZERO_PLAYER_INIT_COUNT = 0;
            }
        }
    }
}
