/*
 * Plays a recorded video on a GL surface with a per-frame transform from a motion engine, and
 * loops it. initRender opens the extractor and picks the AVC track, reads a motion-data blob from
 * the file's metadata, builds the engine and wires the GL callbacks. The surface-created callback
 * starts the decoder, and startRendering launches RenderThread, which waits for that surface and
 * then loops, feeding samples in and draining decoded frames. Per-frame actions travel as flag
 * bits in the low bits of each presentation timestamp, matched by a FIFO of frame records. mParse
 * is shared between the render thread and the GL draw callback under mEngineSync, while
 * mRenderLock serializes codec queue and dequeue calls against speed-recorder updates.
 */
package com.galvetec.app.hyperlapse.engine;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.htc.lib1.media.zoe.HtcZoeExtractor;
import com.htc.trimslow.engine.MediaCodecUtil;
import com.htc.trimslow.engine.MorphoUtil;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.videoslowmotion.ISpeedRecorder;
import com.galvetec.app.hyperlapse.utils.HyperlapseRenderSpeedRecorder;
import com.galvetec.app.hyperlapse.utils.IFrameParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Expected call order is constructor, initRender, startRendering, then pause/resume, seekTo or
 * releaseCodec/restartCodec as needed, and stop last; stop nulls the thread and view, so most
 * methods must not be called after it.
 */
public class HyperlapsePlaybackRender {
	
	private static final String TAG = HyperlapsePlaybackRender.class.getSimpleName();

	private MediaExtractor mExtractor = null;
	
	private MediaCodec mCodec;
	
	private Engine2 mEngine;

	private HyperlapseEnum mRet;
	
	private RenderThread mRenderThread;
	
	private Context mContext;
	
	private MediaFormat mFormat = null;
	
	private OnErrorListener mOnErrorListener;
	
	private MediaCodec.BufferInfo mInfo;
	
	private ByteBuffer[] mInputBuffers;

	/**
	 * Supplies the decoder's input surface and the file descriptor, and receives the transform on
	 * each draw; stop sets it to null, which the draw callback checks.
	 */
	HyperlapsePlayer mGLSurfaceView;
	
	private ByteBuffer mBufferData;

	private IFrameParser mIFrameParser;

	private String path;

	private int mRotation;

	private int mVideoWidth;

	private int mVideoHeight;

	private int mFrameNum;

	private int mWidthOut;

	private int mHeightOut;

	/**
	 * Multiplies the engine frame index when fetching a matrix, so with a ratio of 2 the tenth
	 * decoded frame reads the matrix at index 20; forced to at least 1.
	 */
	private int mSemiVideoDropRatio = 1;
	
	/**
	 * mRotationMatrix is fixed at setup; mParse is filled by the engine on the render thread and
	 * read by the GL draw callback, both under mEngineSync.
	 */
	float[] mRotationMatrix;
	
	float[] mParse;
	
	/**
	 * Output crop size as a percentage of the source size; the draw callback scales by its
	 * inverse, and restartMorphoEngine derives it from the engine when it is not positive.
	 */
	float mRatio = 80.0f;

	boolean mStab = true;

	/**
	 * Set once the GL surface exists and the decoder is started; the render thread and the seek
	 * path poll it before touching the codec.
	 */
	boolean mSurfaceCreateOver = false;
	
	Object mEngineSync = new Object();
	
	private ParcelFileDescriptor pfd = null;

	/**
	 * Parses the I-frame index at construction, so getDuration answers before initRender; the
	 * render thread is created but left in the NEW state.
	 */
	public HyperlapsePlaybackRender(Context context ,HyperlapsePlayer HLRSurfaceView, String path, int rot) {
        Log.d(TAG, "path: " + path);
		mIFrameParser = new IFrameParser(path, context);
		mIFrameParser.parse();

		mGLSurfaceView = HLRSurfaceView;
		mContext = context;
		mEngineSync = new Object();

		this.path = path;
		mRotation = rot;
		mRenderThread = new RenderThread();
	}

	/**
	 * Each step's result goes through setStatus into mRet; on success mRet ends as STATE_READY,
	 * which startRendering requires.
	 */
	public HyperlapseEnum initRender() {
		Log.d(TAG, "initRender+++++");
		this.setStatus(HyperlapseEnum.STATE_INIT);
		this.setStatus(initializeDecoder());
		if (mRet == HyperlapseEnum.STATE_ERROR) {
			return mRet;
		}
		// Even when the metadata or engine step fails, the surface view is still set up so the GL
		// view starts, but STATE_ERROR is returned.
		if (getMotionData() == HyperlapseEnum.STATE_ERROR){
			this.initSurfaceView();
			return HyperlapseEnum.STATE_ERROR;
		}
		this.setStatus(this.initEngine());
		if (mRet == HyperlapseEnum.STATE_ERROR) {
			this.initSurfaceView();
			return mRet;
		}
		this.setStatus(this.initSurfaceView());
		this.setStatus(HyperlapseEnum.STATE_READY);
		Log.d(TAG, "initRender-----");
		return mRet;
	}

	/**
	 * Builds a rotation of mRotation degrees about the negative Z axis and registers the draw and
	 * surface-created callbacks before starting the view.
	 */
	private HyperlapseEnum initSurfaceView() {
		Log.d(TAG, "mGLSurfaceView: " + mGLSurfaceView);
		mParse = new float[16];
		mRotationMatrix = new float[16];
		Matrix.setRotateM(mRotationMatrix, 0, mRotation, 0, 0, -1.0f);

		mGLSurfaceView.setOnDrawFramePreCallback(new GLSurfaceViewRenderer.OnDrawFramePreCallback() {

			@Override
			public void onDrawFrame(GL10 gl) {
				synchronized (mEngineSync) {
					if (mGLSurfaceView == null) {
						return;
					}
					// With stabilization off the engine matrix is replaced by identity, leaving
					// only the rotation.
					if (!mStab) {
						Matrix.setIdentityM(mParse, 0);
					}
					final float[] mw = new float[16];
					Matrix.multiplyMM(mw, 0, mRotationMatrix, 0, mParse, 0);
					mGLSurfaceView.setTransform(mw);
					// Scales both axes by 100/mRatio, so the default 80 gives 1.25.
					mGLSurfaceView.setExpansionRatio(100.0f / mRatio, 100.0f / mRatio);
				}
			}
		});

		mGLSurfaceView.setOnSurfaceCreatedCallback(new GLSurfaceViewRenderer.OnSurfaceCreatedCallback() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				startDecoder();
				Matrix.setIdentityM(mParse, 0);
				mSurfaceCreateOver = true;
			}
		});

		mGLSurfaceView.start();
		mGLSurfaceView.onResume();
		return HyperlapseEnum.STATE_INIT;
	}

	/**
	 * Finishes the engine and reinitializes it from the stored motion buffer, then reads back the
	 * actual cropping size. A positive mRatio asks for a crop rounded down to even sizes, for
	 * example ratio 75 on a width of 1362 gives 1021, then 1020; a non-positive ratio passes -1 so
	 * the engine chooses. Returns false on a null engine or any exception.
	 */
	private boolean restartMorphoEngine() {
		try {
			if (mEngine == null) {
				Log.d(TAG, "restartMorphoEngine->MorphoEngine null");
				return false;
			}
			mEngine.finish();
			Pair<Integer, Integer> decoderRes = MorphoUtil.getMediaDecoderResolution(
					mVideoWidth, mVideoHeight, 17);
			int encodeWidth = decoderRes.first.intValue();
			int encodeHeight = decoderRes.second.intValue();
			if (mRatio > 0.0f) {
				mWidthOut = ((int) (mRatio * mVideoWidth / 100.0f)) & (~1);
				mHeightOut = ((int) (mRatio * mVideoHeight / 100.0f)) & (~1);
				Log.d(TAG, "mEngine.initialize mWidthOut:" + mWidthOut + " mHeightOut:" + mHeightOut);
				mEngine.initializeEx(mBufferData, mVideoWidth, mVideoHeight, mWidthOut, mHeightOut, encodeWidth, encodeHeight, 17, 1);
			} else {
				mEngine.initializeEx(mBufferData, mVideoWidth, mVideoHeight, -1, -1, encodeWidth, encodeHeight, 17, 1);
			}
			mEngine.setFixLevel(4);
			mEngine.start();

			int[] wh = new int[2];
			mEngine.getCroppingSize(wh);
			mWidthOut = wh[0];
			mHeightOut = wh[1];
			// Derives the percentage from the engine's crop with integer division, for example a
			// 1536x864 crop of 1920x1080 gives min(80, 80) = 80.
			if (mRatio <= 0.0f) {
				mRatio = Math.min(mWidthOut * 100 / mVideoWidth, mHeightOut * 100 / mVideoHeight);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Reads an integer drop ratio and the first indexed motion-data byte array from the file's
	 * metadata, copying the bytes into a direct buffer that the engine later reads.
	 */
	private HyperlapseEnum getMotionData() {
		Log.d(TAG, "getMotionData+++++");
		try {
			HtcZoeExtractor extractor = new HtcZoeExtractor();
			// When the file is not on external storage and the SDK is above 26, the view's file
			// descriptor is used instead of the path; the same rule is repeated for the media
			// extractor.
			if (!mGLSurfaceView.isInExtStorage() && Build.VERSION.SDK_INT > 26) {
				extractor.setDataSource(mGLSurfaceView.getPfd().getFileDescriptor());
			} else {
				extractor.setDataSource(Uri.parse(path).getPath());
			}

			mSemiVideoDropRatio = extractor.extractHtcMetadataAsInt("FDRT");
			Log.d(TAG, "mSemiVideoDropRatio: " + mSemiVideoDropRatio);
			if (mSemiVideoDropRatio <= 0) {
				mSemiVideoDropRatio = 1;
			}

			byte[] ba1 = extractor.extractHtcDataByIndexAsByteArray("SVMD", 0);
			mBufferData = ByteBuffer.allocateDirect(ba1.length);
			mBufferData.put(ba1);
			// Rewound so the engine reads the blob from position zero rather than from its end
			// after put.
			mBufferData.rewind();
			Log.d(TAG, "mBufferData: " + mBufferData);

			extractor.release();
			Log.d(TAG, "getMotionData-----");
			return HyperlapseEnum.STATE_INIT;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getMotionData Error");
			return HyperlapseEnum.STATE_ERROR;
		}
	}
	
	/**
	 * Creates the engine with -1 output sizes, letting it choose, only to learn the frame count;
	 * restartMorphoEngine later reinitializes it with the real crop.
	 */
	private HyperlapseEnum initEngine(){
		Log.d(TAG, "initEngine+++++");
		Pair<Integer, Integer> decoderRes = MorphoUtil.getMediaDecoderResolution(mVideoWidth, mVideoHeight, 17);
		int encodeWidth = decoderRes.first.intValue();
		int encodeHeight = decoderRes.second.intValue();
		try {
			mEngine = new Engine2(mContext);
			mEngine.initializeEx(mBufferData, mVideoWidth, mVideoHeight, -1, -1, encodeWidth, encodeHeight, 17, 1);
			mFrameNum = mEngine.getFrameNum();
			Log.d(TAG, "mFrameNum: " + mFrameNum);
		}catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG, "initEngine Error");
			return HyperlapseEnum.STATE_ERROR;
		}
		Log.d(TAG, "initEngine-----");
		return HyperlapseEnum.STATE_INIT;
	}
	
	/**
	 * Opens a fresh extractor and selects the first video/avc track, storing its format and size
	 * for startDecoder and the engine.
	 */
	private HyperlapseEnum initializeDecoder(){
		Log.d(TAG, "initializeDecoder+++++");
		// A started Thread cannot be started again, so a used render thread is told to end and
		// replaced with a new one.
		if (mRenderThread.getState() != Thread.State.NEW){
			mRenderThread.terminateRender();
			mRenderThread = new RenderThread();
		}

		int TrackCount;
		mExtractor = new MediaExtractor();
		try {
			if(!mGLSurfaceView.isInExtStorage() && Build.VERSION.SDK_INT > 26) {
				mExtractor.setDataSource(mGLSurfaceView.getPfd().getFileDescriptor());
			}else {
				mExtractor.setDataSource(mContext, Uri.parse(path), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return HyperlapseEnum.STATE_ERROR;
		}
		TrackCount = mExtractor.getTrackCount();

		for(int i=0; i< TrackCount;i++){
			mFormat = mExtractor.getTrackFormat(i);
			String mimeCheck = mFormat.getString(MediaFormat.KEY_MIME);
			if(mimeCheck.equals("video/avc")){
				mVideoWidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
				mVideoHeight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
				mExtractor.selectTrack(i);
				break;
			}
		}
		mInfo = new MediaCodec.BufferInfo();

		Log.d(TAG, "initializeDecoder-> mWidth: " + mVideoWidth + ", mHeight: " + mVideoHeight);		
		Log.d(TAG, "initializeDecoder-----");
		return HyperlapseEnum.STATE_INIT;
	}

	/**
	 * Configures the decoder to output straight to the view's input surface, so frames are drawn
	 * by releasing output buffers with render set to true; caches the legacy input buffer array
	 * used by readSampleData.
	 */
	final synchronized boolean startDecoder(){
		Log.d(TAG, "startDecoder+++++");
		try {
			mCodec = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCodec.configure(mFormat, mGLSurfaceView.getInputSurface(), null, 0);
		mCodec.start();
		mInputBuffers = mCodec.getInputBuffers();
		Log.d(TAG, "startDecoder-----");
		return true;
	}

	/**
	 * Polls every 100 ms with no timeout, so it blocks until the surface-created callback has run.
	 */
	private void waitSurfaceCreateOver() {
		while (!mSurfaceCreateOver) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void pause() {
		mRenderThread.pauseRender();
	}

	public void resume() {
		mRenderThread.resumeRender();
	}

	/**
	 * Releases the decoder and extractor without ending the thread; restartCodec rebuilds them.
	 */
	public void releaseCodec() {
		Log.d(TAG, "+++ releaseCodec()");
		// Raised first so a seek loop already running on the render thread stops retrying before
		// the codec is released under it.
		mRenderThread.CodecReleasePause();
		pause();

		if (mExtractor != null) {
			mExtractor.release();
			Log.d(TAG, "releaseCodec()->Extractor Released");
			mExtractor = null;
		}

		if (mCodec != null) {
			mCodec.release();
			Log.d(TAG, "releaseCodec()->Codec Released");
			mCodec = null;
		}

		if (mRenderThread != null) {
			mRenderThread.clearQueue();
		}
		Log.d(TAG, "--- releaseCodec()");
	}

	/**
	 * Does nothing until the surface exists, since startDecoder needs its input surface; rebuilds
	 * only the pieces that releaseCodec set to null.
	 */
	public void restartCodec() {
		if (mSurfaceCreateOver) {
			if (mExtractor == null) {
				int TrackCount;
				mExtractor = new MediaExtractor();
				try {
					if(!mGLSurfaceView.isInExtStorage() && Build.VERSION.SDK_INT > 26) {
						mExtractor.setDataSource(mGLSurfaceView.getPfd().getFileDescriptor());
					}else {
						mExtractor.setDataSource(mContext, Uri.parse(path), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.setStatus(HyperlapseEnum.STATE_ERROR);
					return;
				}
				TrackCount = mExtractor.getTrackCount();

				for(int i=0; i< TrackCount;i++){
					mFormat = mExtractor.getTrackFormat(i);
					String mimeCheck = mFormat.getString(MediaFormat.KEY_MIME);
					if(mimeCheck.equals("video/avc")){
						mVideoWidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
						mVideoHeight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
						mExtractor.selectTrack(i);
						break;
					}
				}
				mInfo = new MediaCodec.BufferInfo();

				Log.d(TAG, "restartCodec-> mWidth: " + mVideoWidth + ", mHeight: " + mVideoHeight);
				Log.d(TAG, "restartCodec-----");
			}
			if (mCodec == null) {
				startDecoder();
			}
		}
	}

	/**
	 * Asks the loop to end, waits up to 3000 ms in 10 ms steps for the thread to finish, then
	 * releases the extractor and codec and finishes the engine.
	 */
	public void stop() {
	    mRenderThread.terminateRender();

		long checkTime = System.currentTimeMillis();
		while (mRenderThread.getState() != Thread.State.TERMINATED) {
			try {
				Log.d(TAG, "wait renderThread terminate");
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (System.currentTimeMillis() - checkTime > 3000) {
				mRenderThread.interrupted();
				break;
			}
		}
		if (mExtractor != null) {
			Log.d(TAG, "+stop()->Extractor Released");
			mExtractor.release();
			Log.d(TAG, "-stop()->Extractor Released");
		}
		if (mCodec != null) {
			Log.d(TAG, "+stop()->Codec Released");
			mCodec.release();
			Log.d(TAG, "-stop()->Codec Released");
		}
		if (mEngine != null) {
			Log.d(TAG, "+stop()->Engine Released");
			mEngine.finish();
			Log.d(TAG, "-stop()->Engine Released");
		}
		mExtractor = null;
		mCodec = null;
		mRenderThread = null;
		mGLSurfaceView = null;
	}
	
	public void setStartPoint(long point) {
		if (mRenderThread == null)
			return;
	}

	public void setEndPoint(long point) {
		if (mRenderThread == null)
			return;
		
	}
	
	public int getFPS(){
		return mRenderThread.getFPS();
	}
	
	/**
	 * Starts the thread on the first call and resumes it on later calls; refused while mRet is
	 * STATE_INIT or STATE_ERROR, which covers a failed or unfinished initRender.
	 */
	public void startRendering() {
		Log.d(TAG, "startRendering+++++");
		if (mRenderThread != null) {
			if ( (mRet != HyperlapseEnum.STATE_INIT) && (mRet != HyperlapseEnum.STATE_ERROR) ) {
				if (mRenderThread.getState() != Thread.State.NEW){
					mRenderThread.resumeRender();
				} else {
					mRenderThread.initStatus();
					mRenderThread.start();
					this.setStatus(HyperlapseEnum.STATE_RUNNING);
					Log.d(TAG, "startRendering-----");
				}
			} else {
				Log.i(TAG, "HyperlapseRender is not Ready");
			}
		} 
		
	}

	public void setSpeedRecorder(ISpeedRecorder recorder){
		mRenderThread.setSpeedRecorder(recorder);
	}

	public void setStability(boolean isStab) {
		mStab = isStab;
	}
	public boolean isStabilized() {
		return mStab;
	}
	
	public boolean isPause(){
		return mRenderThread.isPause();
	}
	
	/**
	 * Returns -1 once the extractor is released, otherwise the extractor time of the frame being
	 * shown.
	 */
	public long getCurrentPostion() {
		return (mExtractor != null) ? (mRenderThread.getCurrentPostion()) : -1;
	}
	
	public long getDuration() {
		return (mIFrameParser != null) ? (mIFrameParser.getDuration()) : -1;
	}
	
	public void seekTo(long seek_point) {
		mRenderThread.renderThreadSeekTo(seek_point);
	}
	
	/**
	 * Returns true only when both codec and thread exist and the flush succeeds; resumeRender
	 * stops on false.
	 */
	private boolean clearBuffer(){
		boolean ret = false;
		Log.d(TAG, "clearBuffer->Codec Flush");
		try{
			if(mCodec == null) {
				Log.d(TAG, "clearBuffer->Codec Null");
			}
			else if(mRenderThread == null){
				Log.d(TAG, "clearBuffer->Codec Null");
			}
			else {
				while (mRenderThread.isSeeking()) {};
				// Runs after any pending seek on the render thread has finished; flushing drops
				// queued samples, so the frame-record queue is cleared too, keeping it aligned
				// with the flagged frames.
				mCodec.flush();
				mRenderThread.clearQueue();
				ret = true;
			}
		}catch(Exception e) {
			Log.d(TAG, "clearBuffer Error");
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}
		
	//--------------------------------------------------
	//Listener & Callback
	//--------------------------------------------------

	public void setOnErrorListener(OnErrorListener listener){
		mOnErrorListener = listener;		
	}

	//--------------------------------------------------
	//Status Enum
	//--------------------------------------------------
	private void setStatus(HyperlapseEnum Ret){
		Log.d(TAG, "setStatus :" + Ret);
		mRet = Ret;		
	}

	//--------------------------------------------------
	//Thread
	//--------------------------------------------------
	private class RenderThread extends Thread {

		/**
		 * rEnd ends the loop; rPause is the requested pause and rIsPause the loop's
		 * acknowledgement, which pauseRender waits for.
		 */
		private boolean rEnd = false;
		
		private boolean rPause = true;

		/**
		 * Makes a seek loop give up waiting for a decoded frame while the codec is being released;
		 * cleared when the loop next pauses.
		 */
		private boolean rCodecReleasePause = false;

		private boolean rIsPause = false;
		
		/**
		 * Starts true, so the first loop pass seeks to rSeekTimeStamp 0 and shows a frame before
		 * playback.
		 */
		private boolean rIsSeek = true;

		private boolean rIsSpeedRecordChange = false;
		
		private long rSeekTimeStamp = 0;
		
		private int rFPS = 0;
				
		private ISpeedRecorder rSpeedRecorder;
		
		private HyperlapseRenderSpeedRecorder rHylapseRenderSpeedRecorder;  
		
		private RenderAlgorithm rRenderAlgorithm;
		
		/**
		 * Waits for the surface and decoder, reinitializes the engine with the crop size, and runs
		 * the loop only if the codec check passes.
		 */
		public void run() {
			waitSurfaceCreateOver();
			restartMorphoEngine();
			if(isHWCodecAvailable()) {
				renderProcess();
			}
		}

		/**
		 * A software decoder is released and reported only when a listener is set; without a
		 * listener playback continues on it.
		 */
		private boolean isHWCodecAvailable()
		{
			Log.d(TAG, "HWCodec: " + MediaCodecUtil.isHWCodec(mCodec.getCodecInfo()) + "mOnErrorListener: " + mOnErrorListener);
			if(!MediaCodecUtil.isHWCodec(mCodec.getCodecInfo()) && mOnErrorListener != null) {
				mOnErrorListener.onError(ErrorCode.HW_CODEC_NOT_AVAILABLE);
				mCodec.release();
				mCodec = null;
				return false;
			}
			return true;
		}
		
		/**
		 * Called just before start so the first loop pass sees playback as unpaused.
		 */
		public void initStatus() {
			rHylapseRenderSpeedRecorder = new HyperlapseRenderSpeedRecorder();
			rPause = false;	
		}
		
		public boolean isSeeking(){
			return rIsSeek;
		}

		public void CodecReleasePause() {
			rCodecReleasePause = true;
		}
		
		/**
		 * Each pass applies a pending speed-recorder change, sets the speed for the current
		 * extractor time, then either performs a pending seek, idles 10 ms while paused, or queues
		 * one sample and drains one output under mRenderLock.
		 */
		private void renderProcess() {
			Log.d(TAG, "+++renderProcess()");
			rRenderAlgorithm = new RenderAlgorithm();
			while (interrupted() || !rEnd) {
				if (rIsSpeedRecordChange) {
					updateSpeedRecorder();		
					rIsSpeedRecordChange = false;
				}
				if (rHylapseRenderSpeedRecorder != null) {
					// The recorder's speed at the current extractor time is halved, so a value of
					// 4 becomes speed 2 here.
					int nSpeed = rHylapseRenderSpeedRecorder.getSpeed(rRenderAlgorithm.getCurrentExtractorTime())/2;
					rRenderAlgorithm.setSpeed_A(nSpeed);
				}
				if(rIsSeek){
					Log.d(TAG, "rIsSeek: " + rIsSeek);		
					rIsPause = false;
					rRenderAlgorithm.renderAlgorithmSeekTo(rSeekTimeStamp);
					rIsSeek = false;
				}else if(rPause) {
					rIsPause = true;
					rCodecReleasePause = false;
					threadSleep(10);
				}else {
					rIsPause = false;
					rRenderAlgorithm.countFPS();
					synchronized (mRenderLock) {
						rRenderAlgorithm.queueInputBuffer();
						rRenderAlgorithm.dequeueOutputBuffer();
					}
				}
			}
			Log.d(TAG, "--- renderProcess()");
		}
		
		//--------------------------------------------------
		//Thread API
		//--------------------------------------------------
		
		public void renderThreadSeekTo(long timestamp) {
			Log.d(TAG, "renderThreadSeekTo->rIsSeek: " + rIsSeek);
			rIsSeek = true;
			rSeekTimeStamp = timestamp;
		}
		
		public void clearQueue(){
			if (rRenderAlgorithm != null)
				rRenderAlgorithm.clearQueue();
		}
				
		public long getCurrentPostion() {
			return (rRenderAlgorithm == null) ? -1 : (rRenderAlgorithm.getCurrentPostion());
		}
		
		public boolean isPause(){
			return rPause;
		}
		
		/**
		 * Blocks the caller until the loop acknowledges the pause or 1000 ms pass, then records
		 * STATE_PAUSE.
		 */
		public void pauseRender() {
			Log.d(TAG, "+++ pauseRender()");
			rPause = true;
			waitRenderThreadPaused();
			setStatus(HyperlapseEnum.STATE_PAUSE);
			Log.d(TAG, "--- pauseRender()");
		}
		
		private void waitRenderThreadPaused() {
			Log.d(TAG, "+++ waitRenderThreadPaused()");
			long checkTime = System.currentTimeMillis();
			while (!rIsPause) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (System.currentTimeMillis() - checkTime > 1000) {
					Log.i(TAG, "+++ waitRenderThreadPaused()->TimeOut");
					break;
				}
			} 
			Log.d(TAG, "--- waitRenderThreadPaused()");
		}
		
		/**
		 * Only acts from STATE_PAUSE with a codec present. It flushes the codec, restarts the
		 * engine and realigns indices to the nearest sync frame before unpausing, so decoding
		 * restarts from a frame that can be decoded alone.
		 */
		public void resumeRender(){
			Log.d(TAG, "+++ resumeRender()");
			try {
				if(mRet != HyperlapseEnum.STATE_PAUSE) {
					return;
				}
				else if(mCodec == null) {
					Log.d(TAG, "resumeRender->Codec null");
					return;
				}
				else if(mRenderThread == null) {
					Log.d(TAG, "resumeRender->RenderThread null");
					return;
				}
				else if (!clearBuffer()) {
					return;
				}
				else if (!restartMorphoEngine()) {
					return;
				}

				mRenderThread.seekToClosetIFrame();
				rPause = false;
				setStatus(HyperlapseEnum.STATE_RUNNING);
			} catch (Exception e) {
				Log.e(TAG, "resumeRender Error");
				Log.e(TAG, e.getMessage());
				return;
			}
			Log.d(TAG, "--- resumeRender()");
		}
		
		
		public void terminateRender(){
			rEnd = true;
			setStatus(HyperlapseEnum.STATE_OVER);
		}
 	
		public int getFPS(){
			return rFPS;
		}
		
		/**
		 * Moves the extractor to a sync frame near its current time and sets the display and input
		 * indices to that frame's index from the parser.
		 */
		public void seekToClosetIFrame() {
			mExtractor.seekTo(mExtractor.getSampleTime(),
					MediaExtractor.SEEK_TO_CLOSEST_SYNC);

			long sampleTime = mExtractor.getSampleTime();
			long sampleIndex = mIFrameParser.getIFrameIndex(sampleTime);
			rRenderAlgorithm.setDisplayIndex(sampleIndex);
			rRenderAlgorithm.setInputIndex(sampleIndex);
		}

		/**
		 * Copies the multipliers of the first three records into speed slots 0 to 2, and uses
		 * record 0's end and record 2's start as boundaries; the list must hold at least three
		 * records.
		 */
		private void updateSpeedRecorder(){
			if (rHylapseRenderSpeedRecorder == null){
				Log.d(TAG, "updateSpeedRecorder->rHylapseRenderSpeedRecorder: " + rHylapseRenderSpeedRecorder);
			}else if (rSpeedRecorder == null){
				Log.d(TAG, "updateSpeedRecorder->rSpeedRecorder: " + rSpeedRecorder);
			}else {
				synchronized (mRenderLock) {
					rHylapseRenderSpeedRecorder.setSpeed(0, (int) rSpeedRecorder.getRecordList().get(0).getVideoSpeed().getSpeedMultiplier());
					rHylapseRenderSpeedRecorder.setSpeed(1, (int) rSpeedRecorder.getRecordList().get(1).getVideoSpeed().getSpeedMultiplier());
					rHylapseRenderSpeedRecorder.setSpeed(2, (int) rSpeedRecorder.getRecordList().get(2).getVideoSpeed().getSpeedMultiplier());
					rHylapseRenderSpeedRecorder.setTorchTimestamp(rSpeedRecorder.getRecordList().get(0).getEndTime(),rSpeedRecorder.getRecordList().get(2).getStartTime());
				}
			}
		}

		/**
		 * Only stores the recorder and raises a flag; the copy happens on the render thread at the
		 * start of its next pass.
		 */
		public void setSpeedRecorder(ISpeedRecorder rSpeedRecorder) {
			synchronized (mRenderLock) {
				this.rSpeedRecorder = rSpeedRecorder;
				rIsSpeedRecordChange = true;
			}
		}

		/**
		 * Drives decoding for the loop. queueInputBuffer chooses which samples to feed and tags
		 * each sample's timestamp, and dequeueOutputBuffer reads the tags back to restart, update
		 * pacing or render.
		 */
		private class RenderAlgorithm{

			/**
			 * One record per input sample meant for display: input index, extractor time and
			 * speed, polled in the same order when that frame comes out.
			 */
			protected Queue<Long[]> iQueueInformation = new LinkedList<Long[]>();
			
			protected IFrameParser.IFrameEntry<Long, Long> iEntry;
			
			protected boolean iRestart = false;

			protected boolean iRenderOutputBuffer = false;

			protected boolean iPollQueue = false;
			
			protected boolean iRenderInputBuffer = true;

			protected boolean iSeeked = false;

			protected boolean iNormalIFrame = false;

			/**
			 * iEngineIndex counts decoded frames for the engine lookup; iInputIndex is the frame
			 * index of the next sample to feed; iDisplayIndex is the next frame index to show,
			 * advanced by the speed.
			 */
			protected long iEngineIndex = 0;

			protected long iInputIndex = 0;

			protected long iDisplayIndex = 0;

			/**
			 * iPresentationTime is a synthetic clock that grows by 33000 per queued sample; the
			 * extractor's own times go into the records instead.
			 */
			protected long iPresentationTime = 0;

			protected long iCurrentSampleTime = 0;
			
			protected long iCurrentExtractorTime = 0;

			protected long iPrePresentationTime_Output = 0;
			
			protected long iPreRenderTime_Output = 0;
			
			protected long iCurrentTime_Output = 0;
			
			protected long iFrameRemainTime = 0;

			protected int iSampleSize;

			protected int iInputBufferIndex = -1;

			protected int iOutputBufferIndex = -1;

			protected int iCountFrame;
			
			protected int iSpeed_A;
			
			protected int iSpeed_Output;

			protected long iFpsStartTime = System.currentTimeMillis();
			
			public RenderAlgorithm() {
				iSpeed_A = 1;
			}
			
			/**
			 * Repeatedly feeds the sync sample at the timestamp until a positive output index
			 * comes back, then resyncs the indices and clears both queue and codec; returns early
			 * on -301 or when the thread is ending.
			 */
			public void renderAlgorithmSeekTo(long timeStamp) {
				Log.d(TAG, "renderAlgorithmSeekTo->timeStamp :" + timeStamp);
				if(mCodec == null){
					Log.d(TAG, "renderAlgorithmSeekTo->Codec is null");
				}else if(mExtractor != null){
					waitSurfaceCreateOver();
					while (true) {
						int nIndex = displaySeekResult(timeStamp);
						if (nIndex > 0) {
							break;
						}else if (nIndex == -301 || rEnd) {
							return;
						}
						if (rCodecReleasePause) {
							break;
						}
					}
					syncState();
					clearQueue();
					mCodec.flush();
				}else{
					Log.d(TAG, "renderAlgorithmSeekTo->Extractor is null");
				}

			}
			
			/**
			 * Takes the time and frame index from the extractor's current sample, so all three
			 * indices restart at the sync frame the seek landed on.
			 */
			private void syncState() {
				long timestamp = mExtractor.getSampleTime();
				long index = mIFrameParser.getIFrameIndex(timestamp);
				setCurrentTime(timestamp);
				setInputIndex(index);
				setDisplayIndex(index);
				setEngineIndex(index);
			}

			/**
			 * Does nothing when no input buffer frees up within 1000 microseconds. Past the end or
			 * on a negative sample time it wraps to the start and forces this sample to render,
			 * otherwise it stamps the sample with the next synthetic time.
			 */
			public void queueInputBuffer() {
				iInputBufferIndex = getAvailableInputBuffer();
				iCurrentExtractorTime = mExtractor.getSampleTime();
				if (checkAvailableInputBuffer(iInputBufferIndex)) {
					if (shouldRestart(iCurrentExtractorTime)) {
						seekToStartPoint();
						iRenderInputBuffer = true;
					} else {
						updateSampleTime();
					}

					readSampleData();
					setInformationToTimestamp();
					queueEngineInformation();
					queueInputeBuffer();
					updateNextDisplayIndex();
					adjustEngineIndex(iRenderInputBuffer);
					checkRenderCondition();
				}
			}

			/**
			 * Renders the next sample when input has caught up to the display index, or right
			 * after a seek when display is exactly one ahead and the seek came from a sync frame
			 * whose index is a multiple of 4.
			 */
			protected void checkRenderCondition() {
				if (iInputIndex >= iDisplayIndex) {
					iRenderInputBuffer = true;
				} else if ( iSeeked && (iDisplayIndex - iInputIndex == 1) && iNormalIFrame) {
					iRenderInputBuffer = true;
				} else {
					iRenderInputBuffer = false;
				}

				iSeeked = false;
			}

			/**
			 * Polls the record before handling a restart, so on a looped frame resetStatus still
			 * leaves iEngineIndex at zero.
			 */
			public void dequeueOutputBuffer() {
				iOutputBufferIndex = getAvailableOutputBuffer();
				if (checkAvailableOutputBuffer()) {
					checkActions();
					if (iPollQueue) {
						syncEngineInformationFromQueue();
						iPollQueue = false;
					}
					if (iRestart) {
						resetStatus();
						iRestart = false;
						if(mGLSurfaceView != null)
							mGLSurfaceView.notifyComplete();
					}
					if (iRenderOutputBuffer) {
						renderOutputBuffer();
						iRenderOutputBuffer = false;
					} else {
						skipOutputBuffer();
					}
				}
			}

			public void setSpeed_A(int Speed){
				iSpeed_A = Speed;
			}
			
			/**
			 * Once more than 1000 ms have passed since the last reset, publishes the number of
			 * frames rendered in that window as rFPS.
			 */
			public void countFPS(){
				if(System.currentTimeMillis() - iFpsStartTime > 1000){
					iFpsStartTime = System.currentTimeMillis();
					rFPS = iCountFrame;
					iCountFrame = 0;
				}
			}

			protected void queueEngineInformation() {
				if (iRenderInputBuffer) {
					Long[] info = {iInputIndex, iCurrentExtractorTime, (long)iSpeed_A};
					iQueueInformation.offer(info);
				}
			}

			protected void queueInputeBuffer() {
				mCodec.queueInputBuffer(iInputBufferIndex, 0, iSampleSize,
						iCurrentSampleTime, 0);
			}
			
			/**
			 * Bits 2 and 4 ask the output side to poll a frame record and to display the frame;
			 * they survive because updateSampleTime clears the low six bits, for example 66000
			 * becomes 65984, then 65990.
			 */
			protected void setInformationToTimestamp() {
				if (iRenderInputBuffer) {
					iCurrentSampleTime |= 2;
					iCurrentSampleTime |= 4;
				}
			}

			/**
			 * A decoded frame is still counted for the engine even when it is not shown, keeping
			 * the matrix index in step with decoding.
			 */
			protected void skipOutputBuffer() {
				mCodec.releaseOutputBuffer(iOutputBufferIndex, false);
				iEngineIndex++;
			}
			
			/**
			 * Waits in 1 ms steps until iFrameRemainTime ms have passed since the last render,
			 * leaving early on pause, then fetches this frame's matrix and draws it.
			 */
			protected void renderOutputBuffer(){
				while (true) {
					if (System.currentTimeMillis() - iPreRenderTime_Output > iFrameRemainTime) {
						iPrePresentationTime_Output = iCurrentTime_Output;
						iPreRenderTime_Output = System.currentTimeMillis();
						break;
					}

					try {
						Thread.sleep(1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (rPause) {
						Log.d(TAG, "PreRenderTime_Output: " + iPreRenderTime_Output + ", FrameRemainTime: " + iFrameRemainTime);
						Log.d(TAG, "renderOutputBuffer(): Pause break");
						break;
					}
				}

				mEngine.getMatrixEx(mParse, (int)iEngineIndex * mSemiVideoDropRatio);
				iCountFrame++;

				mCodec.releaseOutputBuffer(iOutputBufferIndex, true);
			}

			/**
			 * Under mEngineSync so the draw callback never reads mParse while the engine is being
			 * rebuilt at the loop point.
			 */
			protected void resetStatus() {
		        synchronized(mEngineSync) {
		            iEngineIndex = 0;
		            restartMorphoEngine();
				}
			}

			protected void syncEngineInformationFromQueue() {
				try {
					Long[] info = iQueueInformation.poll();
					iEngineIndex = info[0];
					iCurrentTime_Output = info[1];
					iSpeed_Output = info[2].intValue();
					// Spacing between shown frames in ms: the extractor time gap divided by speed
					// times 2000, for example 132000 at speed 2 gives 33.
					iFrameRemainTime = (iCurrentTime_Output - iPrePresentationTime_Output) / (iSpeed_Output * 1000L * 2L);
				} catch (Exception e) {
					Log.e(TAG,e.getMessage());
				}
			}

			protected int getAvailableOutputBuffer() {
				return mCodec.dequeueOutputBuffer(mInfo, 1000);
			}

			protected int getAvailableInputBuffer() {
				return mCodec.dequeueInputBuffer(1000);
			}
						
			protected boolean checkAvailableOutputBuffer() {
				return (iOutputBufferIndex >= 0);
			}

			protected boolean checkAvailableInputBuffer(int bufferIndex) {
				return (bufferIndex >= 0);
			}

			/**
			 * getSampleTime reports a negative time when no sample is left, so running off the end
			 * also counts as a restart.
			 */
			protected boolean shouldRestart(long presentationTime) {
				return presentationTime < 0
						|| presentationTime >= getDuration();
			}

			protected void seekToStartPoint() {
				while (true) {
					mExtractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
					if (mExtractor.getSampleTime() >= 0) {
						break;
					}
				}
				iCurrentSampleTime = iPresentationTime;
				iDisplayIndex = mIFrameParser.getIFrameIndex(mExtractor
						.getSampleTime());
				iInputIndex = iDisplayIndex;
				// Clears the low six bits and sets bit 1, so the output side resets the engine and
				// notifies completion when this first looped frame emerges.
				iCurrentSampleTime = (iCurrentSampleTime & ~63L) | 1L;
				iPresentationTime += 33000;
			}

			/**
			 * Low six bits are cleared to leave room for the action flags.
			 */
			protected void updateSampleTime() {
				iCurrentSampleTime = iPresentationTime;
				iCurrentSampleTime &= ~63L;
				iPresentationTime += 33000;
			}

			protected void readSampleData() {
				mInputBuffers[iInputBufferIndex].rewind();
				iSampleSize = mExtractor.readSampleData(
						mInputBuffers[iInputBufferIndex], 0);
			}

			protected void updateNextDisplayIndex() {
				if (iRenderInputBuffer)
					iDisplayIndex += iSpeed_A;
			}

			/**
			 * At speed 1 every sample is fed. At speed 2 the extractor jumps past the current
			 * sample to the next sync frame each time the input index is 2 modulo 4. At higher
			 * speeds it seeks from the sync frame before the display index. When the sample is not
			 * for display it simply advances one.
			 */
			protected void adjustEngineIndex(boolean IfDecoderInputBuffer) {
				if (IfDecoderInputBuffer) {
					switch (iSpeed_A) {
						case 1:
							mExtractor.advance();
							iInputIndex++;
							break;
						case 2: {
							if (iInputIndex % 4 == 2) {
								long sampleTime = mExtractor.getSampleTime();
								mExtractor.seekTo(sampleTime + 3300, MediaExtractor.SEEK_TO_NEXT_SYNC);
								iInputIndex = mIFrameParser.getIFrameIndex(mExtractor.getSampleTime());
							} else {
								mExtractor.advance();
								iInputIndex++;
							}
							break;
						}
						default:
							iEntry = mIFrameParser.getPrevious(iDisplayIndex);
							if (iEntry == null) {
								break;
							}

							if (iEntry.getKey() % 4 == 0) {
								iNormalIFrame = true;
							} else {
								iNormalIFrame = false;
							}

							// A sync frame three before the display index whose index is a
							// multiple of 4 is skipped by seeking 3300 past it to the next sync;
							// otherwise it seeks to that frame itself.
							if (iDisplayIndex - iEntry.getKey() == 3
									&& iNormalIFrame) {
								mExtractor.seekTo(iEntry.getValue() + 3300,
										MediaExtractor.SEEK_TO_NEXT_SYNC);
							} else {
								mExtractor.seekTo(iEntry.getValue(),
										MediaExtractor.SEEK_TO_CLOSEST_SYNC);
							}
							iSeeked = true;
							iInputIndex = mIFrameParser.getIFrameIndex(mExtractor.getSampleTime());
							break;
					}
				} else {
					mExtractor.advance();
					iInputIndex++;
				}
			}

			/**
			 * Reads back the flag bits set in queueInputBuffer; each flag is cleared by
			 * dequeueOutputBuffer after its action runs.
			 */
			protected void checkActions() {
				if ((mInfo.presentationTimeUs & 1L) != 0)
					iRestart = true;
				if ((mInfo.presentationTimeUs & 2L) != 0)
					iPollQueue = true;
				if ((mInfo.presentationTimeUs & 4L) != 0)
					iRenderOutputBuffer = true;
			}

			/**
			 * Resets the pacing base so the next frame renders without waiting.
			 */
			public void setCurrentTime(long currentTime){
				iCurrentTime_Output = currentTime;
				iPrePresentationTime_Output = currentTime;	
				iPreRenderTime_Output = System.currentTimeMillis();
			}
			
			public long getCurrentPostion(){
				return iCurrentTime_Output;
			}
			
			public void setEngineIndex(long EngineIndex){
				iEngineIndex = EngineIndex;
			}

			public void setInputIndex(long InputIndex){
				iInputIndex = InputIndex;
			}

			public void setDisplayIndex(long DisplayIndex){
				iDisplayIndex = DisplayIndex;
			}
			
			public void clearQueue(){
				iQueueInformation.clear();
			}
			
			/**
			 * Feeds one sync sample at the timestamp, waits 10 ms, and draws any frame that comes
			 * out. Returns the output index, a negative codec status when nothing is ready, or
			 * -301 when the codec or extractor is gone.
			 */
			private int displaySeekResult(long timestamp){
				if(mCodec == null){
					Log.d(TAG, "displaySeekResult->Codec is null");
				}else if(mExtractor == null){
					Log.d(TAG, "displaySeekResult->Extractor is null");
				}else {
					synchronized (mRenderLock) {
						int bufferIndex = mCodec.dequeueInputBuffer(1000);
						if (bufferIndex >= 0) {
							mInputBuffers[bufferIndex].rewind();
							mExtractor.seekTo(timestamp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
							long sampleTime = mExtractor.getSampleTime();
							int sampleSize = mExtractor.readSampleData(mInputBuffers[bufferIndex], 0);

							mCodec.queueInputBuffer(bufferIndex, 0, sampleSize, sampleTime, 0);
						}
						try {
							Thread.sleep(10);
						} catch (Exception e) {
							e.printStackTrace();
						}
						int k = mCodec.dequeueOutputBuffer(mInfo, 1000);
						if (k >= 0) {
							mCodec.releaseOutputBuffer(k, true);
						}
						return k;
					}
				}
				return -301;
			}
		
			public long getCurrentExtractorTime(){
				return iCurrentExtractorTime;
			}
		}
	}

	//--------------------------------------------------
	//Interface
	//--------------------------------------------------
	

	public interface OnErrorListener{
		/**
		 * Called from the render thread.
		 */
		void onError(ErrorCode errorCode);
	}

	//--------------------------------------------------
	//Private Method
	//--------------------------------------------------
	
	private Object mRenderLock = new Object();
	
	/**
	 * Interruption is logged and ignored, so the caller's loop keeps running.
	 */
	private void threadSleep(long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
