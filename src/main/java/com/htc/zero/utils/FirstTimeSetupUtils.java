package com.htc.zero.utils;

import android.content.Context;
import android.text.TextUtils;

import com.htc.zero.utils.settings.ZeroSettings;

/**
 * Whether the cloud setup (FirstTimeSetupActivity) must run before sharing, from the flags it
 * keeps in ZeroSettings: the intro not yet passed means the full setup, an account reset means
 * setup from sign-in, and the stored account id marks a finished setup.
 */
public class FirstTimeSetupUtils {

    public static boolean shouldRunFullSetup(Context context) {
        return ZeroSettings.getInstance(context).isShowIntro();
    }

    public static boolean shouldRunSetupSkippingDiscovery(Context context) {
        return ZeroSettings.getInstance(context).isResetAccount();
    }

    public static boolean isSetupCompleted(Context context) {
        return !TextUtils.isEmpty(ZeroSettings.getInstance(context).getAccountId());
    }

    /**
     * The setup was made for another account than the one signed in now.
     */
    public static boolean isSetupExpired(Context context) {
        String accountId = ZeroSettings.getInstance(context).getAccountId();
        return !new AccountHelper(context).getHTCAccountId().equals(accountId);
    }

    /**
     * Clears the finished steps, so the next setup runs from sign-in again.
     */
    public static void resetSetup(Context context) {
        ZeroSettings settings = ZeroSettings.getInstance(context);
        settings.setResetAccount(true);
        settings.setResetAccountStatus(0);
    }
}
