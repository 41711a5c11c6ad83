/*
 * Runs a video preview on a dedicated HandlerThread. The public methods post PlayerCommand
 * messages keyed by enum ordinal, and mCallback runs them one at a time, in order, against the
 * assigned VideoEngine. init must run first, since it creates the handler that every command uses.
 * Engine events come back through mPreviewListener, which updates the play state and forwards them
 * to the listener; when a preview duration is set, progress is turned into a single
 * duration-finished event. When export pausing is enabled, playback starts only after the exports
 * report that they are paused, and stopping resumes them.
 */
package com.htc.zeroediting;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.export.ExportServiceGateway;
import com.htc.zeroediting.framework.VideoEngine;

class Player {
    static final String LOG_TAG = Player.class.getSimpleName();
    
	// A negative duration means the preview is not limited.
	private static final long DURATION_NO_LIMIT = -1;
	
	//
	// Project Player / Preview Player
	//
	/* package */Context mContext;
	/* package */VideoEngine mVideoEngine;
	/* package */ZeroEditingPreviewPlayerListenerLibApi mPlayerListener;
	/* package */boolean mEnablePauseResumeExport = true;
	/* package */double mPreviewDuration = DURATION_NO_LIMIT;
	/* package */PlayState mPreviewState = PlayState.STOPPED;
	
	/* package */enum PlayerCommand {
		/**
		 * Commands travel as ordinal() and are decoded with values()[what], so each constant needs
		 * a case in handleMessage or it falls through to the no-op default.
		 */
		ASSIGN,
		RELEASE,
		START_PLAY,
		PAUSE_PLAY,
		RESUME_PLAY,
		STOP_PLAY,
		SEEK_PLAY,
		SET_DISPLAY_SIZE,
		MUTE,
	};
	
	/* package */enum PlayState {
		STOPPED,
		STARTED,
		PAUSED
	}
	
	//
	// Preview Player Handler-Thread
	//
	private HandlerThread mPlayerThread;
	private Handler mHandler;
	private Surface mSurface;
	// The view of the start still waiting for the export pause; a stop clears it.
	private TextureView mPendingStartView;

	public synchronized void init(Context context) {
		mContext = context.getApplicationContext();
		
		// The thread and handler are created once; a second init only replaces the stored
		// application context.
		if (mPlayerThread == null) {
			mPlayerThread = new HandlerThread("PlayerThread");
			mPlayerThread.start();
			mHandler = new Handler(mPlayerThread.getLooper(), mCallback);
		}
	}
	
	public synchronized void deinit() {
		if (mPlayerThread != null) {
			// Call Player thread safely quit
			mPlayerThread.quitSafely();
			// Clearing the field lets a later init start a fresh thread and handler.
			mPlayerThread = null;
		}
	}
	
	public void setListener(ZeroEditingPreviewPlayerListenerLibApi listener) {
		mPlayerListener = listener;
	}
	
	public void setVideoEngine(VideoEngine videoEngine) {
		// The engine swap runs on the player thread, so it keeps its order with every other queued
		// command.
		sendCommand(PlayerCommand.ASSIGN, videoEngine);
	}
	
	public VideoEngine getVideoEngine() {
        return mVideoEngine;
    }
	
	public void release() {
		sendCommand(PlayerCommand.RELEASE);
	}
	
	public void start(TextureView view) {
		if (view == null) {
			Log.w(LOG_TAG, "view is null");
			return;
		}
		sendCommand(PlayerCommand.START_PLAY, view);
	}
	
	public void pause() {
		sendCommand(PlayerCommand.PAUSE_PLAY);
		// The state is set at once on the caller thread, before the queued command reaches the
		// engine.
		mPreviewState = PlayState.PAUSED;
	}

	public void resume() {
		sendCommand(PlayerCommand.RESUME_PLAY);
		mPreviewState = PlayState.STARTED;
	}
	
	public void stop() {
		sendCommand(PlayerCommand.STOP_PLAY);
		mPreviewState = PlayState.STOPPED;
	}
	
	public void seek(long milliSeconds) {
		sendCommand(PlayerCommand.SEEK_PLAY, milliSeconds);
	}
	
	public void setDisplaySize(Point size) {
		sendCommand(PlayerCommand.SET_DISPLAY_SIZE, size);
	}
	
	public void mute(boolean enabled) {
		sendCommand(PlayerCommand.MUTE, enabled);
	}
	
	public void setDuration(double previewDuration) {
		mPreviewDuration = previewDuration;
	}
	
	public void setPauseResumeExport(boolean enablePauseResumeExport) {
		this.mEnablePauseResumeExport = enablePauseResumeExport;
	}
	
	public boolean isPlaying() {
		return mPreviewState == PlayState.STARTED;
	}
	
	public boolean isPaused() {
		return mPreviewState == PlayState.PAUSED;
	}
		
	public boolean isStopped() {
		return mPreviewState == PlayState.STOPPED;
	}
	
	/** Player Helper Methods **/
	
	private void sendCommand(PlayerCommand command) {
		// Throws a NullPointerException if init has not yet created mHandler.
		mHandler.obtainMessage(command.ordinal()).sendToTarget();
	}
	
	private void sendCommand(PlayerCommand command, Object obj) {
		mHandler.obtainMessage(command.ordinal(), obj).sendToTarget();
	}

	final void startPlay(final TextureView view) {
		// With no engine assigned, the start is ignored and the listener hears nothing.
		if (mVideoEngine != null) {
			// release Surface, prepare new Surface
			releaseSurface();
			// A new Surface wraps the view's current SurfaceTexture, and the view's present width
			// and height become the preview size.
			mSurface = new Surface(view.getSurfaceTexture());
			mVideoEngine.preparePreview(mSurface, new Point(view.getWidth(), view.getHeight()), mPreviewListener);
			mVideoEngine.startPreview();
		}
	}
	
	
	final void releaseSurface() {
		if (mSurface != null) {
			Log.d(LOG_TAG, "Release Surface: " + mSurface);
			mSurface.release();
			mSurface = null;
		}
	}
	
	final void releaseVideoEngine() {
		if (mVideoEngine != null) {
			Log.d(LOG_TAG, "Release VideoEngine: " + mVideoEngine);
			mVideoEngine.release();
			mVideoEngine = null;
		}
		// Released after the engine, so the surface also goes on RELEASE and on each reassignment.
		releaseSurface();
	}
	
	/**
	 *  Preview Player Business Logic.
	 */
	private final Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Decodes the ordinal written by sendCommand. The casts below must match the boxed
			// argument types that each public method posted.
			PlayerCommand command = PlayerCommand.values()[msg.what];
			switch (command) {
			case ASSIGN:
				// release old VideoEngine, assign new VideoEngine
				releaseVideoEngine();
				mVideoEngine = (VideoEngine) msg.obj;
				break;
			case RELEASE:
				releaseVideoEngine();
				break;
			case START_PLAY:
			    final TextureView view = (TextureView) msg.obj;

			    if (mEnablePauseResumeExport) {
			        // startPlay runs only once the export service reports the pause complete, on
			        // this player thread's looper, and only if no stop or newer start came since.
			        mPendingStartView = view;
			        // Looper.myLooper() here is the player thread's looper, so the completion
			        // callback runs on the same thread as the commands and does not race them over
			        // mPendingStartView.
			        ExportServiceGateway.pauseExport(mContext, new Messenger(new ExportService.TaskCallback(Looper.myLooper()) {
			            @Override
			            protected void onPauseTaskCompleted(Bundle data) {
			                // When all export services all paused, start play.
			                Log.d(LOG_TAG, "onPauseTaskCompleted");
			                // Identity check: a STOP_PLAY nulls the field and a newer START_PLAY
			                // replaces it, so a stale completion starts nothing.
			                if (mPendingStartView == view) {
			                    mPendingStartView = null;
			                    startPlay(view);
			                }
			            }
			        }));
			    } else {
			        startPlay(view);
			    }
				break;
			case STOP_PLAY:
				// keep VideoEngine, only release Surface
				mPendingStartView = null;
				if (mVideoEngine != null){
					mVideoEngine.stopPreview();
				}
				releaseSurface();
				if (mEnablePauseResumeExport) {
				    // Exports are resumed only when pausing was enabled, and no reply messenger is
				    // passed.
				    ExportServiceGateway.resumeExport(mContext, null);
				}
				break;
			case PAUSE_PLAY: 
				if (mVideoEngine != null) {
					mVideoEngine.pausePreview();
				}
				break;
			case RESUME_PLAY:
				if (mVideoEngine != null) {
					mVideoEngine.startPreview();
				}
				break;
			case SEEK_PLAY:
				if (mVideoEngine != null) {
					mVideoEngine.seekPreview((Long)msg.obj);
				}
				break;
			case SET_DISPLAY_SIZE:
				if (mVideoEngine != null) {
					mVideoEngine.setDisplaySize((Point)msg.obj);
				}
				break;
			case MUTE:
				if (mVideoEngine != null) {
					mVideoEngine.enableMute((Boolean)msg.obj);
				}
				break;
			default:
				break;
			}
			// Returning true marks every message as handled, including unknown codes.
			return true;
		}
	};
	
	/**
	 *  Preview Player Engine Listener.
	 */
	private final VideoEngine.PreviewProgressListener mPreviewListener = new VideoEngine.PreviewProgressListener() {
		// Makes onDurationFinished fire at most once per start; onStart clears it.
		private boolean mDurationFisnishedTriggered = false;
		
		@Override
		public void onStart() {
			mDurationFisnishedTriggered = false;
			mPreviewState = PlayState.STARTED;
			if(mPlayerListener != null) {
				Log.d(LOG_TAG, "Start call listerner's onStart()");
				mPlayerListener.onStart();
				Log.d(LOG_TAG, "End call listerner's onStart()");
			}
		}

		@Override
		public void onStop() {
			mPreviewState = PlayState.STOPPED;
			if(mPlayerListener != null) {
				// With a limit set, a stop is reported as onDurationFinished unless progress
				// already reported it, and onStop is not called.
				if(mPreviewDuration >= 0) {
					if(!mDurationFisnishedTriggered) {
						mDurationFisnishedTriggered = true;
						Log.d(LOG_TAG, "Start call listerner's onDurationFinished()");
						mPlayerListener.onDurationFinished();
						Log.d(LOG_TAG, "End call listerner's onDurationFinished()");
					}
				} else {
					Log.d(LOG_TAG, "start call listerner's onStop()");
					mPlayerListener.onStop();
					Log.d(LOG_TAG, "end call listerner's onStop()");
				}
			}
		}

		@Override
		public void onPlaybackDelay() {
		}

		@Override
		public void onPlaybackDelayResolved() {
		}

		@Override
		public void onProgress(long milisecond) {
			if(mPlayerListener != null) {
				if (mPreviewDuration >= 0) {
					if(!mDurationFisnishedTriggered) {
						// Example: a 15.0 second limit fires at the first progress of 15000 ms or
						// more. While a limit is set, progress is never forwarded to the listener.
						if(milisecond >= mPreviewDuration * 1000) { // callback milisecond
							mDurationFisnishedTriggered = true;
							Log.d(LOG_TAG, "Start call listerner's onDurationFinished()");
							mPlayerListener.onDurationFinished();
							Log.d(LOG_TAG, "End call listerner's onDurationFinished()");
						}
					}
				} else {
					mPlayerListener.onProgress(milisecond);
				}
			}
		}

		@Override
		public void onError(int status) {
			if(mPlayerListener != null) {
				Log.d(LOG_TAG, "Start call listerner's onError()=" + status);
				mPlayerListener.onError(status) ;
				Log.d(LOG_TAG, "End call listerner's onError()=" + status);
			}
		}
	};
}
