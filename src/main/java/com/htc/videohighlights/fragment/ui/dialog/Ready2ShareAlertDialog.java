/*
 * Shows and hides one cached dialog that offers to trim a video. Its message is built from a
 * duration setting read through VHSettings. show and dismiss post their work to the main looper,
 * so they can be called from any thread and take effect in the order they were posted. isShowing
 * reads the cache directly without posting, so just after a show call from another thread it can
 * still report false until the posted work has run.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.videohighlight.wrap.a.VHSettings;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

public class Ready2ShareAlertDialog {
    static String LOG_TAG = "Ready2ShareAlertDialog"; 
    /**
     * Shared by the posted runnables and isShowing; it is null before the first build and after
     * dismiss.
     */
    static VHAlertDialog mReady2ShareAlertDialog = null;

    public static void show(final Context context, final DialogInterface.OnClickListener ocl_postive,
            final DialogInterface.OnCancelListener onCancelListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A dialog is rebuilt when none exists or the cached one was made with another
                // context. Otherwise the cached one is shown again, and the listeners passed now
                // are not used.
                if ((mReady2ShareAlertDialog == null) || (context != mReady2ShareAlertDialog.getContext())) {
                    // Get package context.
                    Context packageContext = null;
                    try {
                        packageContext = context.createPackageContext(ZeroEditingPublicResource.PACKAGE_NAME, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d(LOG_TAG, "createPackageContext = null");
                        e.printStackTrace();
                        // Without the package context nothing is shown and the cache is left
                        // untouched.
                        return;
                    }

                    VHAlertDialog.Builder builder = new VHAlertDialog.Builder(context);
                    builder.setTitle(packageContext.getResources().getString(R.string.ready_to_share_dialog_title));

                    // The value VHSettings.getInt returns for this key, with 40 as the third argument, is
                    // formatted into the message.
                    int maxVHVideoLength = VHSettings.getInt(packageContext.getContentResolver(),
                            "com.htc.csshare.VIDEO_DURATION_LIMIT",
                            40);

                    builder.setMessage(packageContext.getResources().getString(R.string.ready_to_share_dialog_content, maxVHVideoLength));

                    builder.setOnCancelListener(onCancelListener);
                    // The only button is the neutral one, and it triggers ocl_postive.
                    builder.setNeutralButton(packageContext.getResources().getString(R.string.ready_to_share_dialog_trim), ocl_postive);
                    // A dialog cached for an older context is dismissed before its reference is
                    // overwritten, so it is not left on screen with no way to reach it. A failure
                    // there is only logged.
                    if (mReady2ShareAlertDialog != null) {
                        try {
                            mReady2ShareAlertDialog.dismiss();
                        } catch (Exception e) {
                            Log.d(LOG_TAG, "Exception when mReady2ShareAlertDialog.dismiss()");
                        }
                    }
                    mReady2ShareAlertDialog = builder.create();
                    mReady2ShareAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            // Media key codes are consumed here, and every other key falls through
                            // to the default handling.
                            if (RemoteController.isMediaKeyCode(keyCode)) {
                                return true;
                            }
                            return false;
                        }
                    });
                    mReady2ShareAlertDialog.setCanceledOnTouchOutside(false);
                    mReady2ShareAlertDialog.show();
                    Log.d(LOG_TAG, "ExportZero show Ready2ShareAlertDialog");
                } else {
                    mReady2ShareAlertDialog.show();
                    Log.d(LOG_TAG, "ExportZero show Ready2ShareAlertDialog");
                }
            }
        });
    }

    public static void dismiss() {
        // Posted like show, so a dismiss issued right after show runs after the dialog has been
        // built and closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mReady2ShareAlertDialog != null) {
                        mReady2ShareAlertDialog.dismiss();
                        mReady2ShareAlertDialog = null;
                        Log.d(LOG_TAG, "ExportZero dismiss Ready2ShareAlertDialog");
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Exception when mReady2ShareAlertDialog.dismiss()");
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Reports false when nothing is cached and otherwise asks the cached dialog. Unlike show and
     * dismiss, it runs on the caller's thread.
     */
    public static boolean isShowing(){
        boolean isShowing = false;
        if (null == mReady2ShareAlertDialog) {
            isShowing = false;
        } else {
            isShowing = mReady2ShareAlertDialog.isShowing();
            Log.d(LOG_TAG,"Ready2ShareAlertDialog = " + isShowing);
        }

        return isShowing;
    }
}
