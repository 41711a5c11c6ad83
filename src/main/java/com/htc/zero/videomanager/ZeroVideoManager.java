/*
 * Drives a video highlights proxy player from one background HandlerThread. Public calls such as
 * init, playZeroVideo, StopVideo and update2DUVSetup push numbered tasks onto the TaskHandler
 * queue, and its handler runs them one at a time. load and play each call the player and then
 * block in waitLock until a listener callback calls releaseLock, so the next task does not start
 * before the player answers. mState is shared by callers, the worker thread and the listener:
 * onLoad sets 2 and queues play, onStart sets 3, StopVideo sets 4, and release returns it to 0.
 * Without init there is no worker, so the other calls push nothing; destroy quits the lock for
 * good and queues TERMINATOR.
 */
package com.htc.zero.videomanager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.TextureView;

import com.htc.lib1.videohighlights.VideoHighlightsPlayerListener;
import com.htc.lib1.videohighlights.VideoHighlightsPlayerLoader;
import com.htc.lib1.videohighlights.VideoHighlightsProxyPlayer;
import com.htc.zero.modules.util.Log;

public class ZeroVideoManager implements VideoPlayerManager {
	/**
	 * Assigned only on the worker thread by INIT_PLAYER, but read from caller and listener threads
	 * too.
	 */
	VideoHighlightsProxyPlayer mPlayer = null;
	TextureView mTextureView = null;
	/**
	 * Set true by onLoad and cleared by each playZeroVideo; update2DUVSetup queues play only while
	 * it is true.
	 */
	boolean mPlayerReady = false;
	// 0 stopped, 1 loading, 2 loaded, 3 started, 4 stopping
	int mState = 0;
	/**
	 * Null until init and again after destroy; every task push is skipped while it is null.
	 */
	TaskHandler mTaskHandler = null;
	/**
	 * Guards mQuitFlag and mSignaled; waitLock and releaseLock both lock on it.
	 */
	private Object mLocker = new Object();
	private boolean mQuitFlag = false;
	/**
	 * One-shot wake signal: releaseLock sets it, waitLock consumes it, and load and play clear it
	 * before calling the player so an older signal cannot end the new wait.
	 */
	private boolean mSignaled = false;
	ZoeVideoPlaybackCallback mCallback = null;
	Context mContext = null;
	/**
	 * Passed to the player's setDuration before every startPreview.
	 */
	int mPlayDuration = 5;
	/**
	 * Registered on the player at the start of every load.
	 */
	ZeroEditingListener mZeroListener = new ZeroEditingListener();
	PlaybackListener mPlaybackListener = null;
    /**
     * Remembered even while no player exists, so each load applies it again.
     */
    boolean mEnableMute = true;

	/**
	 * A true quit flag is kept for good, so every later waitLock returns at once; false wakes the
	 * thread that is waiting, or the next wait if none is waiting yet.
	 */
	public void releaseLock(boolean quit_flag) {
		synchronized (mLocker) {
			if (quit_flag == true) {
				mQuitFlag = quit_flag;
			}
			mSignaled = true;
			mLocker.notifyAll();
		}
	}

	/**
	 * Blocks until a signal arrives or the quit flag is set, then consumes the signal. An
	 * exception such as an interrupt is logged and the method returns without waiting further.
	 */
	public void waitLock() {
		try {
			synchronized (mLocker) {
				// The loop rechecks both flags, so a wakeup with neither flag set goes back to
				// waiting.
				while (!mQuitFlag && !mSignaled) {
					mLocker.wait();
				}
				mSignaled = false;
			}
		} catch (Exception e) {
			Log.d2("ZeroAlbum", "waitLock fail. ", e);
		}
	}

	public ZeroVideoManager(Context context, PlaybackListener playbackListener) {
		mContext = context;
		mPlaybackListener = playbackListener;
	}

	@Override
	public boolean init(TextureView textureView, SurfaceTexture surfaceTexture,
			ZoeVideoItem playerInitListener) {		
		// The worker thread is created and started only on the first call.
		if (mTaskHandler == null) {
			mTaskHandler = new TaskHandler("ZeroEditingPlayerHandler");
			mTaskHandler.init();
		}
		mTextureView = textureView;
	    // mPlayer is filled in later on the worker, so a second init before INIT_PLAYER runs
	    // queues the task again.
	    if (mPlayer == null) {
			mTaskHandler.pushTask(TaskHandler.INIT_PLAYER, null);
	    }
		return true;
	}

	@Override
	public void destroy() {
		// Setting the quit flag first lets a task blocked in waitLock return, so the worker can
		// reach the TERMINATOR message queued next.
		releaseLock(true);
		if (mTaskHandler != null) {
			mTaskHandler.deInit();
		}
		mTaskHandler = null;
		mTextureView = null;
		mContext = null;
	}

	@Override
	public boolean playZeroVideo(Bundle bundle) {
		// Stops update2DUVSetup from queueing play until onLoad for this new video.
		mPlayerReady = false; // Reset
		if (mTaskHandler != null) {
			// The worker adds texture size and caller package keys to this bundle; a null bundle
			// makes those puts throw inside load, where the exception is logged.
			mTaskHandler.pushTask(TaskHandler.LOAD_VIDEO, bundle);
		}
		return true;
	}

	@Override
	public void StopVideo(boolean stopOutside) {
		// The listener is told playback finished even when nothing is playing.
		if (mPlaybackListener != null) {
			mPlaybackListener.onPostingFeedPlayFinish();
		} else {
			Log.d2("ZeroAlbum", "StopVideo. mPlaybackListener = null");
		}

		// A stop is queued only when some state is active; mState is set to 4 here, on the
		// caller's thread, before the worker acts. stopOutside true later suppresses
		// onZoeVideoStopped in release.
		if (mState != 0) {
			Log.d2("ZeroAlbum", "StopVideo");
			mState = 4;
			if (mTaskHandler != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("stopOutside", stopOutside);
				mTaskHandler.pushTask(TaskHandler.STOP_PREVIEW, bundle);
			}
		}
	}

	@Override
	public void StopVideoAsCompletion() {
	}

	@Override
	public void setZoeVideoPlaybackCallback(ZoeVideoPlaybackCallback callback) {
		mCallback = callback;
	}

	@Override
	public boolean update2DUVSetup(int cropOption, int direction) {
		if (mPlayer != null) {
			// Local copy, so a destroy that nulls the field between the check and the push cannot
			// cause a null dereference.
			TaskHandler taskHandler = mTaskHandler;
			if (mPlayerReady && mState != 3
					&& taskHandler != null) {
				taskHandler.pushTask(TaskHandler.PLAY_PREVIEW, null);
			}
		}
		return true;
	}
	
	@Override
	public boolean PlayVideo(String sVideoPath) {
		return false;
	}

	@Override
	public void setDuration(int duration) {
		mPlayDuration = duration;
	}

	@Override
	public void setBiInfo(String postType, String owner, String detailInfo) {
	}
	/**
	 * Worker thread on which the player is created, loaded, started and stopped.
	 */
	class TaskHandler extends HandlerThread {
		Handler mHandler = null;

		public TaskHandler(String name) {
			super(name);
		}

		public static final int INIT_PLAYER = 1;
		public static final int LOAD_VIDEO = 2;
		public static final int PLAY_PREVIEW = 4;
		public static final int PAUSE_PREVIEW = 5;
		public static final int STOP_PREVIEW = 6;
		public static final int TERMINATOR = 8;

		public void init() {
			Log.d2("ZeroAlbum", "TaskHandler init");
			// start must come before getLooper, which returns null for a thread that is not
			// running.
			this.start();
			mHandler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					TaskHandler.this.handleMessage(msg);
				}
			};
		}

		public void deInit() {
			Log.d2("ZeroAlbum", "TaskHandler deInit");
			if (mHandler != null) {
				// TERMINATOR is queued behind tasks already pending.
				mHandler.sendEmptyMessage(TaskHandler.TERMINATOR);
			}
		}

		public void pushTask(int what, Bundle bundle) {
			// Tasks are dropped without notice before init or after the thread has quit.
			if (isAlive()) {
				Log.d2("ZeroAlbum", "TaskHandler push task ", what);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = what;
					msg.obj = bundle;
					if (msg.what == LOAD_VIDEO) {
						// a new load drops pending work and wakes a waiting task
						mHandler.removeMessages(LOAD_VIDEO);
						mHandler.removeMessages(STOP_PREVIEW);
						mHandler.removeMessages(PLAY_PREVIEW);
						// Wakes a load or play blocked in waitLock so the new load runs next; if
						// nothing is waiting, load clears the signal before calling the player.
						releaseLock(false);
					}
					mHandler.sendMessage(msg);
				}
			}
		}

		public void handleMessage(Message msg) {
			Bundle bundle = (Bundle) msg.obj;
			Log.d2("ZeroAlbum", "Handle task ", msg.what);
			// Once TERMINATOR is queued, only TERMINATOR, pause and stop run. For example, with
			// LOAD_VIDEO, STOP_PREVIEW and TERMINATOR pending, the load is skipped, the stop runs,
			// then the thread quits.
			if (mHandler == null || mHandler.hasMessages(TERMINATOR) == false
					|| msg.what == TERMINATOR || msg.what == PAUSE_PREVIEW
					|| msg.what == STOP_PREVIEW) {
				switch (msg.what) {
				case INIT_PLAYER:
					init(bundle);
					break;
				case LOAD_VIDEO:
					load(bundle);
					break;
				case PLAY_PREVIEW:
					play(bundle);
					break;
				case PAUSE_PREVIEW:
					pause(bundle, false);
					break;
				case STOP_PREVIEW:
					pause(bundle, true);
					break;
				case TERMINATOR:
					// While a stop or pause is still queued, TERMINATOR queues itself again every
					// 100 ms so those run before quit.
					if (mHandler != null
							&& (mHandler.hasMessages(STOP_PREVIEW) || mHandler
									.hasMessages(PAUSE_PREVIEW))) {
						Log.d2("ZeroAlbum", "Ignore quit.");
						mHandler.sendEmptyMessageDelayed(TERMINATOR, 100);// delay 100ms
					} else {
						Log.d2("ZeroAlbum", "TaskHandler quit");
						quit();
					}
					break;
				default:
					break;
				}
			}
		}

		public void init(Bundle bundle) {
			try {
                mPlayer = VideoHighlightsPlayerLoader.getPlayerInstance(mContext, "com.htc.zero");
                mState = 0;
			} catch (Exception e) {
				Log.e("ZeroAlbum", "get zeroediting player fail. ", e);
                // On failure the player stays null, so load and play do nothing.
                mPlayer = null;
			}
		}

		public void load(Bundle bundle) {
			if (mTextureView != null && mPlayer != null) {
				// State 1 lets onLoad and a later StopVideo see the video as active.
				mState = 1;
				mPlayer.setListener(mZeroListener);
				try {
					Log.d2("ZeroAlbum", "player.load begin");
					long begin = SystemClock.elapsedRealtime();
					
					bundle.putInt("key_texture_width", mTextureView.getWidth());
					bundle.putInt("key_texture_height", mTextureView.getHeight());
					bundle.putString("caller_package", "com.htc.zero");
					// Clears any stale signal so only a callback after this load ends the wait.
					synchronized (mLocker) {
						mSignaled = false;
					}
					int ret = mPlayer.load(bundle);
					// A nonzero code stops at once through pause with a null bundle, which reports
					// onZoeVideoStopped, and no wait follows.
					if (ret != 0) {
						Log.d2("player.load error. code:", ret);
						pause(null, true);
					}
					Log.d2("ZeroAlbum", "player.load end ticks ",
							(SystemClock.elapsedRealtime() - begin));
					if (ret == 0) {
						long begin2 = SystemClock.elapsedRealtime();
						Log.d2("ZeroAlbum", "wait for onLoad begin");
						// wait for onLoad callback.
						waitLock();
						Log.d2("ZeroAlbum", "wait for onLoad end ticks ",
								(SystemClock.elapsedRealtime() - begin2));
					}
				} catch (Exception e) {
					Log.d2("ZeroAlbum", "player.load fail. ", e);
				}

                Log.d("ZeroVideoManager", "load mEnableMute = " + mEnableMute);
                // Applied after every load attempt, failed ones included.
                enableMute(mEnableMute);
			} else {
				Log.d2("ZeroAlbum", "null TextureView.");
			}
		}

		public void release(Bundle bundle) {
			try {
				Log.d2("ZeroAlbum", "player.releaseCurrentVideo begin");
				long begin = SystemClock.elapsedRealtime();
				if (mPlayer != null) {
					mPlayer.releaseCurrentVideo();
				}
				Log.d2("ZeroAlbum", "player.releaseCurrentVideo end ticks ",
						(SystemClock.elapsedRealtime() - begin));
			} catch (Exception e) {
				Log.d2("ZeroAlbum", "player.releaseCurrentVideo fail. ", e);
			}

			// Example: StopVideo(true) yields a bundle with stopOutside true, so callback is 0 and
			// no stop is reported; a null bundle from an internal failure keeps 1.
			int callback = 1;
			if (bundle != null) {
				if (bundle.getBoolean("stopOutside") == true) {
					callback = 0;
				}
			}
			if (mCallback != null && callback == 1) {
				mCallback.onZoeVideoStopped();
			}
			// Reached even when releaseCurrentVideo throws, so the state always ends at 0.
			mState = 0;
		}

		public void play(Bundle bundle) {
			int ret = 0;
			Log.d2("ZeroAlbum", "TaskHandler do play ", mState);
			// Already started, so the preview is not started again.
			if (mState == 3) {
				return;
			}
			// start preview on the TextureView.
			try {
				if (mPlayer != null) {
					long begin = SystemClock.elapsedRealtime();
					Log.d2("ZeroAlbum", "player.startPreview begin ");
					mPlayer.setDuration(mPlayDuration);
					// Clears any stale signal so only a callback after startPreview ends the wait.
					synchronized (mLocker) {
						mSignaled = false;
					}
					ret = mPlayer.startPreview(mTextureView, 0);
					if (ret != 0) {
						Log.d2("ZeroAlbum", "player.startPreview error. code:",
								ret);
						pause(null, true);
					}
					Log.d2("ZeroAlbum", "player.startPreview end ticks ",
							(SystemClock.elapsedRealtime() - begin));
				}

				if (ret == 0) {
					long begin = SystemClock.elapsedRealtime();
					Log.d2("ZeroAlbum", "wait for onStart begin");
					// wait for onStart callback.
					waitLock();
					Log.d2("ZeroAlbum", "wait for onStart end ticks ",
							(SystemClock.elapsedRealtime() - begin));
				}
			} catch (Exception e) {
				Log.e("ZeroAlbum", "player.startPreview fail. ", e);
			}
		}

		public void pause(Bundle bundle, boolean stop) {
			Log.d2("ZeroAlbum", "TaskHandler do pause ", mState);
			// stop the player's preview.
			if (mState != 0) {
				try {
					long begin_stopPreview = SystemClock.elapsedRealtime();
					Log.d2("ZeroAlbum", "player.stopPreview begin");
					if (mPlayer != null) {
						mPlayer.stopPreview();
					}
					Log.d2("ZeroAlbum", "player.stopPreview end ticks ",
							(SystemClock.elapsedRealtime() - begin_stopPreview));
				} catch (Exception e) {
					Log.d2("ZeroAlbum", "player.stopPreview fail. ", e);
				}
				release(bundle);
			}
		}
	}

	/**
	 * Each callback that can end a pending load or play calls releaseLock(false).
	 */
	class ZeroEditingListener implements VideoHighlightsPlayerListener {

		@Override
		public int onCallback(int what, Bundle data) {
			return 0;
		}

		@Override
		public void onDurationFinished() {
			Log.d2("ZeroAlbum", "onDurationFinished.");
			if (mPlaybackListener != null) {
				mPlaybackListener.onDurationFinished(true);
			} else {
				Log.d2("ZeroAlbum",
						"onDurationFinished. mPlaybackListener = null");
			}
			StopVideo(false);
			releaseLock(false);
		}

		@Override
		public void onError(int status) {
			Log.d2("ZeroAlbum", "onError. ", status);
            // Status 6 leaves playback running but still wakes the waiting task.
            if (status != 6) {
                StopVideo(false);
            }
            releaseLock(false);
        }

		/**
		 * Queues play only when no pause or stop is pending and the state is still active; state 0
		 * means a stop has already run.
		 */
		@Override
		public void onLoad() {
			Log.d2("ZeroAlbum", "onLoad init ok.");
			TaskHandler taskHandler = mTaskHandler;
			if (taskHandler == null) {
				Log.d2("ZeroAlbum", "onLoad fail. taskHandler null");
				return;
			}
			try {
				if (taskHandler.mHandler.hasMessages(TaskHandler.PAUSE_PREVIEW)
						|| taskHandler.mHandler
								.hasMessages(TaskHandler.STOP_PREVIEW)) {
					// a pause or stop is pending, do not start playing
				} else if (mPlayer == null) {
					// no player to play with
				} else {
					mPlayerReady = true;
					if (mPlayer == null || mState == 0) {
						Log.d2("ZeroAlbum", "Not allow play. State:", mState);
						return;
					}
					// pushTask play
					mState = 2;					
					if (mPlayerReady && mState != 3) {
						taskHandler.pushTask(TaskHandler.PLAY_PREVIEW, null);
					}
				}
			} finally {
				// Runs on every path, early return included, so load's waitLock always returns.
				releaseLock(false);
			}
		}

		@Override
		public void onProgress(long i) {
		}

		@Override
		public void onStart() {
			Log.d2("ZeroAlbum", "onStart.");
			if (mPlaybackListener != null) {
				mPlaybackListener.onPostingFeedStartPlay();
			} else {
				Log.d2("ZeroAlbum", "onStart. mPlaybackListener = null");
			}
			// Set before the worker is woken, so play returns with the state already 3.
			mState = 3;
			releaseLock(false);
			if (mCallback != null) {
				mCallback.onZoeVideoStart();
			}
		}

		@Override
		public void onStop() {
			Log.d2("ZeroAlbum", "onStop.");
			// Calls StopVideo(false), so release reports onZoeVideoStopped.
			StopVideo(false);
			releaseLock(false);
		}

	}

    /**
     * Saves the setting even when no player exists yet; load applies it later.
     */
    public void enableMute(boolean mute) {
        mEnableMute = mute;
        if (mPlayer != null) {
            Log.d("ZeroVideoManager", "enableMute = " + mute);
            mPlayer.enableMute(mute);
        }
    }

    public void lockListenerType(Object holder, Context context) {
        if (mPlayer != null) {
            mPlayer.lockListenerType(holder, context, ZeroEditingListener.class);
        }
    }

    public void unLockListenerType() {
        if (mPlayer != null) {
            mPlayer.unLockListenerType();
        }
    }
}
