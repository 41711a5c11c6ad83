/*
 * Enables or disables one of this application's components, named by its class, through
 * PackageManager; both public calls share one checked setter.
 */
package com.htc.cs.comm.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns a component of this application on or off at run time.
 */
public class AppComponentSettingUtils {

    public static void enable(Context context, Class<?> component) {
        setEnabledSetting(context, component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable(Context context, Class<?> component) {
        setEnabledSetting(context, component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setEnabledSetting(Context context, Class<?> component, int state) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (component == null) throw new IllegalArgumentException("'component' is null.");
        // The component name is built from the context's package and the class. DONT_KILL_APP
        // keeps the application running after the change.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component), state,
                PackageManager.DONT_KILL_APP);
    }
}
