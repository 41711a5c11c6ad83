// Stand-in for the HTC platform SDK (lib1.useragree): HtcUserAgreeDialog, asks whether usage data may be sent until the user agrees (the caller turns logging on only when no dialog is needed), and remembers the answer.
package com.htc.lib1.useragree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HtcUserAgreeDialog {
    private static final String PREFS = "htc_user_agree";
    private static final String KEY_AGREED = "agreed";

    public static boolean needShowUserAgreeDialog(Activity activity) {
        return !prefs(activity).getBoolean(KEY_AGREED, false);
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
        prefs(activity).edit().putBoolean(KEY_AGREED, result == 1).apply();
        listener.onUserClick(result);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
