/*
 * Forwards a click on the check-it-out button to the callback stored on the owning DiscoveryView,
 * read at click time; a null callback makes the click a no-op.
 */
package com.htc.zero.view;

import android.view.View;

class OnCheckItOutClickListener implements View.OnClickListener {

    final DiscoveryView discoveryView;

    OnCheckItOutClickListener(DiscoveryView discoveryView) {
        this.discoveryView = discoveryView;
    }

    @Override
    public void onClick(View v) {
        if (discoveryView.mOnCheckItOutListener != null) {
            discoveryView.mOnCheckItOutListener.onClick(v);
            return;
        }
    }
}
