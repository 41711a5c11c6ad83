/*
 * Turns a tap on a participant's follow-state view into a message for the adapter's UI handler. It
 * reads both the share id and the follow status from tags stored on the tapped view.
 */
package com.htc.zero.adapter;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.htc.zero.R;
import com.htc.zero.fragment.FollowStatus;

class ParticipantFollowStateClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    ParticipantFollowStateClickListener(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	/**
	 * Following maps to message 6 and Unfollowing to 5, with the share id tag as the UID extra.
	 */
	public void onClick(View v) {
		Log.d(adapter.TAG,
				String.format("onParticipantFollowStateClickListener()"));
		// With no handler the tap is only logged and no message is built.
		if (adapter.uiUpdateHandler == null) {
			Log.e(adapter.TAG, "onCheckChanged(), uiUpdateHandler is null.");
		} else {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The key is the standard Intent.EXTRA_UID string.
			bundle.putString("android.intent.extra.UID", (String) v.getTag(R.id.relative_share_id));
			FollowStatus state = (FollowStatus) v.getTag(R.id.relative_status);
			switch (state) {
				case NA:
					break;
				case Requested:// DO NOTHING
				break;

				case Following:
					msg.what = 6;
					break;

				case Unfollowing:
					msg.what = 5;
					break;

				default:
					Log.e(adapter.TAG, String.format("Unhandled case: %s", state));
					break;
			}
			// For NA, Requested or any state reaching default, what keeps its default 0, yet the
			// bundle is still attached and the message still sent.
			msg.setData(bundle);
			adapter.uiUpdateHandler.sendMessage(msg);
		}
	}
}
