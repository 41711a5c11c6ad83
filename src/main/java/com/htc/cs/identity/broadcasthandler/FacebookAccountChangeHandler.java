/*
 * When the system account list changes and no Facebook account remains, removes the account if it
 * was created through Facebook login, identified by a subtype of "com.facebook.auth.login".
 * Accounts with any other subtype are left alone.
 */
package com.htc.cs.identity.broadcasthandler;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.identity.facebook.FacebookAuthenticatorHelper;
import com.htc.cs.logging.Logger;

public class FacebookAccountChangeHandler implements BroadcastHandler {
    
    @Override
    public void handle(Context context, String action, Uri data, Bundle extra) {
        FacebookAuthenticatorHelper fbHelper = new FacebookAuthenticatorHelper(context);
        
        try {
            // The subtype lookup below only runs after the action matches and the Facebook account
            // is confirmed missing, because && stops at the first false.
            if("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action) && !fbHelper.facebookAccountExists()) {
                
                // When linked facebook account is removed, we should remove associated HTC account too ...
                if("com.facebook.auth.login".equals(fbHelper.getUserDataHelper().getSubType())) {
                    mLogger.informative("Facebook account has been removed from the system. Remove associated HTC account now.");
                    // A removal failure is logged and swallowed, so the broadcast handler never
                    // throws.
                    try {
                        AdaptiveAccountManagerCreator.createAsAuthenticator(context)
                                .removeAccount(fbHelper.getAccount(), null, null);
                    } catch(Exception ex) {
                        mLogger.error(ex);
                    }
                }
            }
        } catch(HtcAccountNotExistsException ex) {
            mLogger.debug(ex);
        }
    }
    
    private Logger mLogger = Logger.getLogger(this);
}
