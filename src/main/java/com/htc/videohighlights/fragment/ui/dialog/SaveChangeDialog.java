/*
 * Shows a list dialog of save-change choices from the vh_save_change array; the tapped row index
 * goes to itemListener and a cancel to onCancelListener. Only one is kept, in a static field.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zeroediting.R;

public class SaveChangeDialog{
    private static String TAG = SaveChangeDialog.class.getSimpleName();
    
    private static HtcAlertDialog mSaveChangeDialog = null;
    
    public static void show(final Context context, final DialogInterface.OnClickListener itemListener, 
            DialogInterface.OnCancelListener onCancelListener){
        dismiss();
        
        // No key listener or touch-outside setting is applied here, unlike the confirm dialogs.
        mSaveChangeDialog = new HtcAlertDialog.Builder(context)
        .setTitle(R.string.vh_save_change)
        .setItems(R.array.vh_save_change, itemListener)
        .setOnCancelListener(onCancelListener)
        .create();
        
        mSaveChangeDialog.show();
        Log.d(TAG, "show " + TAG);
    }
    /**
     * Does nothing when no dialog is open.
     */
    public static void dismiss() {
        if (mSaveChangeDialog != null) {
            mSaveChangeDialog.dismiss();
            mSaveChangeDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }
    
}
