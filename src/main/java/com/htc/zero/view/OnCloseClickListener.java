/*
 * Forwards a close-button click to the close callback held by the owning DiscoveryView, looked up
 * when the click happens; nothing runs while it is null.
 */
package com.htc.zero.view;

import android.view.View;

class OnCloseClickListener implements View.OnClickListener {

    final DiscoveryView discoveryView;

    OnCloseClickListener(DiscoveryView discoveryView) {
        this.discoveryView = discoveryView;
    }

    @Override
    public void onClick(View v) {
        if (discoveryView.mOnCloseClickListener != null) {
            discoveryView.mOnCloseClickListener.onClick(v);
            return;
        }
    }
}
