package com.htc.cs.comm.app;

import android.app.DialogFragment;

/**
 * Told when the user cancels a progress dialog.
 */
public interface CancelListener {

    void onCancel(DialogFragment dialog);
}
