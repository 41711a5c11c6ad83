package com.htc.cs.identity.bi;

import android.content.Intent;

/**
 * Source service of a request (see {@link a}).
 */
public class BISourceHelper {

    public static String getSourceService(Intent intent) {
        return a.a(intent);
    }

    public static void putSourceService(Intent intent, String sourceService) {
        a.a(intent, sourceService);
    }
}
