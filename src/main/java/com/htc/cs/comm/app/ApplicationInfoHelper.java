/*
 * Answers questions about the application of the given context through PackageManager and its
 * ApplicationInfo; each call queries afresh and nothing is cached.
 */
package com.htc.cs.comm.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about this application: its manifest meta-data, whether it is a system app, and whether
 * it is signed like another package.
 */
public class ApplicationInfoHelper {

    private Context mContext;

    private ApplicationInfoHelper(Context context) {
        mContext = context;
    }

    public static ApplicationInfoHelper get(Context context) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        return new ApplicationInfoHelper(context);
    }

    public Bundle getApplicationMetaData() {
        try {
            return mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null, and so does a manifest without meta-data.
            return null;
        }
    }

    public boolean isSystemApp() {
        // FLAG_SYSTEM is set for apps installed in the system image.
        return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean hasSameSignaturesAs(String packageName) {
        // Only SIGNATURE_MATCH counts, so an unknown package, or one that is not signed, gives
        // false.
        return mContext.getPackageManager().checkSignatures(mContext.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}
