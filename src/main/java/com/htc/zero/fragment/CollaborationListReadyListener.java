/*
 * Drives the viewer once the collaborate-event lookup returns. It takes the first event, fills the
 * three tab counters and marks clips loaded. It then builds the action-bar titles from the owner
 * collaborator and updates the lock icon, footer and event-name label. Finally it saves the event
 * and starts ShareFeedsLoadTask, which loads counts and followees. A null, empty or failed lookup
 * shows the no-collaboration dialog instead.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CollaborationListReadyListener implements
		com.htc.zero.gateway.CollaborationLookupListener {
	CollaborationListReadyListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onListReady(List<CollaborateEvent> collaborateEvents) {
		// The result is skipped before any fragment state changes if the fragment is no longer
		// resumed.
		if (!outer.isResumed()) {
			Log.d(CollaborationViewerFragment.TAG,
					(new StringBuilder())
							.append("[onListReady] fragment is finishing, skip onListReady")
							.toString());
			return;
		}
		if (collaborateEvents == null || collaborateEvents.size() == 0) {
			Log.e(CollaborationViewerFragment.TAG,
					"can not get valid collaborate list, quit activity");
			outer.showNoCollaborationDialog();
			return;
		} else {
			Log.d(CollaborationViewerFragment.TAG,
					"[HtcZeroCol][MediaCacheManager][onListReady]: ...");
			outer.mCollaborateEvent = collaborateEvents.get(0);
		}
		if (outer.mCollaborateEvent != null) {
			if (outer.mCollaborateEvent.getAllMediaItems() != null) {
				// Tab 0 counts media items. Tab 1 counts share ids gathered from every
				// collaborator. Tab 2 uses the size of the fragment's getCollaborators list. For
				// example, collaborators with share ids [a, b] and [c] give tab 1 a count of 3.
				outer.setTabCount(0, outer.mCollaborateEvent
						.getAllMediaItems().size(), true);
			}
			List<String> shareIds = new ArrayList<String>();
			Iterator<Collaborator> iterator = outer.mCollaborateEvent
					.getCollaborators().iterator();
			do {
				if (!iterator.hasNext())
					break;
				Collaborator c = iterator.next();
				if (c.getShareIds() != null) {
					shareIds.addAll(c.getShareIds());
				}
			} while (true);
			if (shareIds != null) {
				outer.setTabCount(1, shareIds.size(), true);
			}
			if (outer.getCollaborators() != null) {
				outer.setTabCount(2, outer.getCollaborators().size(), true);
			}
		}
		outer.mCVPagerAdapter.loaClipsComplete(true);
		String primaryTitle = outer.mCollaborateEvent.getTitle();
		String secondaryTitle = null;
		Iterator<Collaborator> iterator1 = outer.mCollaborateEvent
				.getCollaborators().iterator();
		do {
			if (!iterator1.hasNext())
				break;
			Collaborator collaborator = iterator1.next();
			// The first collaborator whose status contains "owner" sets two things. It gives the
			// secondary title, formatted with "first last" as the argument. It also sets
			// mIsAccountOwnerHost to 1 or 0. If no collaborator matches, secondaryTitle stays null
			// and mIsAccountOwnerHost keeps its previous value.
			if (collaborator.getStatus().contains("owner")) {
				String owner = String.format("%s %s",
						new Object[] { collaborator.getFirstName(),
								collaborator.getLastName() });
				secondaryTitle = outer.getResources().getString(
						0x7f080426, new Object[] { owner });

				if (collaborator.isAccountOwner()) {
					outer.mIsAccountOwnerHost = 1;
				} else {
					outer.mIsAccountOwnerHost = 0;
				}
				break;
			}
		} while (true);
		outer.mPrimaryTitle = primaryTitle;
		outer.mSecondaryTitle = secondaryTitle;
		outer.initActionBar(8);
		if (outer.mCollaborateEvent != null) {
			outer.showHideLockIcon(outer.mCollaborateEvent
					.isPrivacyPublic());
		}
		outer.setupFooter();
		String eventName = outer.mCollaborateEvent.getTitle();
		// The event-name label is shown only for a non-empty title; otherwise its visibility is
		// left unchanged.
		if (eventName != null && eventName.length() > 0) {
			outer.mEventNameTextView
					.setVisibility(View.VISIBLE);
			outer.mEventNameTextView
					.setText(eventName);
		}
		// After the save, ShareFeedsLoadTask runs on AsyncTask.SERIAL_EXECUTOR, so its loads
		// happen off the calling thread and one serial task at a time.
		outer.mCEHelper.saveCollaborateEvent(outer.mCollaborateEvent);
		Log.d(CollaborationViewerFragment.TAG,
				(new StringBuilder())
						.append("[CollaboratoionViewer][collaborateId]::")
						.append(outer.mCollaborateEvent.getCollaborateId())
						.toString());
		(new ShareFeedsLoadTask(this))
				.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
						new Void[0]);
	}

	public void onListFail() {
		Log.e(CollaborationViewerFragment.TAG,
				"onListFail can not get valid collaborate list, quit activity");
		outer.showNoCollaborationDialog();
	}

	public void onServerMessage(int code, String msg) {
		if (outer.mActivity == null) {
			return;
		}
		if (4 == code) {
			CommonUtils.showServerErrorDialog(outer.mActivity);
		} else {
			if (5 == code) {
				CommonUtils.showVersionUpgradeDialog(outer.mActivity);
				return;
			}
			if (6 == code) {
				CommonUtils.showAccountBannedDialog(outer.mActivity);
				return;
			}
		}
	}

	final CollaborationViewerFragment outer;
}
