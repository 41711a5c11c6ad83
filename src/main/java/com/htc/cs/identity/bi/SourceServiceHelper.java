package com.htc.cs.identity.bi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The "source service" of a request: the package that asked for it, optionally decorated with a
 * ":suffix" telling from where (":setup", ":unknown" ...). It travels as an intent extra.
 */
public class SourceServiceHelper {

    public static final String EXTRA_SOURCE_SERVICE = "com.htc.cs.identity.SOURCE_SERVICE";

    /** The source service the intent carries, or null. */
    public static String getSourceService(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_SOURCE_SERVICE);
    }

    public static String getSourceService(Bundle extras) {
        return extras == null ? null : extras.getString(EXTRA_SOURCE_SERVICE);
    }

    /** This application as the source, decorated with the suffix. */
    public static String getSourceService(Context context, String suffix) {
        return context.getPackageName() + (suffix == null ? "" : suffix);
    }

    public static String getResourceString(Context context, String suffix) {
        return getSourceService(context, suffix);
    }

    public static void setSourceService(Intent intent, String sourceService) {
        intent.putExtra(EXTRA_SOURCE_SERVICE, sourceService);
    }

    public static void copySourceService(Intent to, Intent from) {
        setSourceService(to, getSourceService(from));
    }

    /** The decoration (from ':' on) of a source service, or null when it has none. */
    public static String getSuffix(String sourceService) {
        if (TextUtils.isEmpty(sourceService)) return null;
        int index = sourceService.indexOf(':');
        return index < 0 ? null : sourceService.substring(index);
    }

    /** The package part of a source service. */
    static String getPackageName(String sourceService) {
        if (TextUtils.isEmpty(sourceService)) return sourceService;
        int index = sourceService.indexOf(':');
        return index < 0 ? sourceService : sourceService.substring(0, index);
    }
}
