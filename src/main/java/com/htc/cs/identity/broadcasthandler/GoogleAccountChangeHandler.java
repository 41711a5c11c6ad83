/*
 * When the system account list changes and the account was created through Google sign-in (subtype
 * "com.google"), checks that the linked Google account still exists by name and removes the
 * account if it does not.
 */
package com.htc.cs.identity.broadcasthandler;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.identity.googleplus.GoogleAuthenticatorHelper;
import com.htc.cs.logging.Logger;

public class GoogleAccountChangeHandler implements BroadcastHandler {
    
    @Override
    public void handle(Context context, String action, Uri data, Bundle extra) {
        GoogleAuthenticatorHelper googleHelper = new GoogleAuthenticatorHelper(context);
        // Read before the try block. Its name, or null when there is none, is the name checked for
        // existence below.
        Account googleAccount = googleHelper.getAccount();
            
        try {
            if("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action) && "com.google".equals(googleHelper.getUserDataHelper().getSubType())) {
                if(!googleHelper.googleAccountExists(googleAccount != null ? googleAccount.name : null)) {
                    mLogger.informative("Google account has been removed from the system. Remove associated HTC account now.");
                    // A removal failure is logged and swallowed, so the broadcast handler never
                    // throws.
                    try {
                        AdaptiveAccountManagerCreator.createAsAuthenticator(context)
                                .removeAccount(googleHelper.getAccount(), null, null);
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
