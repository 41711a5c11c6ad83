/*
 * Lazily builds one shared preview player from the package that holds
 * ZeroEditingPreviewPlayerImpl. It opens that package's context with its code included, and
 * continues only when the package's signature matches the caller's. It then instantiates the named
 * factory class as a Fragment from that context and asks the factory for the player. Later calls
 * return the cached instance.
 */
package com.htc.zeroediting;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZeroEditingPreviewPlayerLoader {
    protected static final Logger LOG = Logger.getLogger(ZeroEditingPreviewPlayerLoader.class.getName());
    private static ZeroEditingPreviewPlayerInterfaceV2 mInstance = null;

    /**
     * Synchronized, so racing first calls create only one instance; only the context from the
     * first successful call is used to build it.
     */
    public static synchronized ZeroEditingPreviewPlayerInterfaceV2 getInstance(Context context) {
        if (mInstance == null) {
            try {
                Context otherContext = context.createPackageContext(
                        ZeroEditingPreviewPlayerImpl.class.getPackage().getName(),
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                String packageName = ZeroEditingPreviewPlayerImpl.class.getPackage().getName();
                if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                        != PackageManager.SIGNATURE_MATCH) {
                    // This is thrown uncaught, so mInstance stays null and the next call checks
                    // again.
                    throw new SecurityException("Signature of " + packageName + " does not match");
                }
                String className = "com.htc.zeroediting.ZeroEditingPreviewPlayerFactoryImpl";
                Fragment fragment = Fragment.instantiate(otherContext, className);
                // The cast fails with ClassCastException if the loaded class does not implement
                // ZeroEditingPreviewPlayerFactory.
                ZeroEditingPreviewPlayerFactory factory = (ZeroEditingPreviewPlayerFactory) fragment;
                LOG.log(Level.INFO, "Load " + fragment.getClass().getName() + " from " + ZeroEditingPreviewPlayerImpl.class.getPackage().getName());
                mInstance = (ZeroEditingPreviewPlayerInterfaceV2) factory.getPreviewPlayer(context);
            } catch (PackageManager.NameNotFoundException e) {
                // NameNotFoundException is raised when the package is not installed; it is
                // rethrown unchecked and leaves mInstance null.
                throw new RuntimeException(e);
            }
        } else {
            LOG.log(Level.INFO, "The instance of ZeroEditingPreviewPlayerInterfaceV2 was created: " + mInstance);
        }
        return mInstance;
    }
}
