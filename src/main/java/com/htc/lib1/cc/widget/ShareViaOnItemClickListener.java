/*
 * Wraps a click listener for a share-via list so that the adapter's state decides what a tap does.
 * A tap is dropped while the adapter is null, not ready or empty. In one expandable state, a tap
 * on position 4 expands the list in place. Any other tap sets the dismiss flag to true and is
 * passed on to the wrapped listener.
 */
package com.htc.lib1.cc.widget;

import android.view.View;
import android.widget.AdapterView;

public class ShareViaOnItemClickListener implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener mShareViaClickListener;
    private IHtcShareViaAdapter mShareViaAdapter;

    public ShareViaOnItemClickListener(IHtcShareViaAdapter adapter,
            AdapterView.OnItemClickListener listener) {
        mShareViaAdapter = adapter;
        mShareViaClickListener = listener;
    }

    /**
     * Package-private, so other classes in this widget package can reach the adapter this listener
     * was built with.
     */
    IHtcShareViaAdapter getAdapter() {
        return mShareViaAdapter;
    }

    @Deprecated
    void shrinkAdapter() {
        mShareViaAdapter.shrink();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mShareViaAdapter != null) {
            // Returning here means neither the expand path nor the wrapped listener runs, so taps
            // on a list that is still loading or empty do nothing.
            if (!mShareViaAdapter.isDataReady() || mShareViaAdapter.isDataEmpty()) {
                return;
            }
            // In adapter state 161, a tap on position 4 expands the list instead of forwarding the click
            if (161 == mShareViaAdapter.isExpanded() && position == 4) {
                // notifyDataSetChanged comes after expand and the flag change, so the list
                // refreshes once the expansion is in place.
                mShareViaAdapter.expand();
                mShareViaAdapter.setIsDimissOk(false);
                mShareViaAdapter.notifyDataSetChanged();
            } else {
                // The flag is set before the wrapped listener runs, so that listener sees it
                // already true.
                mShareViaAdapter.setIsDimissOk(true);
                mShareViaClickListener.onItemClick(parent, view, position, id);
            }
        }
    }
}
