/*
 * Refreshes the fragment's collaborate event when an update broadcast arrives. It takes the event
 * from the intent's "CollaborateEvent" extra or, if absent, reloads it by the current collaborate
 * id. It then starts the download and the loading spinner. A clips-updated action also rebuilds
 * the options menu.
 */
package com.htc.zero.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.logdata.CollaborationHelper;

class CollaborationUpdateReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		// Nothing happens until the fragment holds an event, because the reload needs its
		// collaborate id.
		if (outer.mCollaborateEvent == null) {
			return;
		}
		CollaborationHelper ceHelper = new CollaborationHelper(outer.mActivity);
		if (intent.hasExtra("CollaborateEvent")) {
			outer.mCollaborateEvent = (CollaborateEvent) intent
					.getSerializableExtra("CollaborateEvent");
		} else {
			outer.mCollaborateEvent = ceHelper
					.getCollaborateEventByCollaborateId(outer.mCollaborateEvent
							.getCollaborateId());
		}
		outer.mDownloadMgr.download(outer.mCollaborateEvent);
		outer.setLoadingSpinner();
		if (intent.getAction().equals(
				"com.htc.zero.COLLABORATION_CLIPS_UPDATED")) {
			outer.mActivity.invalidateOptionsMenu();
		}
	}

	CollaborationUpdateReceiver(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	final CollaborationViewerFragment outer;
}
