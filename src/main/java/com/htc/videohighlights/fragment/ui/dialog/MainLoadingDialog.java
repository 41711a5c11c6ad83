/*
 * Progress dialog for MainLoading that logs when its window starts and stops, tagged with
 * MainLoading's tag, and otherwise behaves as HighlightProgressDialog.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.util.Log;

import com.htc.videohighlights.progress.HighlightProgressDialog;

final class MainLoadingDialog extends HighlightProgressDialog{

    MainLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(MainLoading.TAG, MainLoading.TAG + " onStart()");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.d(MainLoading.TAG, MainLoading.TAG + " onStop()");
    }
    
}
