/*
 * On boot, re-enables the account-change receiver only if the account exists. The removal handler
 * disables that receiver, and this keeps it off when there is no account.
 */
package com.htc.cs.identity.broadcasthandler;

import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ReceiverComp;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents;
import com.htc.cs.logging.Logger;

public class BootCompletedHandler implements BroadcastHandler {

    /**
     * A null components object is rejected at construction.
     */
    public BootCompletedHandler(IdentityPlatformSpecificAppComponents comps) {
        if(comps == null) {
            throw new IllegalArgumentException("'comps' is null.");
        }
        
        mComponents = comps;
    }
    
    @Override
    public void handle(Context context, String action, Uri data, Bundle extra) {
        mLogger.debug(action);

        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            if ((new AccountHelper(context)).accountExists()) {
                AppComponentSettingUtils.enable(context, mComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.ACCOUNT_CHANGE_RECEIVER));
            }
        }
    }
    
    private Logger mLogger = Logger.getLogger(this);
    private IdentityPlatformSpecificAppComponents mComponents;
}
