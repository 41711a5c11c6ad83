/*
 * Watches package installs. When the Facebook client is installed and no account exists, it posts
 * a notification prompting sign-in, then disables its own package-added receiver. The receiver
 * stays enabled for any other package, or while an account already exists, so a later Facebook
 * install can still trigger the prompt.
 */
package com.htc.cs.identity.broadcasthandler;

import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ReceiverComp;
import com.htc.cs.identity.IdentityPlatformSpecificResources$DrawableRes;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.notification.IntentNotificationHelper;
import com.htc.cs.logging.Logger;

public class FacebookInstalledHandler implements BroadcastHandler {
    
    /**
     * Both dependencies are required. A null value fails at construction.
     */
    public FacebookInstalledHandler(IdentityPlatformSpecificResources resources, IdentityPlatformSpecificAppComponents comps) {
        if(resources == null) {
            throw new IllegalArgumentException("'resources' is null.");
        }

        if(comps == null) {
            throw new IllegalArgumentException("'comps' is null.");
        }
        
        mResources = resources;
        mComponents = comps;
    }
    
    @Override
    public void handle(Context context, String action, Uri data, Bundle extra) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // A package-added broadcast carries a "package:<name>" URI, whose scheme-specific part
            // is the package name. Without data, the name is null and the Facebook check below
            // fails.
            String packageName = data != null ? data.getSchemeSpecificPart() : null;
        
            mLogger.debug(packageName, " is installed.");
            AccountHelper accountHelper = new AccountHelper(context);
        
            if ("com.facebook.katana".equals(packageName) && !accountHelper.accountExists()) {
                mLogger.informative("Facebook client is installed. Notify user to sign-in HTC Account.");
                IntentNotificationHelper notificationHlp = new IntentNotificationHelper(context,
                        mResources.getDrawableResId(IdentityPlatformSpecificResources$DrawableRes.NOTIFICATION_ICON));
                notificationHlp.raiseFacebookInstalledNotification();
             
                // facebook is installed, this listener could ends its job
                AppComponentSettingUtils.disable(context, mComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.PACKAGE_ADDED_RECEIVER));
            }
        }

    }
    
    private Logger mLogger = Logger.getLogger(this);
    private IdentityPlatformSpecificResources mResources;
    private IdentityPlatformSpecificAppComponents mComponents;
}
