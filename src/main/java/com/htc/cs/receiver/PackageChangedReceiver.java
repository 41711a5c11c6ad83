/*
 * Receiver for package changes that registers two handlers: mFacebookHandler, built from the
 * identity resources and components, and mGoogleHandler, built from the push resources singleton.
 */
package com.htc.cs.receiver;

import com.htc.cs.GepIdentityPlatformSpecificAppComponents;
import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.GepPnsPlatformSpecificResources;
import com.htc.cs.comm.AbstractThreadedBroadcastReceiver;
import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.identity.broadcasthandler.FacebookInstalledHandler;
import com.htc.cs.pns.broadcasthandler.GooglePlayServicesPackageChangedHandler;

public class PackageChangedReceiver extends AbstractThreadedBroadcastReceiver {

    private BroadcastHandler mFacebookHandler = new FacebookInstalledHandler(GepIdentityPlatformSpecificResources.get(), GepIdentityPlatformSpecificAppComponents.get());
    private BroadcastHandler mGoogleHandler = new GooglePlayServicesPackageChangedHandler(GepPnsPlatformSpecificResources.get());

    /**
     * Handlers are added in field order; no other work happens here.
     */
    @Override
    protected void buildHandlers() {
        addHandler(mFacebookHandler);
        addHandler(mGoogleHandler);
    }
}
