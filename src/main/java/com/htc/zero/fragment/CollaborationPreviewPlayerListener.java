/*
 * Keeps the fragment's overlay in step with the preview player. Start hides the play icon and
 * cover view, while stop and error show them again. When loading finishes, onLoad starts playback
 * into the fragment's texture view. If the event-name label is visible, onLoad then fades it out.
 */
package com.htc.zero.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.htc.lib1.videohighlights.VideoHighlightsPlayerListener;

class CollaborationPreviewPlayerListener implements
		VideoHighlightsPlayerListener {
	CollaborationPreviewPlayerListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public int onCallback(int msgWhat, Bundle data) {
		Log.e(CollaborationViewerFragment.TAG,
				(new StringBuilder())
						.append("[ZeroEditingPreviewPlayerListener][onCallback]::")
						.append(msgWhat).toString());
		// Callbacks are only logged, and 0 is returned for every msgWhat.
		return 0;
	}

	public void onDurationFinished() {
	}

	public void onError(int msgWhat) {
		Log.e(CollaborationViewerFragment.TAG,
				(new StringBuilder())
						.append("[ZeroEditingPreviewPlayerListener][onError]::")
						.append(msgWhat).toString());
		outer.enablePlayIcon(true);
		outer.enableCoverView(true);
	}

	public void onLoad() {
		Log.d(CollaborationViewerFragment.TAG,
				"[ZeroEditingPreviewPlayerListener][onLoad]");
		// Playback is tried only when both previewThread and mTextureView are set. Any exception
		// from play or the animation setup is logged and swallowed, leaving the icons as they
		// were.
		if (outer.previewThread != null && outer.mTextureView != null) {
			try {
				outer.previewThread.play(outer.mTextureView);
				if (outer.mEventNameTextView
						.getVisibility() == View.VISIBLE) {
					// The label stays opaque for the 2000 ms start offset and then fades to
					// transparent over 2000 ms. fillAfter keeps it transparent until
					// EventNameFadeOutListener sets it GONE.
					AlphaAnimation aniamtion = new AlphaAnimation(
							1.0F, 0.0F);
					aniamtion.setDuration(2000L);
					aniamtion.setFillAfter(true);
					aniamtion.setStartOffset(2000L);
					aniamtion
							.setAnimationListener(new EventNameFadeOutListener(this));
					outer.mEventNameTextView
							.startAnimation(aniamtion);
				}
			} catch (Exception e) {
				Log.e(CollaborationViewerFragment.TAG,
						(new StringBuilder())
								.append("[ZeroPreviewPlayer][play]::")
								.append(e.getMessage()).toString(), e);
			}
		}
	}

	public void onProgress(long val) {
	}

	public void onStart() {
		Log.d(CollaborationViewerFragment.TAG,
				"[ZeroEditingPreviewPlayerListener][onStart]");
		outer.enablePlayIcon(false);
		outer.enableCoverView(false);
	}

	public void onStop() {
		Log.d(CollaborationViewerFragment.TAG,
				"[ZeroEditingPreviewPlayerListener][onStop]");
		outer.enablePlayIcon(true);
		outer.enableCoverView(true);
	}

	final CollaborationViewerFragment outer;
}
