/*
 * Resolves, once at class load, which package name to use for resources. It looks up a helper
 * class by reflection and asks it for its package name. If that lookup fails, it falls back to the
 * package of this app's R class.
 */
package com.htc.zeroediting.resources;

import com.htc.zeroediting.R;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZeroEditingPublicResource {

    protected static final Logger LOG = Logger.getLogger(ZeroEditingPublicResource.class.getName());

    private static final Class<R> DEFAULT_PACKAGE_RESOURCE_CLASS = R.class;

    public static final String PACKAGE_NAME = queryPackageName("com.htc.videohighlights.resources");

    private static String queryPackageName(String externalResouceClassName) {
        String packageName = null;
        try {
            // The helper is found by name at run time, so its absence is not a build error. A
            // missing class, a missing method or a failed call all land in the catch.
            Class<?> packageResourceHelper = Class.forName(externalResouceClassName + "."
                    + "PackageResourceHelper");
            Method packageNameMethod = packageResourceHelper.getDeclaredMethod("getPackageName");
            // Invoked with a null receiver, so getPackageName must be static.
            packageName = packageNameMethod.invoke(null).toString();
            LOG.log(Level.INFO, "Detect external package name: " + packageName);
        } catch (Throwable t) {
            // The catch takes any Throwable, so linkage errors also fall back to the default.
            packageName = DEFAULT_PACKAGE_RESOURCE_CLASS.getPackage().getName();
            LOG.log(Level.INFO, "Using default package name: " + packageName);
        }
        return packageName;
    }
}
