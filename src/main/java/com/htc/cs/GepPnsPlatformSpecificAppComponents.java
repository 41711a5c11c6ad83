/*
 * Maps keys from the pns component interface to this app's Android classes through a lazily
 * created singleton. Only the package-change and boot-completed receiver keys resolve; every
 * activity, service and provider key, and any other receiver key, throws IllegalStateException.
 */
package com.htc.cs;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.htc.cs.pns.PnsPlatformSpecificAppComponents;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ActivityComp;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ProviderComp;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ReceiverComp;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ServiceComp;
import com.htc.cs.receiver.PackageChangedReceiver;
import com.htc.cs.receiver.SystemBootCompletedReceiver;

public class GepPnsPlatformSpecificAppComponents implements PnsPlatformSpecificAppComponents {

    private static final long serialVersionUID = 1l;

    // -- singleton entry

    private static GepPnsPlatformSpecificAppComponents sInstance;

    /**
     * Synchronized so concurrent first calls still yield one shared instance.
     */
    public static synchronized GepPnsPlatformSpecificAppComponents get() {
        if (sInstance == null) sInstance = new GepPnsPlatformSpecificAppComponents();
        return sInstance;
    }

    private GepPnsPlatformSpecificAppComponents() {}

    @Override
    public Class<? extends Activity> getActivity(PnsPlatformSpecificAppComponents$ActivityComp comp) {
        // Only a default branch exists, so every key throws and a null key throws
        // NullPointerException.
        switch (comp) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public Class<? extends Service> getService(PnsPlatformSpecificAppComponents$ServiceComp comp) {
        // Like getActivity, any key throws.
        switch (comp) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
    
    @Override
    public Class<? extends BroadcastReceiver> getReceiver(PnsPlatformSpecificAppComponents$ReceiverComp comp) {
        switch (comp) {
        // Reuses the receiver classes of GepIdentityPlatformSpecificAppComponents, without its
        // account-change mapping.
        case PACKAGE_CHANGE_RECEIVER: return PackageChangedReceiver.class;
        case BOOT_COMPLETED_RECEIVER: return SystemBootCompletedReceiver.class;
        default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public Class<? extends ContentProvider> getProvider(PnsPlatformSpecificAppComponents$ProviderComp comp) {
        // Like getActivity, any key throws.
        switch (comp) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
}
