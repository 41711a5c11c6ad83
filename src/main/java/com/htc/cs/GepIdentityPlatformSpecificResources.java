/*
 * Resolves identity-module resource keys to this app's R identifiers through a lazily created
 * singleton. Seven button string keys, one notification drawable and two dialog layouts are
 * mapped; any other key throws IllegalStateException instead of returning a fallback id.
 */
package com.htc.cs;

import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources$DrawableRes;
import com.htc.cs.identity.IdentityPlatformSpecificResources$LayoutRes;
import com.htc.cs.identity.IdentityPlatformSpecificResources$StringRes;

public class GepIdentityPlatformSpecificResources implements IdentityPlatformSpecificResources {

    private static final long serialVersionUID = 1l;
    
    // -- singleton entry

    private static GepIdentityPlatformSpecificResources sInstance;

    /**
     * Synchronized lazy creation keeps a single instance across threads.
     */
    public static synchronized GepIdentityPlatformSpecificResources get() {
        if (sInstance == null) sInstance = new GepIdentityPlatformSpecificResources();
        return sInstance;
    }

    private GepIdentityPlatformSpecificResources() { }

    @Override
    public int getStringResId(IdentityPlatformSpecificResources$StringRes rid) {
        // Each button key maps to its own string; keys outside these seven throw.
        switch (rid) {
        case BTN_BACK: return R.string.text_back;
        case BTN_SETTINGS: return R.string.text_settings;
        case BTN_SKIP: return R.string.text_skip;
        case BTN_OK: return R.string.text_ok;
        case BTN_CANCEL: return R.string.text_cancel;
        case BTN_YES: return R.string.text_yes;
        case BTN_NO: return R.string.text_no;
        default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }

    @Override
    public int getDrawableResId(IdentityPlatformSpecificResources$DrawableRes rid) {
        switch (rid) {
        // Shares its icon with GepPnsPlatformSpecificResources.
        case NOTIFICATION_ICON: return R.drawable.stat_notify_htc_direct;
        default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
    
    @Override
    public int getLayoutResId(IdentityPlatformSpecificResources$LayoutRes rid) {
        // Both dialog keys map to layouts; a null key throws NullPointerException from the switch.
        switch (rid) {
        case NEWSLETTER_DIALOG: return R.layout.common_dialog_newsletter;
        case REQUEST_CREDENTIALS : return R.layout.common_dialog_request_credentials;
        default:
            throw new IllegalStateException("Application reaches non-exist switch-case.");
        }
    }
}
