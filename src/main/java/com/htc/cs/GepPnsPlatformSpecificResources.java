/*
 * Resolves pns resource keys to R identifiers through a lazily created singleton; only the
 * notification icon is mapped, and every string or layout key throws IllegalStateException.
 */
package com.htc.cs;

import com.htc.cs.pns.PnsPlatformSpecificResources;
import com.htc.cs.pns.PnsPlatformSpecificResources$DrawableRes;
import com.htc.cs.pns.PnsPlatformSpecificResources$LayoutRes;
import com.htc.cs.pns.PnsPlatformSpecificResources$StringRes;

public class GepPnsPlatformSpecificResources implements PnsPlatformSpecificResources {

    private static final long serialVersionUID = 1l;

    // -- singleton entry

    private static GepPnsPlatformSpecificResources sInstance;

    /**
     * Synchronized lazy creation yields one shared instance.
     */
    public static synchronized GepPnsPlatformSpecificResources get() {
        if (sInstance == null) sInstance = new GepPnsPlatformSpecificResources();
        return sInstance;
    }

    private GepPnsPlatformSpecificResources() { }

    @Override
    public int getStringResId(PnsPlatformSpecificResources$StringRes rid) {
        // Default-only switch: any string key throws, so callers cannot get strings from this
        // class.
        switch (rid) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public int getDrawableResId(PnsPlatformSpecificResources$DrawableRes rid) {
        switch (rid) {
        // Same icon as the identity resources mapping; any other drawable key throws.
        case NOTIFICATION_ICON: return R.drawable.stat_notify_htc_direct;
        default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public int getLayoutResId(PnsPlatformSpecificResources$LayoutRes rid) {
        // Every layout key throws, as does a null key via NullPointerException.
        switch (rid) {
            default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
    
}
