/*
 * Presents the image at mPath as a still visual source on top of VisualSourceImp, which holds
 * mPath, mMediaSource, the SurfaceTexture and the state. createSource opens the image through the
 * image loader onto the texture, and prepare always starts at tick 0. onPrepard reads the decoded
 * size, fits it within the limits, resizes the buffer and format, runs the base onPrepard, then
 * pulls frame 0 once. After that, pull only reports readiness from the state.
 */
package com.htc.videoengine.source;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.htc.media.interfaces.IMediaSource;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.interfaces.IVisualSourceNode$PullState;
import com.htc.videoengine.interfaces.IVisualPullCallback;

public class ImageSource extends VisualSourceImp {
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageSource(int maxWidth, int maxHeight) {
        super();
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mFormat.setStill(true);
    }

    @Override
    protected IMediaSource createSource(SurfaceTexture texture) {
        return com.htc.media.ImageSource.create(mPath, Long.MAX_VALUE, new Surface(texture));
    }

    public Bitmap getInternalBitmap() {
        // Casts the media source, so this throws if it has not been created or is not an image
        // loader.
        com.htc.media.ImageSource imageSource = (com.htc.media.ImageSource) mMediaSource;
        return imageSource.getBitmap();
    }

    @Override
    public boolean isCriticalResource() {
        return true;
    }

    @Override
    public boolean isSuspendable() {
        return false;
    }

    @Override
    public boolean needSeek(long tick) {
        return false;
    }

    @Override
    public boolean needDropFrame(long globalTick, long relativeTick) {
        return false;
    }

    @Override
    public void prepare(long tick) {
        // A still image has one frame, so the requested tick is ignored.
        super.prepare(0);
    }

    @Override
    protected void onPrepard() {
        synchronized(mLock) {
            try {
                MediaFormat mediaFormat = mMediaSource.getFormat();
                int newWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                int newHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

                // scale down to the max size, keeping the aspect ratio
                if (newWidth > newHeight) {
                    if (newWidth > mMaxWidth) {
                        newHeight = newHeight * mMaxWidth / newWidth;
                        newWidth = mMaxWidth;
                    }
                } else {
                    if (newHeight > mMaxHeight) {
                        newWidth = newWidth * mMaxHeight / newHeight;
                        newHeight = mMaxHeight;
                    }
                }
                // Resized before the base onPrepard and before frame 0 is pulled, so the image is
                // rendered at the scaled size.
                mSurfaceTexture.setDefaultBufferSize(newWidth, newHeight);
                mFormat.setWidth(newWidth);
                mFormat.setHeight(newHeight);
                mFormat.setStill(true);

                super.onPrepard();

                // Any pull state other than Ready marks this node Error, so its own pull throws
                // afterwards.
                super.pull(0, new IVisualPullCallback() {
                    @Override
                    public void callback(ISourceNode node, long timeUs, IVisualSourceNode$PullState state) {
                        if (state != IVisualSourceNode$PullState.Ready)
                            mState = ISourceNode$State.Error;
                    }
                });
            } catch (Exception e) {
                // Errors such as a missing size key go to onPrepareError; mState is not changed
                // here.
                e.printStackTrace();
                if ( null != mOnPreparedListener )
                    mOnPreparedListener.onPrepareError(this, e);
            }
        }
    }

    @Override
    public void pull(long tick, IVisualPullCallback callback) throws CommonException {
        // Answers from mState alone and does not call the base pull, which only onPrepard uses.
        synchronized(mLock) {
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
