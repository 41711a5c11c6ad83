/*
 * Video output node whose render target is the input Surface of one MediaEncoder track. Frames are
 * drawn into that surface by other code, and push only tells the encoder the presentation time. It
 * calls encodeSampleData with index -1 and the surface flag true. end sends a single END_OF_STREAM
 * sample the same way, and the format's width, height, frame time and GL_RGB pixel format are
 * fixed at construction.
 */
package com.htc.videoengine.output;

import android.media.MediaCodec;
import android.opengl.GLES20;
import android.view.Surface;

import com.htc.media.MediaEncoder;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IVisualOutputNode;
import com.htc.videoengine.interfaces.OnTargetChangeListener;

public class VisualEncoder extends Node implements IVisualOutputNode {
	
	private OnTargetChangeListener mOnTargetChangeListener; 
	
	private final MediaEncoder mMediaEncoder;
	private final int mTrackIndex;
	private final VisualFormat mFormat = new VisualFormat();
	private Surface mSurface;
	private boolean mEOS = false;
	private long mPts;
	private long mPushCount = 0L;
	

	public VisualEncoder(MediaEncoder encoder, int track, int width, int height, long frameTimeUs) {
		mMediaEncoder = encoder;
		mTrackIndex = track;		
		
		// setTarget runs inside the constructor, when no listener can yet be set, so construction
		// never fires onTargetChange.
		setTarget(mMediaEncoder.getInputSurface(mTrackIndex), width, height, frameTimeUs);
	}
	
	@Override
	public void setTargetChangeListener(OnTargetChangeListener listener) {
		mOnTargetChangeListener = listener;
	}
	
	@Override
	public void init() {
		
	}

	@Override
	public void release() {
		// Only the surface reference and format properties are dropped; this class does not
		// release the MediaEncoder.
		mSurface = null;
		mFormat.clearProperty();
		
		super.release();
	}
	
	/**
	 * Private and called only from the constructor, so the target never changes afterwards.
	 */
	private void setTarget(Surface target, int width, int height, long timeUS) {
		mSurface = target;
		
		mFormat.setWidth(width);
		mFormat.setHeight(height);
		mFormat.setFrameTime(timeUS);
		mFormat.setPixelFormat(GLES20.GL_RGB);
		
		if ( mOnTargetChangeListener != null )
			mOnTargetChangeListener.onTargetChange(this);
	}
	
	@Override
	public Surface getTarget() {
		return mSurface;
	}

	@Override
	public Common.NodeType getNodeType() {
		return Common.NodeType.Output;
	}

	@Override
	public Common.MediaType getMediaType() {
		return Common.MediaType.Visual;
	}

	@Override
	public VisualFormat getInputFormat() {
		return mFormat;
	}

	@Override
	public void end() {
		// mEOS makes end idempotent: only the first call sends the end-of-stream sample, and later
		// calls do nothing.
		if ( mEOS == false ) {
			mEOS = true;
			
			try {
				MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
				bi.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
				// Exceptions are printed and swallowed so end never throws; mEOS stays true so the
				// marker is not resent.
				mMediaEncoder.encodeSampleData(mTrackIndex, -1, true, bi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike end, errors here are not caught; InterruptedException from the encoder reaches the
	 * caller.
	 */
	@Override
	public void push(long pts) throws InterruptedException {
		mPts = pts;
		mPushCount++;
		
		MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
		bi.presentationTimeUs = pts;
		
		mMediaEncoder.encodeSampleData(mTrackIndex, -1, true, bi);
	}

	@Override
	public void clear() {
		
	}
}
