package com.htc.cs.identity;

import android.accounts.AccountsException;
import android.content.Context;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.comm.account.AuthenticationFailedException;
import com.htc.cs.comm.account.HtcAccountHelper;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.identity.exception.ReSignInRequiredException;
import com.htc.cs.identity.userdata.UserDataHelper;

import java.io.IOException;

/**
 * The HTC Account as the identity side (the authenticator) sees it: its user data and its
 * "default" auth token.
 */
public class AccountHelper extends HtcAccountHelper {

    public AccountHelper(Context context) {
        super(context, AdaptiveAccountManagerCreator.createAsAuthenticator(context));
    }

    public UserDataHelper getUserDataHelper() throws HtcAccountNotExistsException {
        return UserDataHelper.get(mContext, getExistingAccount());
    }

    /**
     * Blocks until the token is there. A token that needs the user again ends as
     * ReSignInRequiredException carrying the intent that asks for it.
     */
    public String getDefaultAuthToken() throws AccountsException, IOException, ReSignInRequiredException {
        try {
            return getAuthToken("default");
        } catch (AuthenticationFailedException e) {
            throw new ReSignInRequiredException(e);
        }
    }

    public void updateDefaultAuthToken(String authToken) throws HtcAccountNotExistsException {
        mAccntManager.setAuthToken(getExistingAccount(), "default", authToken);
    }
}
