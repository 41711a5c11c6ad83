/*
 * Forwards sign-in and sign-up clicks to the sign-in callback held by the owning DiscoveryView,
 * looked up at click time; a null callback ignores the click.
 */
package com.htc.zero.view;

import android.view.View;

class OnSignInClickListener implements View.OnClickListener {

    final DiscoveryView discoveryView;

    OnSignInClickListener(DiscoveryView discoveryView) {
        this.discoveryView = discoveryView;
    }

    @Override
    public void onClick(View v) {
        if (discoveryView.mOnSignInClickListener != null) {
            discoveryView.mOnSignInClickListener.onClick(v);
            return;
        }
    }
}
