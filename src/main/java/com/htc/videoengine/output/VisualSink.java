/*
 * Video output node that describes an external Surface as render target. setTarget stores the
 * surface and its size and frame time, then tells the listener whether the surface itself or only
 * its format changed. push only records the last pts and counts calls, so any actual drawing onto
 * the surface happens elsewhere.
 */
package com.htc.videoengine.output;

import android.opengl.GLES20;
import android.view.Surface;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IVisualOutputNode;
import com.htc.videoengine.interfaces.OnTargetChangeListener;

public class VisualSink extends Node implements IVisualOutputNode {
	private OnTargetChangeListener mOnTargetChangeListener;
	
	private final VisualFormat mFormat = new VisualFormat();
	private Surface mSurface;
	private long mPts;
	private long mPushCount = 0L;
	

	/**
	 * No listener is set during construction, so this first setTarget fires no callback.
	 */
	public VisualSink(Surface target, int width, int height, long frameTimeUs) {
		setTarget(target, width, height, frameTimeUs);
		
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
		mSurface = null;
		mFormat.clearProperty();
		
		super.release();
	}
	
	public void setTarget(Surface target, int width, int height, long timeUS) {
		// Surfaces are compared by reference, not by content.
		boolean changed = mSurface != target ? true : false;
		
		mSurface = target;
		
		mFormat.setWidth(width);
		mFormat.setHeight(height);
		mFormat.setFrameTime(timeUS);
		mFormat.setPixelFormat(GLES20.GL_RGB);
		
		// Example: setTarget(sameSurface, 1280, 720, t) fires onSizeChange, even if the size is
		// unchanged; a different Surface object fires onTargetChange. Without a listener nothing
		// fires.
		if ( mOnTargetChangeListener != null ) {
			if ( changed == true )
				mOnTargetChangeListener.onTargetChange(this);
			else
				mOnTargetChangeListener.onSizeChange(this);
		}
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
		
	}
	
	@Override
	public void push(long pts) {
		mPts = pts;
		mPushCount++;	
	}

	@Override
	public void clear() {
		
	}

}
