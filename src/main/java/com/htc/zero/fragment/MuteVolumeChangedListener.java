/*
 * Keeps the mute button in step with system volume changes on the music stream. A nonzero index
 * while the tag is TAG_MUTE_ON flips the state. A zero index while the tag is anything else also
 * flips it. A flip is applied through clickMute and saved to preferences.
 */
package com.htc.zero.fragment;

import android.content.Context;

import com.htc.zero.videomanager.VolumeChangedHelper;

class MuteVolumeChangedListener implements com.htc.zero.videomanager.VolumeChangedListener {
	MuteVolumeChangedListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onBroadcastVolumeChanged(Context context, int type, int index) {
		if (outer.mMuteButton != null) {
			boolean currentMute = CollaborationViewerFragment.TAG_MUTE_ON
					.equals(outer.mMuteButton.getTag());
			boolean updateMute = false;
			// For example, music volume raised to 5 while tagged TAG_MUTE_ON turns currentMute
			// from true to false. Changes on other streams change nothing.
			if (type == android.media.AudioManager.STREAM_MUSIC && index != 0
					&& currentMute) {
				updateMute = true;
			} else if (type == android.media.AudioManager.STREAM_MUSIC
					&& index == 0 && !currentMute) {
				updateMute = true;
			}
			if (updateMute) {
				currentMute = !currentMute;
				outer.clickMute(outer.mMuteButton,
						currentMute);
				VolumeChangedHelper.saveMuteToPreferences(context,
						currentMute);
			}
		}
	}

	final CollaborationViewerFragment outer;
}
