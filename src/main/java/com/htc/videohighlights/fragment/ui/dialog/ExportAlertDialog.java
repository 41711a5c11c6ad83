/*
 * Keeps one process-wide dialog that asks whether a running export should be cancelled. show
 * builds it from strings in the public resource package the first time, or whenever a different
 * context is passed, and otherwise shows the cached instance again. dismiss detaches its
 * listeners, closes it and drops the reference, so the next show builds it afresh. disableBtns
 * greys out both buttons of the current instance. Each method catches and logs any exception
 * instead of passing it on.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

public class ExportAlertDialog {

    private static String LOG_TAG = "CancelExportAlertDialog";
    /**
     * Static cache shared by all three methods; it is null until the first successful build and
     * again after dismiss.
     */
    private static HtcAlertDialog mCancelExportAlertDialog = null;

    public static void show(
            Context context,
            DialogInterface.OnClickListener ocl_postive,
            DialogInterface.OnClickListener ocl_negative,
            DialogInterface.OnCancelListener onCancelListener) {
        try {
            // A new dialog is built when none is cached or the cached one belongs to another
            // context. When the cached one is reused, the listeners passed now are not applied and
            // those from the earlier build stay in effect.
            if((mCancelExportAlertDialog == null)
                    || (context != mCancelExportAlertDialog.getContext())) {
                // Get package context.
                Context packageContext = null;
                try {
                    // Strings come from the resource package's own context. If that package cannot
                    // be found the method returns without showing anything, and the cache stays as
                    // it was.
                    packageContext = context.createPackageContext(ZeroEditingPublicResource.PACKAGE_NAME, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(LOG_TAG, "createPackageContext = null");
                    e.printStackTrace();
                    return;
                }

                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(context);
                builder.setTitle(packageContext.getResources().getString(R.string.export_dialog_export));
                builder.setMessage(packageContext.getResources().getString(R.string.export_dialog_export_cancel));
                builder.setOnCancelListener(onCancelListener);
                // setNegativeButton as NO means don't cancel
                // setNeutralButton as YES means cancel
                builder.setNegativeButton(packageContext.getResources().getString(R.string.export_dialog_export_cancel_no), ocl_negative);
                builder.setNeutralButton(packageContext.getResources().getString(R.string.export_dialog_export_cancel_yes), ocl_postive);
                mCancelExportAlertDialog = builder.create();
                mCancelExportAlertDialog.setCanceledOnTouchOutside(false);
                mCancelExportAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                        // Media key codes are reported as handled so they stop at the dialog;
                        // every other key returns false and gets the default handling.
                        if (RemoteController.isMediaKeyCode(keyCode)) {
                            return true;
                        }
                        return false;
                    }
                });
                mCancelExportAlertDialog.show();
                Log.d(LOG_TAG, "ExportZero new ExportZero show CancelExportAlertDialog");

            }else {
                mCancelExportAlertDialog.show();
                Log.d(LOG_TAG, "ExportZero show CancelExportAlertDialog");
            }

        }catch (Exception e){
            Log.d(LOG_TAG, "ExportZero show CancelExportAlertDialog, exception = "+e);
        }
    }

    public static void dismiss() {
        try {
            if (mCancelExportAlertDialog != null) {
                // Both button click listeners are cleared before dismissing, so a late click on a
                // button no longer reaches the callers' listeners.
                mCancelExportAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(null);
                mCancelExportAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(null);
                mCancelExportAlertDialog.setOnKeyListener(null);
                mCancelExportAlertDialog.dismiss();
                mCancelExportAlertDialog = null;
                Log.d(LOG_TAG, "ExportZero dismiss CancelExportAlertDialog");
            }
        }catch(Exception e){
            Log.d(LOG_TAG, "ExportZero Exception when mCancelExportAlertDialog.dismiss()");
            e.printStackTrace();
        }
    }

    /**
     * Disables the neutral and the negative button of the cached dialog, skipping any button that
     * getButton returns as null. Does nothing when no dialog is cached.
     */
    public static void disableBtns() {
        try {
            if (mCancelExportAlertDialog != null) {
                Button btn_yes = mCancelExportAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button btn_no = mCancelExportAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (btn_yes != null)
                    btn_yes.setEnabled(false);
                if (btn_no != null)
                    btn_no.setEnabled(false);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception when disableBtns");
        }
    }

}
