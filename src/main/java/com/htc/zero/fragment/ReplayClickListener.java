/*
 * Forwards each click to the fragment's clickReplay, passing the clicked view.
 */
package com.htc.zero.fragment;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
	ReplayClickListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onClick(View view) {
		outer.clickReplay(view);
	}

	final CollaborationViewerFragment outer;
}
