/*
 * Serves one still bitmap as a visual source node. prepare fits the bitmap's size within the
 * limits, builds a SurfaceTexture on the texture id from setOutputBuffer, and draws the bitmap
 * once through a Surface canvas. It then marks the node Prepared and notifies the format callback
 * and the prepared listener. updateOutputBuffer later latches that frame into the texture, pull
 * only reports readiness from the state, and seekTo completes at once. Every assignment to mState
 * happens under mLock, and release returns the node to Idle.
 */
package com.htc.videoengine.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.Common.NodeType;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode$PullState;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IVisualPullCallback;
import com.htc.videoengine.interfaces.OnSourcePreparedListener;
import com.htc.videoengine.interfaces.OnSourceSeekCompleteListener;

public class BitmapSource extends Node implements IVisualSourceNode{
    final protected Object          mLock = new Object();
    /**
     * Default is half of Long.MAX_VALUE, effectively unbounded for a still image until setDuration
     * replaces it.
     */
    protected long                  mDuration = Long.MAX_VALUE>>1;
    protected ISourceNode$State     mState = ISourceNode$State.Idle;

    public Bitmap mBitmap;
    final protected int   mMaxWidth;
    final protected int   mMaxHeight;
    /**
     * When true this node owns the bitmap and recycles it after drawing or on release; when false
     * the caller keeps it and must recycle it.
     */
    final protected boolean mAutoRecycle;

    protected SurfaceTexture mSurfaceTexture;
    final protected VisualFormat mFormat = new VisualFormat();
    protected IVisualAttachFormatCallback mAttachFormatCallback;
    public OnSourcePreparedListener mOnPreparedListener;
    protected OnSourceSeekCompleteListener mOnSeekCompleteListener;
    
    /**
     * GL texture name from setOutputBuffer; prepare builds the SurfaceTexture on it, so it must be
     * set before prepare.
     */
    protected int mTextureID;

    public BitmapSource(Bitmap bitmap, int maxWidth, int maxHeight, boolean autoRecycle) {
        mBitmap = bitmap;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mAutoRecycle = autoRecycle;
        mFormat.setTextureFormat(2);
        mFormat.setStill(true);
        
    }

    public void setOnPreparedListener(OnSourcePreparedListener onPreparedListener) {
        synchronized(mLock) {
            mOnPreparedListener = onPreparedListener;
        }
    }

    public void setOnSeekCompleteListener(OnSourceSeekCompleteListener onSeekCompleteListener) {
        synchronized(mLock) {
            mOnSeekCompleteListener = onSeekCompleteListener;
        }
    }

    public MediaType getMediaType() {
        return MediaType.Visual;
    }

    public NodeType getNodeType() {
        return NodeType.Source;
    }

    public boolean isSuspendable() {
        return false;
    }

    public ISourceNode$State getState() {
        return mState;
    }

    public void setDuration(long duration) {
        synchronized(mLock) {
            mDuration = duration;
        }
    }

    public long getDuration() {
        return mDuration;
    }
    
    public void setOutputBuffer(int id) {
        synchronized(mLock) {
            mTextureID = id;
        }
    }

    public VisualFormat getOutputFormat() {
        return mFormat;
    }

    public boolean isCriticalResource() {
        return true;
    }

    public boolean needSeek(long tick) {
        return false;
    }

    public boolean needDropFrame(long globalTick, long relativeTick) {
        return false;
    }

    public void init() {
        synchronized(mLock) {
            mState = ISourceNode$State.Initialized;
        }
    }

    /**
     * Frees the same resources as release but leaves mState unchanged.
     */
    public void releaseAsync() {
        synchronized (mLock) {
            if (mAutoRecycle && mBitmap!= null && !mBitmap.isRecycled()) {
            	mBitmap.recycle();
            }
            mBitmap = null;
            mTextureID = 0;
            
            if (mSurfaceTexture != null)
            	mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        super.release();
    }

    public void release(){
        synchronized(mLock) {
            mState = ISourceNode$State.Idle;
            if (mAutoRecycle && mBitmap!= null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
            mTextureID = 0;

            if (mSurfaceTexture != null)
                mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        super.release();
    }

    /**
     * A still frame has no position to move to, so the listener is called at once, synchronously
     * and under mLock, with the requested tick.
     */
    public void seekTo(long tick) {
        synchronized(mLock) {

            if ( null != mOnSeekCompleteListener) {
                mOnSeekCompleteListener.onSeekComplete(this, tick);
            }
        }
    }

    public void prepare(long tick) {
        synchronized(mLock) {
            // Throws NullPointerException outside the try block if mBitmap is null, as it is after
            // an auto-recycling prepare or a release.
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            // scale down to the max size, keeping the aspect ratio
            if (width > height) {
                // Only the longer side is checked, against its own limit, and a square takes the
                // height branch. Example: 4000x3000 with mMaxWidth 1920 gives height
                // 3000*1920/4000 = 1440, so 1920x1440; 3000x4000 with mMaxHeight 1080 gives width
                // 810, so 810x1080.
                if (width > mMaxWidth) {
                    height = height * mMaxWidth / width;
                    width = mMaxWidth;
                }
            } else {
                if (height > mMaxHeight) {
                    width = width * mMaxHeight / height;
                    height = mMaxHeight;
                }
            }

            mSurfaceTexture = new SurfaceTexture(mTextureID);
            mSurfaceTexture.setDefaultBufferSize(width, height);

            mFormat.setWidth(width);
            mFormat.setHeight(height);
            mFormat.setStill(true);
            
            Surface surface = new Surface(mSurfaceTexture);
            try {
                Canvas canvas = surface.lockCanvas(null);
                // drawBitmap with a null source rectangle stretches the whole bitmap into this
                // scaled rectangle.
                Rect dstRect = new Rect(0, 0, mFormat.getWidth(), mFormat.getHeight());
                canvas.drawBitmap(mBitmap, null, dstRect, null);
                surface.unlockCanvasAndPost(canvas);
                
                // State becomes Prepared before any callback runs, so a pull made from inside a
                // callback already gets Ready.
                mState = ISourceNode$State.Prepared;
                
                if ( null != mAttachFormatCallback )
                    mAttachFormatCallback.callback(this, mFormat);
                
                // The pixels now live in the surface buffer, so an owned bitmap can be recycled
                // once the format is announced.
                if ((mAutoRecycle) && (null != mBitmap) && (!mBitmap.isRecycled())) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                if ( null != mOnPreparedListener )
                    mOnPreparedListener.onPrepared(this);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from drawing or from either callback leaves the node in Error,
                // which makes later pulls throw.
                mState = ISourceNode$State.Error;

                if ( null != mOnPreparedListener )
                    mOnPreparedListener.onPrepareError(this, e);
            }
        }
    }

    public void updateOutputBuffer(float matrix[]) {
        synchronized(mLock) {
            // Latches the latest posted frame into mTextureID; SurfaceTexture requires this on the
            // thread whose GL context owns the texture, and prepare must have run first.
            mSurfaceTexture.updateTexImage();
            if ( null != matrix )
                mSurfaceTexture.getTransformMatrix(matrix);
        }
    }

    @Override
    public void pull(long tick, IVisualPullCallback callback) throws CommonException {
        synchronized(mLock) {
            // Prepared gives Ready, Preparing or Seeking give NotReady, and Idle, Initialized or
            // Error throw.
            if ( mState == ISourceNode$State.Prepared ) {
                callback.callback(this, tick, IVisualSourceNode$PullState.Ready);
            } else if ( mState == ISourceNode$State.Preparing || mState == ISourceNode$State.Seeking ) {
                callback.callback(this, tick, IVisualSourceNode$PullState.NotReady);
            } else {
                throw new CommonException("Operation state error", -1);
            }
        }
    }
}
