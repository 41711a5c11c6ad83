package com.htc.cs.comm.nanodm;

import android.content.Context;
import android.content.Intent;

/**
 * Whether the device-management client (the core service the DM2 configuration binds to) is
 * installed; without it the configuration comes from nano-DM.
 */
public class DmClientHelper {

    public static boolean isDmClientInstalled(Context context) {
        Intent intent = new Intent("com.htc.cs.dm.intent.action.BIND_CORE_SERVICE");
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }
}
