/*
 * Forwards list scroll, layout and fragment lifecycle events to a ZoePlayer that initZoePlayer
 * creates and deinitZoePlayer drops; every forward is skipped while no player exists. Scrolling
 * updates the visible range only when the first visible item changes, and play starts only when
 * the scroll state turns idle. A change in layout bounds resets the player.
 */
package com.htc.zero.videomanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView.OnScrollListener;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class ZoePlayerHelper {
	/**
	 * Gates the debug-only log lines.
	 */
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final String TAG = "ZoePlayerHelper";
	private ZoePlayer mZoePlayer = null;
	private ZoePlayerCallback mZoePlayerCallcack = null;
	private PlaybackListener mPlaybackListener = null;
	/**
	 * Bound to the looper of the thread that constructs the helper and handed to the player in
	 * init.
	 */
	private Handler mHandler = new Handler();
	private int mLastFirstVisibleItemIndex = 0;
	/**
	 * Starting at TOUCH_SCROLL makes a first report of IDLE count as a change and start play.
	 */
	private int mLastScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	private Context mContext = null;

	public ZoePlayerHelper(ZoePlayerCallback callback,
			PlaybackListener playbackListener, Context context) {
		mZoePlayerCallcack = callback;
		mPlaybackListener = playbackListener;
		mContext = context;
	}

	public void onScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
        ZoePlayer zoePlayer = mZoePlayer;
        // Example: item 3 reported twice updates the range only on the first report.
        if (zoePlayer != null && mLastFirstVisibleItemIndex != firstVisibleItem) {
                zoePlayer.updateVisibleRange();
                mLastFirstVisibleItemIndex = firstVisibleItem;
        }
	}

	public void onScrollStateChanged(int scrollState) {
		ZoePlayer player = mZoePlayer;
		// Repeated reports of the same state are ignored; only a change to IDLE updates the range
		// and plays.
		if (player != null&&scrollState != mLastScrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				player.updateVisibleRange();
				player.play();
			}
			mLastScrollState = scrollState;
		}
	}

	public void onFragmentCreate() {
	}

	public void onFragmentResume() {
		if (mZoePlayer != null) {
			mZoePlayer.resume();
		}
	}

	public void onFragmentPause() {
		if (mZoePlayer != null) {
			// The attached image view is cleared before the player pauses.
			mZoePlayer.clearAttachedImageView();
			mZoePlayer.pause();
		}
	}

	public void onFragmentDestroy() {
	}

	public boolean initZoePlayer() {
		boolean ret = true;
		if (DEBUG) {
			Log.d(TAG, "initZoePlayer " + this);
		}
		// Returns false only when no context was given; no player is created then.
		if (mContext == null) {
			Log.w(TAG, "Context is null.");
			ret = false;
		} else {
			mZoePlayer = new ZoePlayer(ZoePlayer.CropType.CENTERXY);
			mZoePlayer.setMaxZoePlayingTime(5000);
			mZoePlayer.setCoveredItemThreshold(0.7f);
			mZoePlayer.setPlayDuration(-1);
			mZoePlayer.setZoePlayerCallback(mZoePlayerCallcack);
			mZoePlayer.setPlaybackListener(mPlaybackListener);
			mZoePlayer.init(mContext, mHandler);
			if (DEBUG) {
				Log.d(TAG, "Playback Player created.");
			}
		}
		return ret;
	}

	public void deinitZoePlayer() {
		if (DEBUG) {
			Log.d(TAG, "deinitZoePlayer " + this);
		}
		if (mZoePlayer != null) {
			mZoePlayer.deinit();
		}
		mZoePlayer = null;
	}

	/**
	 * Share id of the feed whose preview is playing, or null when none plays.
	 */
	public String getCurrentPreviewPlayingFeedSharedID() {
		ZoePlayer player = mZoePlayer;
		// A playing index of -1 means no preview is playing.
		if (player == null || player.mPlayingIndex == -1 || player.mZoeVideoItem == null) {
			return null;
		}
		return player.mZoeVideoItem.getShareId();
	}

	/**
	 * Stops the playing preview as its end would.
	 */
	public void stopCurrentPreviewPlayingFeedAsCompletion() {
		if (mZoePlayer != null) {
			mZoePlayer.stop(false);
		}
	}

	public void resetPlaybackPlayer() {
		if (mZoePlayer != null) {
			if (DEBUG) {
				Log.d(TAG, "resetPlaybackPlayer");
			}
			mZoePlayer.clearAttachedImageView();
			mZoePlayer.resetZoePlayer();
		}
	}

	public void onVideoUpdate(int index, String path, int quality) {
		// Integer division groups indexes in blocks of 8: indexes 0 to 7 give view 0, and 17 gives
		// view 2.
		int viewIndex = index / 8;
		if (DEBUG) {
			Log.d(TAG, "onVideoUpdate index:" + index + " path:" + path + " quality:" + quality+ " view index:" + viewIndex);
		}
		ZoePlayer player = mZoePlayer;
		// Updates with a null path are ignored.
		if (path != null && player != null) {
			player.onVideoUpdate(viewIndex);
		}
	}

	public void onLayoutChange(int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Resets only when some edge moved; a layout pass with the same bounds does nothing.
		if (left != oldLeft || top != oldTop || right != oldRight ||
				bottom != oldBottom) {
			Log.d(TAG, "onLayoutChange");
			resetPlaybackPlayer();
		}
	}
}
