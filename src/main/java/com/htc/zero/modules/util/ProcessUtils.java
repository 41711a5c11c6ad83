/*
 * Looks up the name of the calling process by matching its PID against the ActivityManager's list
 * of running app processes.
 */
package com.htc.zero.modules.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    public static String getCurrentProcessName(Context context) {
        if (context == null)
            throw new IllegalArgumentException("'context' is null.");

        int currentProcessID = android.os.Process.myPid();

        // "activity" is the ActivityManager service name; a PID absent from this list ends in the
        // IllegalStateException below.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.pid == currentProcessID)
                return p.processName;
        }
        throw new IllegalStateException("Unable to find current process in running processes.");
    }
}
