/*
 * Receiver for package updates that passes work to two handlers with the same simple name, one
 * from the identity package and one from the push package.
 */
package com.htc.cs.receiver;

import com.htc.cs.GepIdentityPlatformSpecificAppComponents;
import com.htc.cs.comm.AbstractThreadedBroadcastReceiver;
import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.identity.broadcasthandler.PackageUpdatedHandler;

public class PackageUpdatedReceiver extends AbstractThreadedBroadcastReceiver {

    private BroadcastHandler mIdentityHandler = new PackageUpdatedHandler(GepIdentityPlatformSpecificAppComponents.get());
    /**
     * The name is fully qualified because the imported PackageUpdatedHandler already refers to the
     * identity handler.
     */
    private BroadcastHandler mPnsHandler = new com.htc.cs.pns.broadcasthandler.PackageUpdatedHandler();

    @Override
    protected void buildHandlers() {
        // Register all handlers
        addHandler(mIdentityHandler);
        addHandler(mPnsHandler);
    }

}
