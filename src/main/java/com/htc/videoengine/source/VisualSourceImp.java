/*
 * An abstract visual source node that wraps an IMediaSource decoding into a SurfaceTexture built
 * on the texture id given to setOutputBuffer. init or resume builds the source through the
 * subclass's createSource and installs prepare and seek listeners. prepare or resume then starts
 * decoding, and those listeners fill mFormat, fold the decoder's reported timecode into mCurrent
 * or mSeekAdjustTime, and move mState to Prepared. pull reads a frame at mBegin + timecode +
 * mSeekAdjustTime and either answers at once or releases the buffer to the surface, then waits for
 * the frame-available listener or a 500 ms timeout to answer; updateOutputBuffer latches that
 * frame into the texture. All mutable state is guarded by mLock, and suspend, release and
 * releaseAsync tear the source down with stop called outside the lock.
 */
package com.htc.videoengine.source;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.htc.media.buffer.MediaBuffer;
import com.htc.media.interfaces.IMediaSource;
import com.htc.media.interfaces.PrepareListener;
import com.htc.media.interfaces.ReleaseListener;
import com.htc.media.interfaces.SeekListener;
import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualAttachFormatCallback;
import com.htc.videoengine.interfaces.IVisualPullCallback;
import com.htc.videoengine.interfaces.OnSourcePreparedListener;
import com.htc.videoengine.interfaces.OnSourceSeekCompleteListener;
import com.htc.videoengine.interfaces.ISuspendableNode;
import com.htc.videoengine.interfaces.OnNodeResumedListener;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.interfaces.IVisualSourceNode$PullState;

/**
 * Subclasses supply only createSource. Each state change is made under mLock, and any failing
 * prepare or seek callback sets Error while the source is still attached.
 */
abstract public class VisualSourceImp extends Node implements IVisualSourceNode, ISuspendableNode {
	/**
	 * Every listener and callback into the owner is invoked while this lock is held, so that code
	 * runs under mLock too.
	 */
	protected final Object mLock = new Object();

	protected boolean mSeekAccuracy = true;
	protected boolean mFrameAccuracy = false;

	/**
	 * This is 133332 in timecode units (microseconds, as the pull logs divide by 1000 to print
	 * ms). needSeek uses it as the forward tolerance, and resume uses it as the limit before
	 * logging a deviation.
	 */
	protected long mSeekRange = 66666 * 2;
	/**
	 * This is applied in prepare, and again once a resumed source reports prepared, replacing the
	 * longer timeout that resume uses while starting.
	 */
	protected long mSeekTimeout = 500000;

	protected long mPrepareBegin = 0;
	protected long mSeekBegin = 0;

	protected ISourceNode$State mState = ISourceNode$State.Idle;
	/**
	 * This position is relative to mBegin, so the absolute source position requested is mBegin +
	 * mCurrent.
	 */
	protected long mCurrent = 0;
	protected long mBegin = 0;
	/**
	 * This is used only when mFrameAccuracy is false. It holds how far the decoder landed from the
	 * request: with mBegin 1000000, mCurrent 0 and a reported timecode of 1033000 it becomes
	 * 33000, so a later pull(t) reads at 1000000 + t + 33000.
	 */
	protected long mSeekAdjustTime = 0;
	/**
	 * This large default means the timecode > mDuration check in seekTo rejects nothing in
	 * practice until setDuration lowers it.
	 */
	protected long mDuration = 0x3FFFFFFFFFFFFFFFl;
	/**
	 * The source's own duration, filled when it prepares; seekTo and pull clamp absolute positions
	 * to it.
	 */
	protected long mRealDuration = 0;

    /**
     * This is copied from the last decoded buffer and cleared only by an in-range seekTo.
     */
    protected boolean mEOS = false;

	protected final VisualFormat mFormat = new VisualFormat();

	protected String mPath;
	protected int mTextureID;

	protected OnSourcePreparedListener mOnPreparedListener;
	protected OnSourceSeekCompleteListener mOnSeekCompleteListener;
	protected OnNodeResumedListener mOnResumedListener;

	protected IMediaSource mMediaSource;

	protected SurfaceTexture mSurfaceTexture;
	protected IVisualAttachFormatCallback mAttachFormatCallback;
	
	public VisualSourceImp() {
		mFormat.setTextureFormat(2);
	}

    public Common.NodeType getNodeType() {
		return Common.NodeType.Source;
	}

	public boolean isSuspendable() {
		return true;
	}

	public void setPath(String path) {
		synchronized (mLock) {
			mPath = path;
		}
	}

	public void setBegin(long begin) {
		synchronized (mLock) {
			mBegin = begin;
		}
	}

	public void setDuration(long duration) {
		synchronized (mLock) {
			mDuration = duration;
		}
	}

	public ISourceNode$State getState() {
		return mState;
	}

	public VisualFormat getOutputFormat() {
		return mFormat;
	}

	public void setOnPreparedListener(OnSourcePreparedListener listener) {
		synchronized (mLock) {
			mOnPreparedListener = listener;
		}
	}

	public void setOnSeekCompleteListener(OnSourceSeekCompleteListener listener) {
		synchronized (mLock) {
			mOnSeekCompleteListener = listener;
		}
	}

	public void setAttachFormatPropertyCallback(IVisualAttachFormatCallback callback) {
		synchronized (mLock) {
			mAttachFormatCallback = callback;
		}
	}

	public void setOnResumedListener(OnNodeResumedListener listener) {
		synchronized (mLock) {
			mOnResumedListener = listener;
		}
	}

	public Common.MediaType getMediaType() {
		return Common.MediaType.Visual;
	}
	
	public void setOutputBuffer(int id) {
		synchronized (mLock) {
			mTextureID = id;
		}
	}

	/**
	 * Runs while mLock is held, after the prepare listener has filled mFormat, so the
	 * attach-format callback sees the final width, height and rotation before the state becomes
	 * Prepared.
	 */
	protected void onPrepard() {
		synchronized (mLock) {
			if (mAttachFormatCallback != null) {
				long begin = SystemClock.elapsedRealtime();
				mAttachFormatCallback.callback(this, mFormat);
				long end = SystemClock.elapsedRealtime();
			}
			mState = ISourceNode$State.Prepared;
		}
	}

	protected void onSeekComplete() {
		synchronized (mLock) {
			mState = ISourceNode$State.Prepared;
		}
	}

	/**
	 * The surface passed in is the one later released by the release listener set in releaseImp;
	 * init and resume use the result without a null check beyond the assert.
	 */
	abstract protected IMediaSource createSource(SurfaceTexture surface);
	
	/**
	 * setOutputBuffer must come first, because the surface is created on mTextureID. This only
	 * builds and wires the source; decoding starts in prepare.
	 */
	public void init() {
		synchronized (mLock) {
			mSurfaceTexture = new SurfaceTexture(mTextureID);
			mMediaSource = createSource(mSurfaceTexture);
			assert(mMediaSource != null);

			mMediaSource.setPerpareListener(new PrepareListener() {
				public void onPrepared(long timecode) {
					synchronized (mLock) {
						try {
							if (mMediaSource != null) {
								MediaFormat format = mMediaSource.getFormat();
								// MediaFormat.getInteger throws when a key is absent, including
								// "Rotation", and the catch below turns that into onPrepareError.
								mFormat.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
								mFormat.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
								mFormat.setRotation(format.getInteger("Rotation"));
								
								mRealDuration = mMediaSource.getDuration();

								// Without frame accuracy mCurrent keeps the requested position and
								// the offset goes to mSeekAdjustTime, unless the reported timecode
								// is at or past the real duration. With frame accuracy mCurrent is
								// moved to where the decoder landed.
								if (!mFrameAccuracy) {
									if (mRealDuration > (timecode)) {
										mSeekAdjustTime = timecode - (mBegin + mCurrent);
									}
								} else {
									mCurrent = timecode - mBegin;
								}
								
								onPrepard();
								
								if (mOnPreparedListener != null) {
									mOnPreparedListener.onPrepared(VisualSourceImp.this);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (mOnPreparedListener != null) {
								mOnPreparedListener.onPrepareError(VisualSourceImp.this, e);
							}
						}
					}
				}
				
				public void onPrepareError(Exception e) {
					synchronized (mLock) {
						// The null check ignores callbacks from a source that releaseImp has
						// already detached.
						if (mMediaSource != null) {
							mState = ISourceNode$State.Error; 
							if (mOnPreparedListener != null) {
								mOnPreparedListener.onPrepareError(VisualSourceImp.this, e);
							}
						}
					}
				}
			});

			mMediaSource.setSeekListener(mSeekListener);
			mState = ISourceNode$State.Initialized;
		}
	}
	
	/**
	 * Rebuilds the surface and source after suspend and restarts at mRealPts, the last decoded or
	 * repeated pts. Outcomes go to mOnResumedListener, not the prepared listener. setOutputBuffer
	 * must be called again first, because releaseImp resets mTextureID to 0.
	 */
	public void resume() {
		synchronized (mLock) {
			mSurfaceTexture = new SurfaceTexture(mTextureID);
			mMediaSource = createSource(mSurfaceTexture);
			assert(mMediaSource != null);

			mMediaSource.setPerpareListener(new PrepareListener() {
				public void onPrepared(long timecode) {
					synchronized (mLock) {
						try {
							if (mMediaSource != null) {
								// Restores the normal timeout that replaces the 4000 * 1000
								// startup timeout set below.
								mMediaSource.setSeekTimeout(mSeekTimeout);

								MediaFormat format = mMediaSource.getFormat();
								mFormat.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
								mFormat.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
								mFormat.setRotation(format.getInteger("Rotation"));
								
								mRealDuration = mMediaSource.getDuration();
								
								// clip is where playback is expected to be. For example, with clip
								// 2000000 and a reported timecode of 2200000 the gap of 200000
								// exceeds 133332, so the log shows an offset of -200.0ms.
								long clip = mBegin + mCurrent + mSeekAdjustTime;
								if (timecode != clip) {
									if (Math.abs(timecode - clip) > mSeekRange) {
										Log.w("VideoEngine", "VisualSourceImp (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") resumed has deviation, offset: " + (float)(clip - timecode) / (float)1000 + "ms");
									}

                                    if (!mFrameAccuracy) {
										if (mRealDuration > timecode) {
                                            mSeekAdjustTime = timecode - (mBegin + mCurrent);
                                        }
                                    } else {
                                        mCurrent = timecode - mBegin;
                                    }
								}
								
								onPrepard();
								
								if (mOnResumedListener != null) {
									mOnResumedListener.onResumed(VisualSourceImp.this);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (mOnResumedListener != null) {
								mOnResumedListener.onResumeError(VisualSourceImp.this, e);
							}
						}
					}
				}
				
				public void onPrepareError(Exception e) {
					synchronized (mLock) {
						if (mMediaSource != null) {
							mState  = ISourceNode$State.Error;
							if (mOnResumedListener != null) {
								mOnResumedListener.onResumeError(VisualSourceImp.this, e);
							}
						}
					}
				}
			});

			mMediaSource.setSeekListener(mSeekListener);
			
			mPrepareBegin = SystemClock.elapsedRealtime();
			mState = ISourceNode$State.Preparing;
			mMediaSource.enableFrameAccuracySeek(mSeekAccuracy);
			mMediaSource.setSeekTimeout(4000 * 1000);
			// mRealPts stays 0 until a read returns Decoded or Repeated, so a source never read
			// from starts without a position.
			if (mRealPts == 0) {
				mMediaSource.start(false);
			} else {
				mMediaSource.start(false, mRealPts);
			}
		}
	}

	/**
	 * Listeners, path, mCurrent, mSeekAdjustTime and mRealPts survive this, which is what resume
	 * relies on.
	 */
	public void suspend() {
		releaseImp(true);
	}
	
	public void releaseAsync() {
		releaseImp(false);
		super.release();
	}

	public void release() {
		releaseImp(true);
		super.release();
	}
	
	/**
	 * Listeners are detached before the field is nulled, so late prepare or seek callbacks never
	 * reach this node. The surface is released only from the source's release listener, so it
	 * outlives the source that renders into it.
	 */
	protected void releaseImp(boolean sync) {
		IMediaSource source = null;
		synchronized (mLock) {
			mState = ISourceNode$State.Idle;
			mTextureID = 0;
			mTimeoutHandler = null;
			
			final SurfaceTexture surface = mSurfaceTexture;
			mSurfaceTexture = null;
			
			if (mMediaSource != null) {
				source = mMediaSource; 

				mMediaSource.setPerpareListener(null);
				mMediaSource.setSeekListener(null);
				
				mMediaSource.setReleaseListener(new ReleaseListener() {
					public void onRelease() {
						if (surface != null) {
							surface.release();
						}
					}
				});

				mMediaSource = null;
			}
		}

		// stop outside the lock
		if (source != null) {
			// sync is true for suspend and release and false for releaseAsync.
			source.stop(sync);
		}
	}
	
	/**
	 * timecode is relative to mBegin and init must already have run. For example, mBegin 5000000
	 * and timecode 0 call start(false, 5000000), while an absolute position of 0 calls
	 * start(false).
	 */
	public void prepare(long timecode) {
		synchronized (mLock) {
            mPrepareBegin = SystemClock.elapsedRealtime();
            mState = ISourceNode$State.Preparing;
			mCurrent = timecode;

			mMediaSource.enableFrameAccuracySeek(mSeekAccuracy);
			mMediaSource.setSeekTimeout(mSeekTimeout);

			if ((mBegin + mCurrent) == 0) {
				mMediaSource.start(false);
			} else {
				mMediaSource.start(false, mBegin + mCurrent);
			}
		}
	}

	public long getDuration() {
		return mDuration;
	}
	
	/**
	 * A single instance is shared by every source created by init or resume, and it reports to the
	 * owner with the possibly adjusted mCurrent.
	 */
	private final SeekListener mSeekListener = new SeekListener() {
		public void onSeekComplete(long timecode) {
			synchronized (mLock) {
				if (mMediaSource != null) {
					if (!mFrameAccuracy) {
						if (mRealDuration > (timecode)) {
							mSeekAdjustTime = timecode - (mBegin + mCurrent);
						}
					} else {
						mCurrent = timecode - mBegin;
					}
					
					VisualSourceImp.this.onSeekComplete();
					
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekComplete(VisualSourceImp.this, mCurrent);
					}
				}
			}
		}

		public void onSeekError(Exception e) {
			synchronized (mLock) {
				if (mMediaSource != null) {
					mState = ISourceNode$State.Error;
					
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekError(VisualSourceImp.this, e);
					}
				}
			}
		}
	};
	
	/**
	 * With mCurrent 1000000, a timecode of 1100000 (gap 100000 ≤ 133332) needs no seek, 1200000
	 * does, and any value below 1000000 does. The answer is always false outside Prepared.
	 */
	public boolean needSeek(long timecode) {
		synchronized (mLock) {

		    boolean isSeekForward = (timecode - mCurrent) > mSeekRange;

            boolean isSeekBackward = timecode < mCurrent;

            return (isSeekForward || isSeekBackward) && mState == ISourceNode$State.Prepared;
		}
	}

	/**
	 * Calls outside Prepared or Seeking are ignored, so a seek may be issued again while one is
	 * pending. A timecode beyond mDuration reports an error and leaves the state unchanged.
	 */
	public void seekTo(long timecode) {
		synchronized (mLock) {
			if (mState == ISourceNode$State.Prepared
				|| mState == ISourceNode$State.Seeking) {
				if (timecode > mDuration) {
					if (mOnSeekCompleteListener != null) {
						mOnSeekCompleteListener.onSeekError(VisualSourceImp.this, new Common.CommonException("Seek out of range", -1));
					}
					
					return ;	
				}
				
				// If the target passes the real end, the decoder is sent to mRealDuration, but
				// mCurrent still records the requested timecode and mEOS is left as it was.
				if ((mBegin + timecode) > mRealDuration) {
					mSeekBegin = SystemClock.elapsedRealtime();
					mSeekAdjustTime = 0;
					
					mCurrent = timecode;
					mState = ISourceNode$State.Seeking;
	
					mMediaSource.seek(mRealDuration, 2);
				} else {
					mSeekBegin = SystemClock.elapsedRealtime();
					mSeekAdjustTime = 0;
					
					mCurrent = timecode;
					mEOS = false;
					mState = ISourceNode$State.Seeking;

					mMediaSource.seek(mBegin + mCurrent, 2);
				}
			}
		}
	}

	/**
	 * This is true only in Prepared, when timecode leads mCurrent by more than drop.
	 */
	public boolean needDropFrame(long timecode, long drop) {
		synchronized (mLock) {
			return ((timecode - mCurrent) > drop) && mState == ISourceNode$State.Prepared;
		}
	}

    /**
     * Set from each Decoded or Repeated read; resume restarts the decoder here.
     */
    private long mRealPts;

	private final MediaBuffer mMediaBuffer = new MediaBuffer();
	/**
	 * These hold the pending pull for the timeout and frame-available listeners, and the pending
	 * pull is cleared by whichever of them reports. The handler is created lazily on the looper of
	 * the first thread to wait for a frame; on a thread without a looper no timeout is posted.
	 */
	IVisualPullCallback mPullCallback;
	long mPullTimecode;
	Handler mTimeoutHandler;

	boolean mProcessFrame = false;
	/**
	 * Only one of the timeout and the frame-available listener reports for a pull. mProcessFrame
	 * is cleared when the pull is armed, and whichever takes mLock first sets it and drops
	 * mPullCallback, so the other does nothing.
	 */
	final Runnable mTimeoutCallback = new Runnable() {
		public void run() {
			synchronized (mLock) {
				if (!mProcessFrame) {
					mProcessFrame = true;
					if (mState == ISourceNode$State.Prepared) {
						mPullCallback.callback(VisualSourceImp.this, mPullTimecode, IVisualSourceNode$PullState.NotReady);
					} 
					mPullCallback = null;
				}
			}
		}
	};

    private long mReadBegin;
    private long mReleaseBegin;
    private static long mMaxTotalTime = 0;
    private static long mMaxReleaseTime = 0;
    
	/**
	 * Cancels the pending timeout so it cannot report a second time. The listener is installed on
	 * each pull that waits for a frame.
	 */
	final SurfaceTexture.OnFrameAvailableListener mFrameAvailableCallback = new SurfaceTexture.OnFrameAvailableListener() {
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			synchronized(mLock) {
				if (!mProcessFrame) {
					mProcessFrame = true;

					if (mTimeoutHandler != null) {
						mTimeoutHandler.removeCallbacks(mTimeoutCallback);
					}

					// If a seek or release left Prepared meanwhile, the pending pull is dropped
					// without any callback.
					if (mState == ISourceNode$State.Prepared) {
                        mPullCallback.callback(VisualSourceImp.this, mPullTimecode, IVisualSourceNode$PullState.Ready);
					} 
					mPullCallback = null;
				}
			}
	    }
	};

	/**
	 * Preparing or Seeking answers NotReady at once, and any other state besides Prepared throws.
	 * In Prepared, the answer is given either synchronously or later from one of the listeners.
	 */
	public void pull(long timecode, final IVisualPullCallback callback) throws Common.CommonException {
		synchronized (mLock) {
			if (mState != ISourceNode$State.Prepared) {
				if (mState == ISourceNode$State.Preparing
					|| mState == ISourceNode$State.Seeking) {
					callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
				} else {
					throw new Common.CommonException("Operation state error", -1);	
				}
			} else {
				// For example, mBegin 1000000, timecode 40000 and mSeekAdjustTime 33000 read at
				// 1073000.
				long clipTimecode = mBegin + timecode + mSeekAdjustTime;

				// At the end no read is made: Repeat is reported if the surface already holds a
				// frame (non-zero timestamp), otherwise NotReady.
				if (mEOS && clipTimecode >= mRealDuration) {
					Log.w("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") frame EOS repeated timecode: " + (float)timecode / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");

					mCurrent = timecode;
				    if (mSurfaceTexture.getTimestamp() == 0) {
				        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
				    } else {
				        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.Repeat);
				    }
                    
				} else {
			    	// Clamping keeps reads past the end on the last frame of the source.
			    	clipTimecode = Math.min(mRealDuration, clipTimecode);

				    mReadBegin = SystemClock.elapsedRealtime();

    				int code = mMediaSource.read(mMediaBuffer, clipTimecode);
					// Codes 0 and 1 are handled as reads, 3 reports Error and 7 reports NotReady;
					// any other code calls no callback.
					if (0 == code || 1 == code) {
						if (mMediaBuffer.bufferState == IMediaSource.BufferState.Decoded) {
                            mRealPts = mMediaBuffer.pts;
							mCurrent = timecode;
                            
							mEOS = mMediaBuffer.EOS;
							
							// An empty buffer is released without rendering, so the surface keeps
							// its previous frame.
							if (mMediaBuffer.size == 0) {
								Log.w("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") frame size zero repeated timecode: " + (float)mCurrent / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");

								try {
						       		mReleaseBegin = SystemClock.elapsedRealtime();
							        mMediaBuffer.release(false);

				    			    if (mSurfaceTexture.getTimestamp() == 0) {
				    			        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
				    			    } else {
				    			        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.Repeat);
				    			    }
								} catch (IllegalStateException e) {
									Log.w("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") release buffer exception timecode: " + (float)mCurrent / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");
			    			        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
								}
							} else {
								if (mTimeoutHandler == null) {
									Looper looper = Looper.myLooper();
									if (looper != null) {
										mTimeoutHandler = new Handler(looper);
									}
								}
						    	
								// The pull is armed before release(true) because the
								// frame-available listener may fire as soon as the buffer is
								// rendered.
								mProcessFrame = false;
								mPullTimecode = timecode;
								mPullCallback = callback;
								
								try {
						       		mReleaseBegin = SystemClock.elapsedRealtime();
					    	        mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableCallback);
							        mMediaBuffer.release(true);

							        // report NotReady if no frame arrives within 500 ms
							        if (mTimeoutHandler != null) {
							            mTimeoutHandler.postDelayed(mTimeoutCallback, 500);
							        }
								} catch (IllegalStateException e) {
									Log.w("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") release buffer exception timecode: " + (float)mCurrent / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");
			    			        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
								}
							}
						} else if (mMediaBuffer.bufferState == IMediaSource.BufferState.Repeated) {
                            mRealPts = mMediaBuffer.pts;
							mCurrent = timecode;
							if (mSurfaceTexture.getTimestamp() == 0) {
						        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
							} else {
						        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.Repeat);
							}
						} else {
					        Log.w("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") frame not ready timecode: " + (float)timecode / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");
			    	        callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
						}
					} else if (3 == code){
						Log.e("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") frame error timecode: " + (float)timecode / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");
	    			    callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.Error);
					} else if (7 == code) {
						Log.w("VideoEngine", "VisualSourceImp pull (" + getName() + ", " + getID() + ", " + mMediaSource.hashCode() + ") frame not ready timecode: " + (float)timecode / 1000 + "ms" + " (" + (float)clipTimecode / 1000 + ")");
	    			    callback.callback(VisualSourceImp.this, timecode, IVisualSourceNode$PullState.NotReady);
					}
				}
			}
		}
	}

	/**
	 * SurfaceTexture.updateTexImage needs the GL context that owns the texture, so this is called
	 * on that thread after a Ready pull; matrix, when given, receives the surface's transform.
	 */
	public void updateOutputBuffer(float[] matrix) {
		synchronized (mLock) {
			mSurfaceTexture.updateTexImage();
			
			if (matrix != null) {
				mSurfaceTexture.getTransformMatrix(matrix);
			}

		}
	}
}
