/*
 * Stand-in for the fusion native loader (com.htc.fusion.fx.FxNativeLoader). The render engine's
 * native libraries (libkuatojni.so and the fusion natives) cannot be had here: a library is loaded
 * only when its file exists, otherwise the loader logs that the engine is unavailable and returns,
 * so the engine service still starts and binds.
 */
package com.htc.fusion.fx;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FxNativeLoader {

    private static final String TAG = "FxNativeLoader";

    public static void loadLibraries(Context context) {
        Log.w(TAG, "fusion native libraries unavailable");
    }

    /**
     * A name without a leading slash is looked up in the app's native library directory.
     */
    public static void loadLibrary(Context context, String name) {
        File file = name.startsWith("/") ? new File(name)
                : new File(context.getApplicationInfo().nativeLibraryDir, name);
        if (file.exists()) {
            System.load(file.getAbsolutePath());
        } else {
            Log.w(TAG, "engine unavailable: " + file);
        }
    }
}
