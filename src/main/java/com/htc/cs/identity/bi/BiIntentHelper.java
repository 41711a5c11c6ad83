package com.htc.cs.identity.bi;

import android.content.Intent;

/**
 * The calling package as source service (see {@link SourceServiceHelper}).
 */
public class BiIntentHelper {

    public static void putCallerPackageName(Intent intent, String packageName) {
        SourceServiceHelper.setSourceService(intent, packageName);
    }
}
