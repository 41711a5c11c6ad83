/*
 * Receiver for identity broadcasts that registers token-renewal, account add/remove and push-side
 * account-change handlers with its base class.
 */
package com.htc.cs.receiver;

import com.htc.cs.GepIdentityPlatformSpecificAppComponents;
import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.comm.AbstractThreadedBroadcastReceiver;
import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.identity.broadcasthandler.AccountAddRemoveHandler;
import com.htc.cs.identity.broadcasthandler.AuthTokenRenewedHandler;
import com.htc.cs.pns.broadcasthandler.HtcAccountChangedHandler;

public class IdentityBroadcastReceiver extends AbstractThreadedBroadcastReceiver {

    private BroadcastHandler mAccountAddRemoveHandler = new AccountAddRemoveHandler(GepIdentityPlatformSpecificResources.get(), GepIdentityPlatformSpecificAppComponents.get());
    /**
     * The token handler needs only the identity resources, while the add/remove handler also takes
     * the components singleton.
     */
    private BroadcastHandler mAuthTokenRenewedHandler = new AuthTokenRenewedHandler(GepIdentityPlatformSpecificResources.get());
    private BroadcastHandler mPnsHandler = new HtcAccountChangedHandler();

    /**
     * Registration order differs from field order: the token handler comes before the add/remove
     * handler, and mPnsHandler is last.
     */
    @Override
    protected void buildHandlers() {
        // Register all handlers
        addHandler(mAuthTokenRenewedHandler);
        addHandler(mAccountAddRemoveHandler);
        addHandler(mPnsHandler);
    }
}
