/*
 * Reads and writes the source-service intent extra through SourceServiceHelper. Reading gives null
 * for a null intent or a missing extra.
 */
package com.htc.cs.identity.bi;

import android.content.Intent;

/**
 * Source service of a request (see {@link SourceServiceHelper}).
 */
public class BISourceHelper {

    public static String getSourceService(Intent intent) {
        return SourceServiceHelper.getSourceService(intent);
    }

    public static void putSourceService(Intent intent, String sourceService) {
        SourceServiceHelper.setSourceService(intent, sourceService);
    }
}
