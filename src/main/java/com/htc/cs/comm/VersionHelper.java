/*
 * Looks up this app's own PackageInfo on each call to report its version name and code, and reads
 * the installed APK path from ApplicationInfo.
 */
package com.htc.cs.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name, code and path of this application.
 */
public class VersionHelper {

    private Context mContext;

    private VersionHelper(Context context) {
        mContext = context;
    }

    public static VersionHelper get(Context context) {
        // A new helper on each call; a null context is rejected at once.
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        return new VersionHelper(context);
    }

    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 stands for an unknown version code.
        return info == null ? 0 : info.versionCode;
    }

    public String getApplicationPath() {
        return mContext.getApplicationInfo().sourceDir;
    }
}
