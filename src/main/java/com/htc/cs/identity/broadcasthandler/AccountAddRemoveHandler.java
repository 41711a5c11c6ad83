/*
 * Tracks whether the account has been added, and runs a one-time teardown when an account-change
 * broadcast shows the account is gone. An add broadcast sets the "accountExisted" flag. A later
 * LOGIN_ACCOUNTS_CHANGED triggers cleanup only while that flag is true and the account is missing:
 * it logs an analytics event, disables two receivers, broadcasts removal, cancels grace-period
 * checks and notifications, and resets stored data. Clearing the preferences resets the flag, so
 * later change broadcasts find nothing to do.
 */
package com.htc.cs.identity.broadcasthandler;

import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ReceiverComp;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.BroadcastUtils;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.SharedPrefsHelper;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.identity.emailverification.CheckGracePeriodServiceUtils;
import com.htc.cs.identity.notification.NotificationHelper;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.cs.logging.Logger;

public final class AccountAddRemoveHandler implements BroadcastHandler {
    /**
     * Both dependencies are required. A null value fails at construction rather than later inside
     * handle().
     */
    public AccountAddRemoveHandler(IdentityPlatformSpecificResources resources, IdentityPlatformSpecificAppComponents comps) {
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
        SharedPrefsHelper sharedPrefs = new SharedPrefsHelper(context, "account_prefs", "com.htc.cs.identity.receivers.handlers.AccountAddRemoveHandler");
        
        if("com.htc.cs.identity.ADD_ACCOUNT_COMPLETED".equals(action) || "com.htc.cs.identity.LOCAL_ADD_ACCOUNT_COMPLETED".equals(action)) {
        
            mLogger.informative("HTC Account is added to the system.");
            // The flag is set on both the local and the regular add broadcasts. The removal branch
            // depends on this flag.
            sharedPrefs.putBoolean("accountExisted", true);
            
        } else if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
            // accounts changed, check whether the HTC Account was removed
            boolean accountExist = (new AccountHelper(context)).accountExists();
            boolean accountExistInPerference = sharedPrefs.getBoolean("accountExisted", false);
            // Falls back to an empty string when no name is stored, so the analytics event is
            // still inserted.
            String accountName = sharedPrefs.getString("accountName", "");
            
            mLogger.debug("accountExistInPerference = ", accountExistInPerference, ", accountExist = ", accountExist);

            // Requires the flag as well as a missing account, so a change broadcast that arrives
            // before any add never tears anything down.
            if(accountExistInPerference == true && accountExist == false) {
                mLogger.informative("HTC Account is removed from the system.");
                BIProviderHelper.insert(context, "ACCOUNT_REMOVED", "AccountName", accountName);
                
                // disable more account change listeners
                AppComponentSettingUtils.disable(context, mComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.ACCOUNT_CHANGE_RECEIVER));
                AppComponentSettingUtils.disable(context, mComponents.getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp.BOOT_COMPLETED_RECEIVER));
                
                BroadcastUtils.removeAccountCompleted(context, false);
                
                CheckGracePeriodServiceUtils.cancelAllChecks(context, mResources);
                
                NotificationHelper notificationHelper = new NotificationHelper(context);
                notificationHelper.cancelAll();

                // Clearing must come after the analytics insert, which reads the stored account
                // name above.
                sharedPrefs.clear();
                UserDataHelper.reset();
            }
        }
    }
    
    private Logger mLogger = Logger.getLogger(this);
    private IdentityPlatformSpecificResources mResources;
    private IdentityPlatformSpecificAppComponents mComponents;

}
