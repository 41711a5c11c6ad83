/*
 * Refreshes the share-list grid whenever the indicator helper reports new data, by telling the
 * activity's adapter to rebind its cells if the adapter exists.
 */
package com.htc.zero.activity;

import com.htc.zero.utils.OnIndicatorUpdateListener;

class CollaboratorShareListViewerActivity$IndicatorUpdateListener implements OnIndicatorUpdateListener {

	final CollaboratorShareListViewerActivity activity;

	CollaboratorShareListViewerActivity$IndicatorUpdateListener(CollaboratorShareListViewerActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onIndicatorUpdate() {
        if (activity.mAdapter != null) {
        	activity.mAdapter.notifyDataSetChanged();
        }
    }
}
