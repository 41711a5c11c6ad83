/*
 * Shows a blocking project-loading progress dialog held in a static field, replacing any earlier
 * one, and closes it on dismiss.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.util.Log;

import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.videohighlights.progress.HighlightProgressDialog;
import com.htc.zeroediting.R;

public class MainLoading {
    static String TAG = MainLoading.class.getSimpleName();
    
    private static HighlightProgressDialog mLoadingProgressDialog = null;

    public MainLoading() {
    }

    public static void show(Context context) {
        dismiss();
        // MainLoadingDialog only adds lifecycle logging.
        mLoadingProgressDialog = new MainLoadingDialog(context);
        mLoadingProgressDialog.setOnKeyListener(RemoteController.getMediaKeyListener());
        mLoadingProgressDialog.setCanceledOnTouchOutside(false);
        mLoadingProgressDialog.setMessage(context.getString(R.string.project_loading));
        // Neither back nor touches outside close it; only dismiss does, and media keys are
        // swallowed.
        mLoadingProgressDialog.setCancelable(false);
        mLoadingProgressDialog.show();
        Log.d(TAG, "show " + TAG);
    }

    /**
     * Does nothing when no dialog is open.
     */
    public static void dismiss() {
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }
}
