/*
 * Boot-completed receiver that registers an identity handler and a push handler, each built from
 * its own platform components singleton.
 */
package com.htc.cs.receiver;

import com.htc.cs.GepIdentityPlatformSpecificAppComponents;
import com.htc.cs.GepPnsPlatformSpecificAppComponents;
import com.htc.cs.comm.AbstractThreadedBroadcastReceiver;
import com.htc.cs.comm.BroadcastHandler;
import com.htc.cs.identity.broadcasthandler.BootCompletedHandler;

public class SystemBootCompletedReceiver extends AbstractThreadedBroadcastReceiver {
    
	private BroadcastHandler mIdentityHandler = new BootCompletedHandler(GepIdentityPlatformSpecificAppComponents.get());
    /**
     * The name is fully qualified because the imported BootCompletedHandler is the identity one.
     */
    private BroadcastHandler mPnsHandler = new com.htc.cs.pns.broadcasthandler.BootCompletedHandler(GepPnsPlatformSpecificAppComponents.get());

    @Override
    protected void buildHandlers() {
        // Register all handlers
        addHandler(mIdentityHandler);
        addHandler(mPnsHandler);
    }
}
