/*
 * Wraps an app Context so that a request for a package context of the player library's own package
 * gets the supplied, already-built context. Every other package name goes to the wrapped context.
 */
package com.htc.videohighlight;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.htc.zeroediting.ZeroEditingPreviewPlayerImpl;

public class VideoHighlightContextWrapper extends ContextWrapper {

    private final Context mVideohighlightContext;
    private final PackageInfo mVideoHighlightPackageInfo;

    public VideoHighlightContextWrapper(Context context, Context videohighlightContext, PackageInfo videoHighlightPackageInfo) {
        super(context);

        mVideohighlightContext = videohighlightContext;
        mVideoHighlightPackageInfo = videoHighlightPackageInfo;
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The comparison uses the Java package of ZeroEditingPreviewPlayerImpl and is
        // case-sensitive. On a match the flags are ignored, and a null name falls through to
        // super.
        if (ZeroEditingPreviewPlayerImpl.class.getPackage().getName().equals(packageName)) {
            return mVideohighlightContext;
        } else {
            return super.createPackageContext(packageName, flags);
        }
    }
}
