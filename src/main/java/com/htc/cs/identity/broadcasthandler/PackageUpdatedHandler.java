/*
 * After a firmware install or an update of this app, re-enables the account-change receiver if the
 * account exists. This restores the receiver the removal handler may have disabled, and matches
 * what the boot handler does.
 */
package com.htc.cs.identity.broadcasthandler;

import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ReceiverComp;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents;
import com.htc.cs.logging.Logger;

public class PackageUpdatedHandler implements BroadcastHandler {

    /**
     * A null components object is rejected at construction.
     */
    public PackageUpdatedHandler(IdentityPlatformSpecificAppComponents comps) {
        if(comps == null) {
            throw new IllegalArgumentException("'comps' is null.");
        }
        
        mComponents = comps;
    }
    
    @Override
    public void handle(Context context, String action, Uri data, Bundle extra) {    
        mLogger.debug(action);
        // ACTION_MY_PACKAGE_REPLACED reaches only the app that was replaced. Any other action is
        // ignored after logging.
        if ("com.htc.checkin.FOTA_INSTALL_COMPLETE".equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)){
            // enable account change listener after a FOTA install or an app update
            if((new AccountHelper(context)).accountExists()) {
                AppComponentSettingUtils.enable(context, mComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.ACCOUNT_CHANGE_RECEIVER));
            }
        }
    }
    
    private Logger mLogger = Logger.getLogger(this);
    private IdentityPlatformSpecificAppComponents mComponents;
}
