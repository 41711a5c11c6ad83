package com.htc.videohighlights.widget;

import android.content.DialogInterface;

/**
 * Passes a tap on a share-via row on to the listener, when the row is one of the adapter's.
 */
public class VHShareViaDialogOnClickListener implements DialogInterface.OnClickListener {
    private final VHShareViaMultipleAdapter mAdapter;
    private final DialogInterface.OnClickListener mListener;

    public VHShareViaDialogOnClickListener(VHShareViaMultipleAdapter adapter, DialogInterface.OnClickListener listener) {
        mAdapter = adapter;
        mListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < mAdapter.getCount()) {
            mListener.onClick(dialog, which);
        }
    }
}
