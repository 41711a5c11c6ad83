/*
 * Drives hyperlapse video playback by building a HyperlapsePlaybackRender in prepare() and
 * forwarding playback, seeking, codec and stabilization calls to it. prepare() must run first: it
 * reads the video's rotation metadata, creates and initialises the renderer, fires the prepared
 * listener and records PREPARED. Until then, and after stop() drops the renderer, guarded calls
 * return early or report a fallback such as -1, 0 or false. mState is kept here alongside the
 * renderer, and the error listener is only handed over at the moment the renderer is created.
 */
package com.galvetec.app.hyperlapse.engine;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.videoslowmotion.ISpeedRecorder;

public class HyperlapsePlayer extends GLSurfaceViewRenderer{
	private static final String TAG = HyperlapsePlayer.class.getSimpleName();
	
	public enum STATE {
		IDLE,
		INITIALIZE,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		COMPLETED
	}
	
	/**
	 * Set to PREPARED by prepare(), STARTED by resume() or startRendering() and PAUSED by pause();
	 * it is only reported through getStatus().
	 */
	private STATE mState = STATE.IDLE;
	private HyperlapsePlaybackRender mHyperlapsePlaybackRender;
	private Context mContext;
	private String path;
	private ParcelFileDescriptor pfd;
	private int mSpeed = 1;
	/**
	 * Filled from the video's rotation metadata in createPlaybackEngine(), passed to the
	 * renderer's constructor and returned by getVideoRotationInfo(); it is 0 when the metadata
	 * holds no rotation.
	 */
	private int mRotation = 0;
	private HyperlapsePlaybackRender.OnErrorListener mOnErrorListener;
	private OnPreparedListener mOnPreparedListener;
	private OnCompleteListener mOnCompleteListener = null;

	/**
	 * Chooses how extractVideoRotationInfo() opens the video: true means path is parsed as a Uri,
	 * whatever the API level.
	 */
	private boolean inExtStorage = false;
	
	public void setOnCompleteListener(OnCompleteListener listener) {
		mOnCompleteListener = listener;
	}
	
	public void notifyComplete() {
		if (mOnCompleteListener != null) {
			mOnCompleteListener.onComplete();
		}
	}
	
	public interface OnCompleteListener {
		public void onComplete();
	}
	
	/**
	 * Context and path also go to the superclass; pfd is read only when rotation has to be taken
	 * from the file descriptor.
	 */
	public HyperlapsePlayer(Context context, String path, ParcelFileDescriptor pfd, boolean inExtStorage) {
		super(context, path);
		this.mContext = context;
		this.path = path;
		this.pfd = pfd;
		this.inExtStorage = inExtStorage;
	}
	
	public ParcelFileDescriptor getPfd() {
		return pfd;
	}
	
	public boolean isInExtStorage() {
		return this.inExtStorage;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Calling prepare() again stops and replaces any existing renderer. Every failure surfaces as
	 * IllegalStateException, including a rotation read or renderer constructor that threw, because
	 * createPlaybackEngine() converts those exceptions into false.
	 */
	public void prepare() {
		Log.d(TAG, "initRender+++++");
		if (mContext == null || path == null) {
			Log.d(TAG, "Input error");
			throw new IllegalStateException("Input error.");
		}
		
		if (!createPlaybackEngine()) {
			Log.d(TAG, "Create createPlaybackEngine fail.");
			throw new IllegalStateException("Initial engine fail.");
		}

		if (!initPlaybackEngine()) {
			Log.d(TAG, "Create PlaybackEngine fail.");
			throw new IllegalStateException("Initial engine fail.");
		}
		
		// The listener runs before mState changes, so getStatus() called inside it still reports
		// the earlier state, e.g. IDLE on the first prepare().
		if (mOnPreparedListener != null) mOnPreparedListener.onComplete();
		mState = STATE.PREPARED;
		Log.d(TAG, "initRender-----");
    }
	
	public void resume() {
		Log.d(TAG, "resume+++++");
		if (mHyperlapsePlaybackRender == null) {
			Log.d(TAG, "HyperlapsePlaybackRender is null");
			return;
		}
		mHyperlapsePlaybackRender.resume();
		mState = STATE.STARTED;
		Log.d(TAG, "resume-----");
	}

	@Override
	public void start() {
		super.start();
	}
	
	/**
	 * Unlike start(), which only defers to the superclass, this drives the renderer and marks the
	 * state STARTED.
	 */
	public void startRendering() {
		Log.d(TAG, "start+++++");
		if (mHyperlapsePlaybackRender == null) {
			Log.d(TAG, "HyperlapsePlaybackRender is null");
			return;
		}
		mHyperlapsePlaybackRender.startRendering();
		mState = STATE.STARTED;
		Log.d(TAG, "start-----");
	}

	public void pause() {
		Log.d(TAG, "pause+++++");
		if (mHyperlapsePlaybackRender == null) {
			Log.d(TAG, "HyperlapsePlaybackRender is null");
			return;
		}
		mHyperlapsePlaybackRender.pause();
		mState = STATE.PAUSED;
		Log.d(TAG, "pause-----");
	}
	
	public void seekTo(long timeStamp) {
		Log.d(TAG, "seekTo timeStamp:" + timeStamp);
		if (mHyperlapsePlaybackRender == null) {
			Log.d(TAG, "HyperlapsePlaybackRender is null");
			return;
		}
		mHyperlapsePlaybackRender.seekTo(timeStamp);
	}
	
	/**
	 * Returns -1 both when no renderer exists and when the renderer's getDuration() throws.
	 */
	public long getDuration() {
		Log.d(TAG, "getDuration");
		long duration = -1;
		if (mHyperlapsePlaybackRender == null)
			return duration;
		try {
			duration = mHyperlapsePlaybackRender.getDuration();
			Log.d(TAG, "duration:" + duration);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return duration;
	}
	
	/**
	 * Drops the renderer reference, so later calls behave as before prepare() until it runs again.
	 */
	public void stop() {
		Log.d(TAG, "+++ stop");
		if (mHyperlapsePlaybackRender != null) {
			mHyperlapsePlaybackRender.stop();
			mHyperlapsePlaybackRender = null;
		}
		Log.d(TAG, "--- stop");
	}
	
	/**
	 * releaseCodec() and restartCodec() keep the renderer reference, so they can be paired without
	 * preparing again.
	 */
	public void releaseCodec() {
		Log.d(TAG, "+++ releaseCodec");
		if (mHyperlapsePlaybackRender != null) {
			mHyperlapsePlaybackRender.releaseCodec();
		}
		Log.d(TAG, "--- releaseCodec");
	}

	public void restartCodec() {
		Log.d(TAG, "+++ restartCodec");
		if (mHyperlapsePlaybackRender != null) {
			mHyperlapsePlaybackRender.restartCodec();
		}
		Log.d(TAG, "--- restartCodec");
	}

	public void setSpeedRecorder(ISpeedRecorder recorder) {
		Log.d(TAG, "setVideoSpeed");
		if (mHyperlapsePlaybackRender != null) {
			mHyperlapsePlaybackRender.setSpeedRecorder(recorder);
		}
	}

	/**
	 * True for any existing renderer whose isPause() is false; false whenever no renderer exists.
	 */
	public boolean isPlaying() {
		return mHyperlapsePlaybackRender != null && !mHyperlapsePlaybackRender.isPause();
	}

	public void updateStartEndPoint(long startPoint, long endPoint) {
		if (mHyperlapsePlaybackRender == null) {
			Log.d(TAG, "updateStartEndPoint->HyperlapsePlaybackRender is null");
			return;
		}
		mHyperlapsePlaybackRender.setStartPoint(startPoint);
		mHyperlapsePlaybackRender.setEndPoint(endPoint);
	}

	public void setStability(boolean isStability) {
		if (mHyperlapsePlaybackRender == null) {
			Log.d(TAG, "setStability->HyperlapsePlaybackRender is null");
			return;
		}
		mHyperlapsePlaybackRender.setStability(isStability);
	}

	/**
	 * 0 stands for no renderer.
	 */
	public int getFPS() {
		return (mHyperlapsePlaybackRender == null) ? 0 : mHyperlapsePlaybackRender.getFPS();
	}

	public int getSpeed() {
		return mSpeed;
	}

	public STATE getStatus() {
		return mState;
	}

	public long getCurrentPostion() {
		long position = -1;
		if (mHyperlapsePlaybackRender == null)
			return position;
		try {
			position = mHyperlapsePlaybackRender.getCurrentPostion();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return position;
	}

	public int getVideoRotationInfo() {
		return mRotation;
	}

	/**
	 * Only read when createPlaybackEngine() builds a renderer, so a listener set after prepare()
	 * does not reach the current renderer.
	 */
	public void setOnErrorListener(HyperlapsePlaybackRender.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public interface OnPreparedListener {
		public void onComplete();
	}

	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		mOnPreparedListener = preparedListener;
	}

	public boolean isStabilized(){
		return mHyperlapsePlaybackRender.isStabilized();
	}

	private int extractVideoRotationInfo() {
		MediaMetadataRetriever m = new MediaMetadataRetriever();

		// Above API 26, files outside external storage are read through the descriptor
		if (inExtStorage || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
			m.setDataSource(mContext, Uri.parse(path));
		} else {
			m.setDataSource(pfd.getFileDescriptor());
		}

		String rotation = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		// A missing rotation counts as 0; a non-numeric value throws NumberFormatException, which
		// createPlaybackEngine() catches, making prepare() fail.
		return Integer.parseInt((rotation == null) ? "0" : rotation);
	}

	private boolean createPlaybackEngine() {
		boolean ret = true;
		try {
			if (mHyperlapsePlaybackRender != null) {
				Log.d(TAG, "setDataSource release renderer first.");
				mHyperlapsePlaybackRender.stop();
				mHyperlapsePlaybackRender = null;
			}

			mRotation = extractVideoRotationInfo();
			mHyperlapsePlaybackRender = new HyperlapsePlaybackRender(mContext, this, path, mRotation);
			mHyperlapsePlaybackRender.setOnErrorListener(mOnErrorListener);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Any initRender() result other than STATE_READY, such as STATE_ERROR, counts as failure and
	 * makes prepare() throw.
	 */
	private boolean initPlaybackEngine() {
		return mHyperlapsePlaybackRender.initRender() == HyperlapseEnum.STATE_READY;
	}
}
