/*
 * Receiver for account changes that registers three handlers with its base class: identity
 * add/remove, mFacebookHandler and mGoogleHandler, each created once per receiver instance.
 */
package com.htc.cs.receiver;

import com.htc.cs.GepIdentityPlatformSpecificAppComponents;
import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.comm.AbstractThreadedBroadcastReceiver;
import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.identity.broadcasthandler.AccountAddRemoveHandler;
import com.htc.cs.identity.broadcasthandler.FacebookAccountChangeHandler;
import com.htc.cs.identity.broadcasthandler.GoogleAccountChangeHandler;

public class AccountChangedReceiver extends AbstractThreadedBroadcastReceiver {

	/**
	 * Only the identity handler takes arguments, the identity platform resources and components
	 * singletons.
	 */
	private BroadcastHandler mIdentityHandler = new AccountAddRemoveHandler(GepIdentityPlatformSpecificResources.get(), GepIdentityPlatformSpecificAppComponents.get());
    private BroadcastHandler mFacebookHandler = new FacebookAccountChangeHandler();
    private BroadcastHandler mGoogleHandler = new GoogleAccountChangeHandler();
    
    /**
     * Handlers are added in field order, identity first.
     */
    @Override
	protected void buildHandlers() {

        // All handlers
        addHandler(mIdentityHandler);
        addHandler(mFacebookHandler);
        addHandler(mGoogleHandler);
	}
}
