/*
 * Turns a caller-owned RelativeLayout into a loading overlay by toggling its visibility, moving
 * each change onto the main thread when called from elsewhere. The layout also swallows media keys
 * while it has focus.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.videohighlights.fragment.remote.RemoteController;

import java.util.logging.Logger;

public class LoadingProgress {
    final static String LOG_TAG = LoadingProgress.class.getSimpleName();

    protected static final Logger LOG = Logger.getLogger(LoadingProgress.class.getName());

    final RelativeLayout mLoadingProgressDialog;

    /**
     * Bound to the main looper, so posted visibility changes run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LoadingProgress(RelativeLayout layout) {
        mLoadingProgressDialog = layout;
        // A View key listener only fires while the layout has focus.
        mLoadingProgressDialog.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return RemoteController.isMediaKeyCode(keyCode);
            }

        });
    }

    public void show(Context context) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (mLoadingProgressDialog != null) {
                    mLoadingProgressDialog.setVisibility(View.VISIBLE);
                    Log.d(LOG_TAG, "LoadingProgress.show()");
                }
            }

        });
    }

    public void dismiss() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (mLoadingProgressDialog != null) {
                    // INVISIBLE hides the overlay but keeps its space in the parent layout.
                    mLoadingProgressDialog.setVisibility(View.INVISIBLE);
                    Log.d(LOG_TAG, "LoadingProgress.dismiss()");
                }
            }

        });
    }

    private void runOnUI(Runnable runnable) {
        // On the main thread the change is applied at once; from another thread it is posted, so
        // show or dismiss returns before the view changes.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public boolean isShowing() {
        boolean isShowing = false;
        if (mLoadingProgressDialog != null) {
            // Read on the calling thread, so a posted show that has not run yet still reports
            // false; isShown also needs every ancestor visible.
            isShowing = mLoadingProgressDialog.isShown();
            Log.d(LOG_TAG, "LoadingProgress = " + isShowing);
        }

        return isShowing;
    }

}
