/*
 * Forwards every tap to the adapter's launchProfile, passing the tapped view.
 */
package com.htc.zero.adapter;

import android.view.View;

class OwnerProfileClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    OwnerProfileClickListener(IndividualShareViewerAdapter individualsharevieweradapter) {
        adapter = individualsharevieweradapter;
    }

	public void onClick(View v) {
		adapter.launchProfile(v);
	}
}
