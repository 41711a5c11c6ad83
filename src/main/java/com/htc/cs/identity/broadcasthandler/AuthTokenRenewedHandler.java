/*
 * On either token-renewed broadcast, starts the analytics upload service with its trigger action
 * and re-runs the email-verification grace-period check.
 */
package com.htc.cs.identity.broadcasthandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.emailverification.CheckGracePeriodServiceUtils;
import com.htc.cs.logging.Logger;

public final class AuthTokenRenewedHandler implements BroadcastHandler {
    /**
     * A null resources object is rejected at construction.
     */
    public AuthTokenRenewedHandler(IdentityPlatformSpecificResources resources) {
        if(resources == null) {
            throw new IllegalArgumentException("'resources' is null.");
        }
        
        mResources = resources;
    }
    
    @Override
    public void handle(Context context, String action, Uri data, Bundle extra) {

        mLogger.debug(action);
        
        if ("com.htc.cs.identity.AUTH_TOKEN_RENEWED".equals(action) || "com.htc.cs.identity.LOCAL_AUTH_TOKEN_RENEWED".equals(action)) {

            // trigger the BI log sender
            final Intent sender = new Intent("com.htc.cs.bi.service.TRIGGER_BI_SENDER");
            // Limits the implicit service intent to this app's package, so only this app's
            // analytics sender can receive it.
            sender.setPackage(context.getPackageName());
            context.startService(sender);

            CheckGracePeriodServiceUtils.checkGracePeriod(context, false, mResources);
        }
    }
    
    private Logger mLogger = Logger.getLogger(this);
    private IdentityPlatformSpecificResources mResources;
}
