/*
 * Maps identity-module component keys to this app's concrete Android classes through a lazily
 * created singleton. Only broadcast receivers have mappings; activity, service and provider
 * lookups throw IllegalStateException for every key, so callers can ask only for the three
 * receiver keys.
 */
package com.htc.cs;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.htc.cs.identity.IdentityPlatformSpecificAppComponents;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ActivityComp;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ProviderComp;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ReceiverComp;
import com.htc.cs.identity.IdentityPlatformSpecificAppComponents$ServiceComp;
import com.htc.cs.receiver.AccountChangedReceiver;
import com.htc.cs.receiver.PackageChangedReceiver;
import com.htc.cs.receiver.SystemBootCompletedReceiver;

public class GepIdentityPlatformSpecificAppComponents implements IdentityPlatformSpecificAppComponents {

    private static final long serialVersionUID = 1l;
    
    // -- singleton entry

    private static GepIdentityPlatformSpecificAppComponents sInstance;

    /**
     * Synchronized so concurrent first calls create a single instance; later calls return that
     * same instance.
     */
    public static synchronized GepIdentityPlatformSpecificAppComponents get() {
        if (sInstance == null) sInstance = new GepIdentityPlatformSpecificAppComponents();
        return sInstance;
    }

    private GepIdentityPlatformSpecificAppComponents() {}

    @Override
    public Class<? extends Activity> getActivity(IdentityPlatformSpecificAppComponents$ActivityComp comp) {
        // Only a default branch exists, so any key throws; a null key throws NullPointerException
        // from the switch itself.
        switch (comp) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public Class<? extends Service> getService(IdentityPlatformSpecificAppComponents$ServiceComp comp) {
        // Same as getActivity: every key throws.
        switch (comp) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
    
    @Override
    public Class<? extends BroadcastReceiver> getReceiver(IdentityPlatformSpecificAppComponents$ReceiverComp comp) {
        // The package-added and boot-completed keys resolve to the same receiver classes that
        // GepPnsPlatformSpecificAppComponents returns; any other key throws.
        switch (comp) {
        case PACKAGE_ADDED_RECEIVER: return PackageChangedReceiver.class;
        case ACCOUNT_CHANGE_RECEIVER: return AccountChangedReceiver.class;
        case BOOT_COMPLETED_RECEIVER: return SystemBootCompletedReceiver.class;
        default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public Class<? extends ContentProvider> getProvider(IdentityPlatformSpecificAppComponents$ProviderComp comp) {
        // Same as getActivity: every key throws.
        switch (comp) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
}
