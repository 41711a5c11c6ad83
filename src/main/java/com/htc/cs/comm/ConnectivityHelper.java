/*
 * Reads the active network from the system ConnectivityManager on every call. Nothing is cached,
 * so results follow the current state.
 */
package com.htc.cs.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online and on which kind of network.
 */
public class ConnectivityHelper {

    private Context mContext;

    private ConnectivityHelper(Context context) {
        mContext = context;
    }

    public static ConnectivityHelper get(Context context) {
        // get makes a new helper on each call and rejects a null context at once.
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        return new ConnectivityHelper(context);
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is not available or no network is active; both public methods
        // treat that as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /** ConnectivityManager.TYPE_*, or -1 without an active network. */
    public int getActiveNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
