/*
 * Checks a package name against the set of package names given at construction, logging each
 * answer at debug level.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * The partner applications (R.array.trusted_partner) whose share intents the editor accepts.
 */
public class TrustedPartners {
    private static final String TAG = "TrustedPartners";

    private final Context mContext;
    private final Set<String> mPackages;

    public TrustedPartners(Context context, Set<String> packages) {
        mContext = context;
        mPackages = packages;
    }

    public boolean isTrustedApplication(String packageName) {
        // A null name is never trusted and never looked up.
        boolean trusted = packageName != null && mPackages.contains(packageName);
        Log.d(TAG, "isTrustedApplication " + packageName + ": " + trusted);
        return trusted;
    }
}
