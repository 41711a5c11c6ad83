/*
 * Alert dialog whose title, message, button labels, feed id and finish flag travel in its argument
 * Bundle. The factory methods fill that Bundle, and onCreateDialog reads it back each time the
 * dialog is built. It uses two buttons only when a negative label and a feed id other than -1 are
 * both present, and a single OK otherwise. Dismissal runs the static UpdateListener once and, if
 * the flag is set, finishes the host activity through ActivityFinisher.
 */
package com.htc.zero.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.utils.ActivityFinisher;

public class GeneralErrorDialog extends DialogFragment {
    private String mMsgResource;
    private String mTitleResource;
    private String mPositiveBtnResource;
    private String mNegativeBtnResource;
    private int mFeedId;
    private boolean mFinish = false;
    public interface UpdateListener {
        void onDismissed();
    }
    /**
     * Static, so one listener is shared by every instance; onDismiss clears it after it fires.
     */
    private static UpdateListener mUpdateListener = null;

    public static GeneralErrorDialog newInstance(Context context, int titleResId, int messageResId, int feedId, boolean finish) {
        GeneralErrorDialog d = new GeneralErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_TITLE", context.getString(titleResId));
        bundle.putString("DIALOG_MESSAGE", context.getString(messageResId));
        bundle.putString("BTN_POSITIVE", context.getString(R.string.va_ok));
        bundle.putBoolean("FINISH_ACTIVITY", finish);
        d.setArguments(bundle);

        return d;
    }

    public static GeneralErrorDialog newInstance(Context context, int titleResId, int messageResId, boolean finish, int feedId) {
        // Resolves both resource ids to strings and delegates; the finish and feed id order here
        // differs from the overload above.
        return newInstance(context, context.getString(titleResId), context.getString(messageResId), finish, feedId);
    }

    public static GeneralErrorDialog newInstance(Context context, String title, String message, boolean finish, int feedId) {
        GeneralErrorDialog d = new GeneralErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_TITLE", title);
        bundle.putString("DIALOG_MESSAGE", message);
        bundle.putString("BTN_POSITIVE", context.getString(R.string.va_ok));
        bundle.putInt("FEED_ID", feedId);
        bundle.putBoolean("FINISH_ACTIVITY", finish);
        d.setArguments(bundle);
        return d;
    }

    /**
     * The button text becomes the negative button; with no feed id the dialog still shows OK only.
     */
    @Deprecated
    public static GeneralErrorDialog newInstance(Context context, String title, String message, String btn, boolean finish) {
        GeneralErrorDialog d = newInstance(context, title, message, finish, -1);
        // getArguments returns the Bundle set in the call above, so the key added here is what
        // onCreateDialog later reads.
        d.getArguments().putString("BTN_NEGATIVE", btn);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HtcAlertDialog dialog;
        Bundle argument = getArguments();

        mTitleResource = argument.getString("DIALOG_TITLE");
        mMsgResource = argument.getString("DIALOG_MESSAGE");
        mPositiveBtnResource = argument.getString("BTN_POSITIVE");
        mNegativeBtnResource = argument.getString("BTN_NEGATIVE", null);
        mFeedId = argument.getInt("FEED_ID", -1);
        mFinish = argument.getBoolean("FINISH_ACTIVITY", false);

        // Needs both a negative label and a feed id other than -1; missing either falls to the
        // OK-only branch.
        if (mNegativeBtnResource != null && mFeedId != -1){

            mMsgResource = argument.getString("DIALOG_MESSAGE");
            dialog = new HtcAlertDialog.Builder(getActivity()).setTitle(mTitleResource)
                    .setMessage(mMsgResource)
                    .setPositiveButton(mPositiveBtnResource,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int id) {

                                }
                            })
                    .setNegativeButton(mNegativeBtnResource,
                              new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int id) {
                                      // The negative button goes through onCancel, which dismisses
                                      // the dialog and so reaches onDismiss.
                                      onCancel(dialog);
                                  }
                              }).create();

        } else {

            dialog = new HtcAlertDialog.Builder(getActivity()).setTitle(mTitleResource)
            .setMessage(mMsgResource)
            .setPositiveButton(getResources().getString(R.string.va_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int id) {
                            onCancel(dialog);
                        }
                    }).create();

        }

        // Taps outside do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing here also triggers onDismiss below, where the listener and finish flag act.
        dialog.dismiss();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if(mUpdateListener != null){
            mUpdateListener.onDismissed();
            // Cleared after one call, so a later dialog does not notify the same listener again.
            mUpdateListener = null;
        }

        // Set from FINISH_ACTIVITY in onCreateDialog; false unless a factory passed true.
        if (mFinish) {
            ActivityFinisher.finishActivity(getActivity());
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
