package com.htc.cs.comm.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;
import com.htc.lib1.cc.app.HtcProgressDialog;

/**
 * A progress dialog fragment that notifies a listener when it is cancelled.
 */
public class ProgressDialog extends DialogFragment {
    private final Logger mLogger = Logger.getLogger(this);
    public static final String TAG = "PROGRESS_DIALOG_TAG";

    private String mMessage = null;
    private CancelListener mCancelListener;

    /**
     * Create a instance for the tag.
     * @param message show message in the center of the progress dialog
     * @param canBeCanceled canBeCanceled for the dialog.
     * @return instance.
     */
    public static ProgressDialog newInstance(String message, boolean canBeCanceled) {
        ProgressDialog frag = new ProgressDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so the message survives the framework recreating the fragment.
        args.putString("message", message);
        frag.setArguments(args);
        frag.setCancelable(canBeCanceled);
        return frag;
    }

    /**
     * add observer for caller.
     * @param listener, called when Cancel event happened.
     */
    public synchronized void setOnCancelListener(CancelListener listener){
        // Synchronized with onCancel and onDetach, so the listener cannot be cleared between the
        // null check and the call.
        mCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final HtcProgressDialog dialog = new HtcProgressDialog(getActivity());

        mMessage = getArguments().getString("message");
        // A null or empty message leaves the dialog without message text.
        if(!TextUtils.isEmpty(mMessage)) {
            dialog.setMessage(mMessage);
        }
        // Touching outside never cancels. Back can still cancel when the fragment is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base cancel handling runs before the listener is notified.
        super.onCancel(dialog);
        synchronized (this) {
            if (mCancelListener != null) {
                mCancelListener.onCancel(this);
            }
        }
    }

	/*
	 * @see android.app.DialogFragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		mLogger.verbose("onAttach: activity = ", activity);
		super.onAttach(activity);
	}
	
	/*
	 * @see android.app.DialogFragment#onDetach()
	 */
	@Override
	public void onDetach() {
		mLogger.verbose();
		super.onDetach();
        // The listener is not saved with the fragment. After detach or recreation, a cancel
        // notifies no one until setOnCancelListener is called again.
        synchronized (this) {
                mCancelListener = null;
        }
	}
}
