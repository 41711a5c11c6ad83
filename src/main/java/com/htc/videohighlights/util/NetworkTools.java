/*
 * Answers whether the device has a connected network, either by asking ConnectivityManager
 * directly or through a process-wide NetworkMonitor singleton that caches the state carried by
 * connectivity broadcasts. The first startMonitor registers the monitor's receiver on the
 * application context, and the stopMonitor that removes the last owner unregisters it. Owners are
 * keyed by their context's toString. While the monitor is stopped, isNetworkConnected falls back
 * to the direct query and stores its answer.
 */
package com.htc.videohighlights.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

public class NetworkTools {

    /**
     * Only the detailed state CONNECTED counts; a network that is connecting, suspended or
     * blocked, a null context and a missing ConnectivityManager all give false.
     */
    public static boolean isNetworkConnected2(Context context) {
        boolean ret = false;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                return true;
            }
        }
        return ret;
    }
    
    /**
     * Same check as isNetworkConnected2 but the active network must also be Wi-Fi, so an active
     * mobile network gives false even when Wi-Fi is in range.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null
                    && (info.getType() == ConnectivityManager.TYPE_WIFI)
                    && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                return true;
            }
        }
        return false;
    }
    
    public static class NetworkMonitor {
        private static Object INSTANCE_LOCK = new Object();
        private static NetworkMonitor mNetworkMonitorInstance = null;
        /**
         * Stays -1 until a broadcast supplies EXTRA_NETWORK_TYPE; the direct query never sets it.
         */
        int mNetworkType = -1;
        boolean mConnected = false;
        boolean mStartMonitor = false;
        /**
         * Keys of the contexts that called startMonitor; duplicates are skipped, so an owner
         * counts once however often it starts.
         */
        ArrayList<String> mRegisterOwner = new ArrayList<String>();
        
        public static NetworkMonitor getInstance() {
            synchronized (INSTANCE_LOCK) {
                if (mNetworkMonitorInstance == null) {
                    mNetworkMonitorInstance = new NetworkMonitor();
                }
                return mNetworkMonitorInstance;
            }
        }

        /**
         * With the monitor running, this returns the cached flag without querying, so it reflects
         * the last broadcast; the tag appears only in the log.
         */
        public boolean isNetworkConnected(Context context, String tag) {
            if (!mStartMonitor) {
                mConnected = NetworkTools.isNetworkConnected2(context);
                Log.d("NetworkMonitor", tag + ", isNetworkConnected: network monitor is not started, get the status now, mConnected = " + mConnected);
            }
            return mConnected;
        }
        
        final void updateConnectionState(Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // The flag is the inverse of EXTRA_NO_CONNECTIVITY and defaults to connected
                    // when that extra is absent, a looser test than the detailed-state check in
                    // isNetworkConnected2.
                    mConnected = !noConnection;
                    mNetworkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE,-1);
                    Log.d("NetworkMonitor", "updateConnectionState: network type: " + mNetworkType + ", connect: " + mConnected);
                }
            }
        }

        public void startMonitor(Context context, String tag) {
            if (context == null) {
                return;
            }
            String owner = context.toString();
            if (!mRegisterOwner.contains(owner)){
                mRegisterOwner.add(owner);
            }
            if (mStartMonitor) {
                Log.d("NetworkMonitor", tag + ", startMonitor: monitor network connectivity stateis already started.");
            } else {
                Log.d("NetworkMonitor", tag + ", startMonitor: start monitor network connectivity state");
                mStartMonitor = true;
                IntentFilter filter=new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // CONNECTIVITY_ACTION is sticky, so registerReceiver returns its last intent, or
                // null, which seeds the state at once. Registering on the application context
                // keeps the receiver independent of the calling component.
                Intent intent = context.getApplicationContext().registerReceiver(mNetorkConnectivityReceiver, filter);
                updateConnectionState(intent);
            }
        }

        public void stopMonitor(Context context, String tag) {
            if (context == null) {
                return;
            }
            // Removing an owner that never started does nothing; the receiver is unregistered only
            // when no owner is left.
            mRegisterOwner.remove(context.toString());
            if (mRegisterOwner.size() > 0) {
                return;
            }
            if (!mStartMonitor) {
                Log.d("NetworkMonitor", tag + ", stopMonitor: there is no network monitor");
            } else {
                Log.d("NetworkMonitor", tag + ", stopMonitor: stop monitor network connectivity state");
                mStartMonitor = false;
                context.getApplicationContext().unregisterReceiver(mNetorkConnectivityReceiver);
            }
        }
        
        BroadcastReceiver mNetorkConnectivityReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null) {
                    Log.d("NetworkMonitor", "onReceive: context is null");
                } else {
                    updateConnectionState(intent);
                }
                
            }
        };
    }

}
