/*
 * Shows a confirm dialog for cancelling an export while the host activity is in front, and
 * finishes that activity once the user answers, backs out, or the activity pauses. The fragment
 * draws nothing itself. Each dialog listener ends in leave(), and only the positive one first asks
 * the export gateway to cancel.
 */
package com.htc.videohighlights.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.videohighlights.fragment.ui.dialog.CancelExportDialog;
import com.htc.zeroediting.export.ExportServiceGateway;

public class CancelExportFragment extends Fragment{

    public static final String TAG = CancelExportFragment.class.getSimpleName();

    private final DialogInterface.OnClickListener mPositiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The cancel request goes out before leave(), which finishes the activity that
            // supplies the context here.
            ExportServiceGateway.cancelExport(getActivity(), null); 
            leave();
        }
    };

    private final DialogInterface.OnClickListener mNegativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            leave();
        }
    };

    private final DialogInterface.OnCancelListener mCancelListner = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface dialog) {
            leave();
        }
    };
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // An empty placeholder view, since all visible UI comes from the dialog.
        return new View(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onPause finishes the activity, the dialog lives only while the activity is in
        // front.
        CancelExportDialog.show(getActivity(),
                mPositiveClickListener,
                mNegativeClickListener,
                mCancelListner);
    }
    
@Override
public void onPause() {
    super.onPause();
    // Pausing counts as leaving: the dialog is dismissed and the activity finished rather than
    // kept for later.
    leave();
}
    
    final void leave() {
        CancelExportDialog.dismiss();
        getActivity().finish();
    }
}
