/*
 * Turns drag gestures on the video view into pause, seek and resume on the adapter's shared video
 * holder. Event 1001 starts a drag, 1002 seeks during it, and 1003 ends it. They share drag state
 * on the adapter: mLatestState, mStartSeekProgress and mLastPosition. Each event does something
 * only while the player's state is 4 or 5, and nothing happens without a holder and player.
 */
package com.htc.zero.adapter;

import android.os.Bundle;
import android.util.Log;

class VideoGestureListener implements com.htc.zero.view.VideoGestureEventView.GestureEventListener {
	final IndividualShareViewerAdapter adapter;

    VideoGestureListener(IndividualShareViewerAdapter shareviewerlayoutadapter) {
        adapter = shareviewerlayoutadapter;
    }

	public void onEvent(int event, Bundle extra) {

		if (adapter.mShareVideoHolder == null) {
			Log.d(adapter.TAG, "Share video holder is invalid");
			return;
		} else if (adapter.mShareVideoHolder.mPlayer == null) {
			Log.d(adapter.TAG, "[GestureEventListener] Player holder is invalid");
			return;
		}

		IndividualShareViewerAdapter$ShareViewHolder holder = adapter.mShareVideoHolder;
		switch (event) {
		case 1001:
			if (holder.mPlayer.getState() == 4
					|| holder.mPlayer.getState() == 5) {

				// The player state before the drag is saved so that 1003 resumes playback only if
				// the state was 4.
				adapter.mLatestState = holder.mPlayer.getState();

				int position = holder.mPlayer.getCurrentPosition();
				// The drag offset is measured from this start position, not from the latest seek.
				adapter.mStartSeekProgress = position;
				adapter.mLastPosition = position;
				holder.mPlayer.pause();
				if (holder != null) {
					holder.showVideoToolBar();
				}
			}
			break;
		case 1002:
			if (holder.mPlayer.getState() == 4
					|| holder.mPlayer.getState() == 5) {
				// The target is the start position plus the drag fraction of the duration, clamped
				// to 0..duration. For example, start 10000, fraction 0.1 and duration 60000 give
				// 16000, and fraction -0.5 clamps to 0.
				double onDragPercent = extra.getDouble("key_percent_drag");
				int start = (int) adapter.mStartSeekProgress;
				int seekPosition = (int) (start + onDragPercent
						* holder.mPlayer.getDuration());
				if (seekPosition <= 0)
					seekPosition = 0;
				else if (seekPosition > holder.mPlayer.getDuration())
					seekPosition = holder.mPlayer.getDuration();
				int resultPosition = seekPosition;
				// Direction compares the target with the last seek. An equal value counts as
				// backward.
				int direction = resultPosition - adapter.mLastPosition > 0 ? 1 : -1;

				// The target is snapped with getClosestIFrame. If the snapped point does not move
				// past the current position in the drag direction, the seek is dropped, which
				// avoids jumps against the finger.
				resultPosition = holder.mPlayer.getClosestIFrame(seekPosition);

				if (direction == 1
						&& resultPosition <= holder.mPlayer.getCurrentPosition())
					resultPosition = -1;
				else if (direction == -1
						&& resultPosition >= holder.mPlayer.getCurrentPosition())
					resultPosition = -1;

				if (resultPosition >= 0) {

					holder.mPlayer.seekTo(resultPosition);

					// Only seeks that were carried out update mLastPosition, so the next direction
					// is judged from them.
					adapter.mLastPosition = resultPosition;
				}
			}
			break;
		case 1003:
			if (holder.mPlayer.getState() == 4
					|| holder.mPlayer.getState() == 5) {
				if (adapter.mLatestState == 4) {

					holder.mPlayer.start();
					// Setting mLatestState to -1 stops a repeated end event from restarting
					// playback.
					adapter.mLatestState = -1;
					if (holder != null) {
						holder.hideVideoToolBar();
					}
				}
				// Resetting mLastPosition clears the drag state whether or not playback resumed.
				adapter.mLastPosition = -1;

			}
			break;
		default:
			break;
		}
	}
}
