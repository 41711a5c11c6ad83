/*
 * Checks and reports network connectivity for the app's screens. isNetworkAvailable asks
 * ConnectivityManager directly each time it is called. NetworkMonitor instead keeps a cached state
 * fed by connectivity broadcasts, registered on the application context while at least one owner
 * has started it. The dialog helper either shows the no-network dialog at once or queues a message
 * carrying the activity on the static handler. The toast helper keeps one static toast, so each
 * new one replaces the last.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.htc.zero.R;
import com.htc.zero.dialogs.GeneralDialogFragment;

import java.util.ArrayList;

/**
 * Network state helpers: connectivity checks, no-network dialog and toast, and a connectivity monitor.
 */
public class NetworkTools {
    private final static String TAG = "NetworkTools";
    private static final int MSG_NETWORK_DISCONNECTED = 0;
    private static final long DELAY_WAIT_CHANGE_DEVICE = 200; // unit:ms
    private static Toast mNetworkErrorToast = null;
    private static String DIALOG_TAG = "_dialog_tag";
    private static Handler mHandler = new NetworkHandler();

    /**
     * Returns whether the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // bIs is returned only when no ConnectivityManager is available. A network that is
        // connecting or suspended counts as unavailable, since only the CONNECTED detailed state
        // passes.
        boolean bIs = false;
        if (null == context) {
            return false;
        }

        ConnectivityManager cm  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                return true;
            } else {
                return false;
            }
        }

        return bIs;
    }

    /**
     * Nothing is shown for a finishing or destroyed activity. The tag lookup keeps a second dialog
     * from stacking while one is already attached.
     */
    static void showNoNetworkDialog(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        DialogFragment f = GeneralDialogFragment.newInstance(0);

        if (f == null) {
            return;
        }

        FragmentManager fm = activity.getFragmentManager();
        if (fm == null) {
            return;
        }
        if (fm.findFragmentByTag(DIALOG_TAG) == null) {
            f.show(activity.getFragmentManager(), DIALOG_TAG);
        }
    }

    /**
     * @param activity
     * @param useHandler false, show dialog directly; true, delay showing dialog with handler
     */
    public static void showNetworkDisconnectedDialog(Activity activity, boolean useHandler) {
        if (activity == null) {
            Log.d(TAG, "showNetworkDisconnectedDialog: activity is null");
            return;
        }

        // Any pending message is removed first, so calls made within 200 ms collapse into a single
        // message that carries the activity from the latest call.
        if (useHandler) {
            if (mHandler != null) {
                if (mHandler.hasMessages(MSG_NETWORK_DISCONNECTED)) {
                    mHandler.removeMessages(MSG_NETWORK_DISCONNECTED);
                }

                Message message = mHandler.obtainMessage(MSG_NETWORK_DISCONNECTED);
                message.obj = activity;
                mHandler.sendMessageDelayed(message, DELAY_WAIT_CHANGE_DEVICE);
            }
        } else {
            Log.d(TAG, "showNetworkDisconnectedDialog: show dialog without handler");
            showNoNetworkDialog(activity);
        }
    }

    public static void showNetworkDisconnectedToast(Context context) {
        if (null == context) {
            Log.d(TAG, "showNetworkDisconnectedToast: context is null");
            return;
        }

        // Cancelling the previous toast makes repeated calls replace the visible message instead
        // of queueing several.
        if (null != mNetworkErrorToast) {
            mNetworkErrorToast.cancel();
        }

        mNetworkErrorToast = Toast.makeText(context,
                R.string.common_not_connect_network_error,
                Toast.LENGTH_SHORT);
        mNetworkErrorToast.show();
    }


    /**
     * One instance is shared through getInstance. Owners are counted by context.toString(), so
     * starting twice from the same context adds only one owner.
     */
    public static class NetworkMonitor {
        private final static String TAG = "NetworkMonitor";
        private static NetworkMonitor mNetworkMonitorInstance = null;
        private static Object INSTANCE_LOCK = new Object();
        int mNetworkType = -1;
        boolean mConnected = false;
        boolean mStartMonitor = false;
        ArrayList<String> mRegisterOwner = new ArrayList<>();

        public static NetworkMonitor getInstance(){
            synchronized (INSTANCE_LOCK) {
                if (mNetworkMonitorInstance == null) {
                    mNetworkMonitorInstance = new NetworkMonitor();
                }

                return mNetworkMonitorInstance;
            }
        }

        BroadcastReceiver mNetorkConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null) {
                    Log.d(TAG, "onReceive: context is null");
                } else {
                    updateConnectionState(intent);
                }
            }
        };

        /**
         * While the monitor runs, the state cached from broadcasts is returned. Otherwise the
         * state is queried now and also stored in mConnected.
         */
        public boolean isNetworkConnected(Context context, String activityName) {
            if (!mStartMonitor) {
                mConnected = isNetworkAvailable(context);
                Log.d(TAG, activityName + ", isNetworkConnected: network monitor is not started, get the status now, mConnected = " + mConnected);
            }
            return mConnected;
        }

        /**
         * Only CONNECTIVITY_ACTION intents change the state. A missing no-connectivity extra
         * counts as connected, and a missing network type becomes -1.
         */
        final void updateConnectionState(final Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    mConnected = !noConnectivity;
                    mNetworkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                    Log.d(TAG, "updateConnectionState: network type: " + mNetworkType + ", connect: " + mConnected);
                }
            }
        }

        public void startMonitor(Context context, String activityName) {
            if (context == null) {
                return;
            }

            String name = context.toString();
            if (!mRegisterOwner.contains(name)) {
                mRegisterOwner.add(name);
            }

            if (mStartMonitor) {
                Log.d(TAG, activityName + ", startMonitor: monitor network connectivity stateis already started.");
            } else {
                Log.d(TAG, activityName + ", startMonitor: start monitor network connectivity state");

                mStartMonitor = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is registered on the application context, so it does not depend on
                // any single activity. The sticky intent returned here, or null, seeds the state
                // at once instead of waiting for the next change.
                Intent intent = context.getApplicationContext().registerReceiver(mNetorkConnectivityReceiver, intentFilter);
                updateConnectionState(intent);
            }
        }

        public void stopMonitor(Context context, String activityName) {
            if (context == null) {
                return;
            }

            String name = context.toString();
            mRegisterOwner.remove(name);

            // The receiver is unregistered only when the last owner leaves. A context that never
            // started the monitor removes nothing and stops nothing while other owners remain.
            if (mRegisterOwner.size() <= 0) {
                if (!mStartMonitor) {
                    Log.d(TAG, activityName + ", stopMonitor: there is no network monitor");
                } else {
                    Log.d(TAG, activityName + ", stopMonitor: stop monitor network connectivity state");
                    mStartMonitor = false;
                    context.getApplicationContext().unregisterReceiver(mNetorkConnectivityReceiver);
                }
            }
        }
    }
}
