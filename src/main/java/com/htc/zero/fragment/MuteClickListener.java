/*
 * Toggles mute from the button's tag. A tag equal to TAG_MUTE_ON gives mute = false, and any other
 * tag, null included, gives true. The result is applied through clickMute, saved to preferences
 * and passed to the media volume helper with the stored context.
 */
package com.htc.zero.fragment;

import android.content.Context;
import android.view.View;

import com.htc.zero.videomanager.VolumeChangedHelper;

class MuteClickListener implements View.OnClickListener {
	MuteClickListener(
			CollaborationViewerFragment fragment, Context context1) {
		outer = fragment;
		context = context1;
	}

	public void onClick(View view) {
		boolean mute = false;
		if (CollaborationViewerFragment.TAG_MUTE_ON
				.equals(outer.mMuteButton.getTag())) {
			mute = false;
		} else {
			mute = true;
		}
		outer.clickMute(view, mute);
		VolumeChangedHelper.saveMuteToPreferences(context, mute);
		VolumeChangedHelper.raiseSystemMediaVolume(context, mute);
	}

	final CollaborationViewerFragment outer;
	final Context context;
}
