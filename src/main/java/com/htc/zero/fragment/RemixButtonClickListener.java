/*
 * Click handler for remixing. With a network connection, it serializes the current collaborate
 * event with Gson and logs it pretty-printed. It then launches the video-highlights screen for the
 * event and calls onLaunchVideoHighlight. Offline, it logs and shows a disconnected toast.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;

import org.json.JSONException;
import org.json.JSONObject;

class RemixButtonClickListener implements View.OnClickListener {
	RemixButtonClickListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onClick(View view) {
		if (!outer.isNetworkConnected()) {
			Log.d(CollaborationViewerFragment.TAG,
					"launchVH, network is not available");
			NetworkTools.showNetworkDisconnectedToast(outer.mActivity);
		} else {
			try {
				Gson gson = new Gson();
				String collaborateStr = gson
						.toJson(outer.mCollaborateEvent);
				// If the JSON cannot be parsed, the JSONException skips both the launch and the
				// notification, and is only printed.
				String formatjSonString = new JSONObject(collaborateStr)
						.toString(2);
				Log.d(CollaborationViewerFragment.TAG,
						(new StringBuilder())
								.append("[VH] remixButton click::")
								.append(formatjSonString).toString());

				IntentHelper.launchVH(
						outer.mActivity, outer.mCollaborateEvent);
				outer.onLaunchVideoHighlight();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	final CollaborationViewerFragment outer;
}
