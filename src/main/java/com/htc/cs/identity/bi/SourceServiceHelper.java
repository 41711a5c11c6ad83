package com.htc.cs.identity.bi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads and writes the source service of a request (see {@link a}).
 */
public class SourceServiceHelper {

    public static String getSourceService(Intent intent) {
        return a.a(intent);
    }

    public static String getSourceService(Bundle extras) {
        return extras == null ? null : extras.getString(a.EXTRA_SOURCE_SERVICE);
    }

    public static String getSourceService(Context context, String suffix) {
        return a.a(context, suffix);
    }

    public static String getResourceString(Context context, String suffix) {
        return a.a(context, suffix);
    }

    public static void setSourceService(Intent intent, String sourceService) {
        a.a(intent, sourceService);
    }

    public static void copySourceService(Intent to, Intent from) {
        a.a(to, a.a(from));
    }
}
