package com.htc.cs.identity.bi;

import android.content.Intent;

/**
 * The calling package as source service (see {@link SourceServiceHelper}).
 */
public class BiHelper {

    public static String decoratePackageName(String packageName, String suffix) {
        return packageName + suffix;
    }

    public static void setCallerPackage(Intent intent, String packageName) {
        SourceServiceHelper.setSourceService(intent, packageName);
    }
}
