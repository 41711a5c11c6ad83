// Stand-in for the HTC platform SDK (lib1.useragree): HtcUserAgreeDialog, asks whether usage data may be sent until the user answers, and keeps the answer where the BI upload gate (BiLogUploadService.getUserAgreementFlag) reads it.
package com.htc.lib1.useragree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HtcUserAgreeDialog {
    private static final String PREFS = "show_user_agree_dialog";
    private static final String KEY_SHOW = "show_user_agree_dialog";
    private static final String PREFS_BI = "com.htc.BiLogClient";
    private static final String KEY_AGREEMENT = "default_user_agreement";

    /** Asks until an answer is kept: agreed (no dialog needed) or declined (agreement false). */
    public static boolean needShowUserAgreeDialog(Activity activity) {
        return prefs(activity, PREFS).getBoolean(KEY_SHOW, true)
                && prefs(activity, PREFS_BI).getBoolean(KEY_AGREEMENT, true);
    }

    public static void launchUserAgreeDialog(final Activity activity, final OnUserClickListener listener,
            UserAgreeContent content) {
        String message = content == null || TextUtils.isEmpty(content.mContent)
                ? "Help improve the app by sending anonymous usage data?" : content.mContent;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(activity, listener, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(activity, listener, 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onUserClick(0);
                    }
                })
                .show();
    }

    private static void answer(Activity activity, OnUserClickListener listener, int result) {
        prefs(activity, PREFS).edit().putBoolean(KEY_SHOW, result != 1).apply();
        prefs(activity, PREFS_BI).edit().putBoolean(KEY_AGREEMENT, result == 1).apply();
        listener.onUserClick(result);
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
