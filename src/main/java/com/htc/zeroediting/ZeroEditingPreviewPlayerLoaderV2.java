package com.htc.zeroediting;

import android.content.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The loader to get the V2 instance for the preview player */
public class ZeroEditingPreviewPlayerLoaderV2 {
    protected static final Logger LOG = Logger.getLogger(ZeroEditingPreviewPlayerLoaderV2.class.getName());
    private static ZeroEditingPreviewPlayerInterfaceV3 mInstance = null;

    /** To get the V2 instance, and it will get V3 implementation by default */
    public static synchronized ZeroEditingPreviewPlayerInterfaceV2 getInstance(Context context) {
        if (mInstance == null) {
            // Built directly in-process, with no package context. This cache is separate from the
            // one in ZeroEditingPreviewPlayerLoader.
            ZeroEditingPreviewPlayerFactoryImpl factory = new ZeroEditingPreviewPlayerFactoryImpl();
            // The player must implement ZeroEditingPreviewPlayerInterfaceV3, otherwise the first
            // call fails with ClassCastException.
            mInstance = (ZeroEditingPreviewPlayerInterfaceV3) factory.getPreviewPlayer(context);
        } else {
            LOG.log(Level.INFO, "The instance of ZeroEditingPreviewPlayerInterfaceV2 was created: " + mInstance);
        }
        return mInstance;
    }

}
