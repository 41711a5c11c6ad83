/*
 * Process-wide handler for uncaught exceptions. When the throwable or any cause in its chain is an
 * OutOfMemoryError, it tries to write a heap dump, then passes the exception to the handler that
 * was the default before. getInstance keeps one instance holding the application context, and init
 * installs it. The static flag lets only the first init in the process install it, even after
 * clearInstance.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Environment.getDataDirectory() is the /data directory, so the dump path is /data/zero.hprof;
     * a failed write is logged and the crash continues.
     */
    private static final String HPROF_FILE_PATH =
            Environment.getDataDirectory().getPath() + "/zero.hprof";
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CrashHandler sCrashHandler;
    private Context mAppContext = null;
    private static volatile boolean sInitHandler = false;

    private CrashHandler(Context context) {
        // Keeps the application context, so the singleton doesn't hold on to an activity.
        mAppContext = context.getApplicationContext();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (sCrashHandler == null) {
            sCrashHandler = new CrashHandler(context);
        }
        return sCrashHandler;
    }

    /**
     * Marks the handler as initialized.
     * 
     * @return  true if the handler was already initialized before this call
     */
    private synchronized boolean isHandlerInitialized() {
        // Test-and-set under the lock, so concurrent init calls install the handler only once.
        boolean initialized = sInitHandler;
        Log.d("CrashHandler", "Initialized: " + initialized);
        sInitHandler = true;
        return initialized;
    }

    public static synchronized void clearInstance() {
        sCrashHandler = null;
    }

    public void init() {
        if (!isHandlerInitialized()) {
            Log.d("CrashHandler", "Crash handler init.");
            // The previous default is saved before it is replaced, so uncaughtException can chain
            // to it.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public static boolean isOOM(Throwable th) {
        boolean isOOMException = false;
        // Compares the exact class name, so a subclass of OutOfMemoryError doesn't match; a
        // wrapping exception matches through its cause.
        if ("java.lang.OutOfMemoryError".equals(th.getClass().getName())) {
            isOOMException = true;
            Log.d("CrashHandler", "getName:" + th.getClass().getName());
        } else {
            Throwable cause = th.getCause();
            if (cause != null) {
                isOOMException = isOOM(cause);
            }
        }
        return isOOMException;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (isOOM(ex)) {
            try {
                Debug.dumpHprofData(HPROF_FILE_PATH);
            } catch (Exception err) {
                Log.e("CrashHandler", "dump hprof fail", err);
            }
        }
        // Without a previous handler, the process kills itself and exits with status 1.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
