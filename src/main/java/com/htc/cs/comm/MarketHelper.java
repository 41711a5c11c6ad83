package com.htc.cs.comm;

import android.net.Uri;

/**
 * The store page of a package.
 */
public class MarketHelper {

    public static Uri getMarketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
