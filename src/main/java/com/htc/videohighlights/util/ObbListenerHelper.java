/*
 * Shows progress dialogs and prompts for expansion-file download and extraction events delivered
 * through an ExpansionFileUtils.ObbListener. resume registers the listener with
 * ObbListenerManager; pause removes it and dismisses every dialog. Each message is handled on the
 * UI thread, and messages that run while paused are dropped. Each dialog is built on first use and
 * kept in a field; the two progress dialogs are dropped when their finish message arrives. The
 * static helpers build the dialogs and show or dismiss them, logging any exception instead of
 * throwing.
 */
package com.htc.videohighlights.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.videohighlights.GoogleLoginActivity;
import com.htc.videohighlights.MobileNetworkConfirmActivity;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.zeroediting.R;
import com.htc.zeroediting.task.ObbListenerManager;
import com.htc.zeroediting.util.ExpansionFileUtils;

public class ObbListenerHelper {
    
    final static String TAG = ObbListenerHelper.class.getSimpleName();
    
    HtcProgressDialog mDownloadProgressDialog;
    HtcProgressDialog mExtractProgressDialog;
    HtcAlertDialog mNeedLoginDialog;
    HtcAlertDialog mNoGMSDialog;
    HtcAlertDialog mNeedNetWorkDialog;
    /**
     * Written by resume and pause and read inside the posted Runnable, so a message posted before
     * pause but run after it is ignored.
     */
    boolean mIsResume = false;
        
    
    private final ExpansionFileUtils.ObbListener mObbListener;

    /**
     * The listener captures the activity, so this helper must not outlive it. The single instance
     * built here is the one added in resume and removed in pause.
     */
    public ObbListenerHelper(final Activity activity) {
        mObbListener = new ExpansionFileUtils.ObbListener() {
        @Override
        public void onMessage(final int message, final Object ...args) {
            // Posting to the UI thread lets onMessage be called from any thread while the dialogs
            // are touched only on the UI thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!mIsResume) {
                        return;
                    }
                    switch (message) {
                    // extract progress
                    case 100:
                    case 101: {
                        // Progress defaults to 0 when no argument comes; a first argument that is
                        // not an Integer throws ClassCastException.
                        int extractProgress = 0;
                        int length = args.length;
                        if (length > 0) {
                            extractProgress = (Integer)args[0];
                        }
                        // Created on the first progress message; the finish message nulls the
                        // field, so the next extraction gets a fresh dialog.
                        if (mExtractProgressDialog == null) {
                            mExtractProgressDialog = createProgressDialog(activity, activity.getString(R.string.vh_dialog_preparing_obb));
                        }
                        showDialog(mExtractProgressDialog);
                        mExtractProgressDialog.setProgress(extractProgress);
                        break;
                    }
                    // extract finished
                    case 102:
                    case 103: {
                        dismissDialog(mExtractProgressDialog);
                        // Without this reset the next progress message would reuse and reshow the
                        // finished dialog.
                        mExtractProgressDialog = null;
                        break;
                    }
                    // download progress
                    case 200:
                    case 201: {
                        int downloadProgress = 0;
                        int length = args.length;
                        if (length > 0) {
                            downloadProgress = (Integer)args[0];
                        }
                        if (mDownloadProgressDialog == null) {
                            mDownloadProgressDialog = createProgressDialog(activity, activity.getString(R.string.vh_dialog_downloading_obb));
                        }
                        showDialog(mDownloadProgressDialog);
                        mDownloadProgressDialog.setProgress(downloadProgress);
                        break;
                    }
                    // download finished
                    case 202:
                    case 203: {
                        dismissDialog(mDownloadProgressDialog);
                        mDownloadProgressDialog = null;
                        break;
                    }

                    // network needed
                    case 300:
                        // Built once and kept: pause only dismisses it, so the next 300 after
                        // resume shows the same dialog again.
                        if (mNeedNetWorkDialog == null) {
                            mNeedNetWorkDialog = createAlertDialog(activity,
                                    activity.getString(R.string.dialog_title_need_network),
                                    activity.getString(R.string.dialog_message_need_network),
                                    activity.getString(activity.getResources().getIdentifier("title_settings", "string", activity.getPackageName())),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The activity finishes only after the settings
                                                // screen starts; if startActivity throws, the
                                                // exception is logged and the activity stays open.
                                                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                                                activity.finish();
                                            } catch (Exception e) {
                                                Log.d(TAG, "cannot start ACTION_WIRELESS_SETTINGS", e);
                                            }
                                        }
                                    },
                                    activity.getString(R.string.va_close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Close finishes the activity, as it does in all three
                                            // prompts.
                                            activity.finish();
                                        }
                                    });
                        }
                        showDialog(mNeedNetWorkDialog);
                        break;

                    // mobile network confirmation needed
                    case 301:
                        // No dialog is kept for this case: each 301 starts the confirmation screen
                        // again, and its result returns to the activity with request code 1015.
                        Intent mobileIntent = new Intent(activity, MobileNetworkConfirmActivity.class);
                        activity.startActivityForResult(mobileIntent, 1015);
                        break;

                    // Google Play services needed
                    case 400:
                        if (mNoGMSDialog == null) {
                            mNoGMSDialog = createAlertDialog(activity,
                                    activity.getString(R.string.dialog_title_need_google_play),
                                    activity.getString(R.string.dialog_message_need_google_play),
                                    null, null,
                                    activity.getString(R.string.va_close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                        }
                        showDialog(mNoGMSDialog);
                        break;

                    // login needed
                    case 401:
                        if (mNeedLoginDialog == null) {
                            mNeedLoginDialog = createAlertDialog(activity,
                                    activity.getString(R.string.dialog_title_need_login),
                                    activity.getString(R.string.dialog_message_need_login),
                                    activity.getString(activity.getResources().getIdentifier("va_sign_in", "string", activity.getPackageName())),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d(TAG, "start login");
                                            // The only button here that does not finish the
                                            // activity; the login result returns to the activity
                                            // with request code 1014.
                                            activity.startActivityForResult(new Intent(activity, GoogleLoginActivity.class), 1014);
                                        }
                                    },
                                    activity.getString(R.string.va_close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                        }
                        showDialog(mNeedLoginDialog);
                        break;
                    }
                }
            });
        }
    };
    }

    public void resume() {
        mIsResume = true;
        ObbListenerManager.addObbListener(mObbListener);
    }

    /**
     * The dialogs are dismissed but their fields are kept, so a download or extraction dialog is
     * shown again by the next progress message after resume.
     */
    public void pause() {
        mIsResume = false;
        ObbListenerManager.removeObbListener(mObbListener);
        dismissDialog(mDownloadProgressDialog);
        dismissDialog(mExtractProgressDialog);
        dismissDialog(mNeedLoginDialog);
        dismissDialog(mNoGMSDialog);
        dismissDialog(mNeedNetWorkDialog);
    }

    /**
     * Builds a determinate, non-cancelable progress dialog with a range of 0 to 100 and an empty
     * number format; its key events go to RemoteController's media key listener.
     */
    static HtcProgressDialog createProgressDialog(Activity activity, String title) {
        HtcProgressDialog dialog = new HtcProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(null);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setProgressStyle(1);
        dialog.setMax(100);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressNumberFormat("");
        dialog.setOnKeyListener(RemoteController.getMediaKeyListener());
        return dialog;
    }

    /**
     * A button is added only when both its label and its listener are given; with
     * setCancelable(false), back does not close the prompt, so a button is the only way to leave
     * it.
     */
    static HtcAlertDialog createAlertDialog(Activity activity, String title, String msg,
                                            String featurePositiveBtn, DialogInterface.OnClickListener positiveClick,
                                            String featureNegativeBtn, DialogInterface.OnClickListener negativeClick) {
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (featurePositiveBtn != null && positiveClick != null) {
            builder.setPositiveButton(featurePositiveBtn, positiveClick);
        }
        if (featureNegativeBtn != null && negativeClick != null) {
            builder.setNegativeButton(featureNegativeBtn, negativeClick);
        }
        return builder.create();
    }

    /**
     * Skips a null or already showing dialog; if show throws, for example because the activity
     * window is gone, the exception is logged instead of crashing.
     */
    static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.d(TAG, "Fail to show dialog: " + dialog + "  by " + e);
            }
        }
    }

    /**
     * Null-safe, so pause can pass dialogs that were never created.
     */
    static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.d(TAG, "Fail to dismiss dialog: " + dialog + "  by " + e);
            }
        }
    }
}
