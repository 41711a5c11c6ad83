/*
 * Renders one video frame and schedules the next. run walks the active visual transform nodes in
 * repeated passes, taking each node once checkPreNodeReady accepts it. For each node it binds the
 * inputs to the textures its upstream nodes stored, gives it a cached output texture (or the
 * screen, for the node feeding the output) and transforms it at the frame time. It then swaps
 * buffers and pushes the pts to the output node. schedule handles completion, looping or the delay
 * until the next frame, and records timing stats; mVisualRunning is cleared on every exit from
 * run, whether by schedule, on interrupt or on error.
 */
package com.htc.videoengine;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.ITransformNode$RenderDropException;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;
import com.htc.videoengine.interfaces.IPropertyBag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class VisualRenderTask implements Runnable {
    /**
     * Scratch list that getConnectedPins fills for each node; it is reused across nodes and
     * frames.
     */
    private final List<Integer> mPins;
    final ControllerImp this$0;
    /**
     * Scratch format built for each node, used to compare against and size its cached texture;
     * width and height change only for texture format 1.
     */
    private final VisualFormat mOutputFormat;
    /**
     * Set just before each transform: the node's cached texture, or null for the node that draws
     * to the screen.
     */
    ControllerImp$OutputTexture mOutputTexture;
    /**
     * A single callback, created with this task and passed to every node's transform call.
     */
    private final IVisualTransformNode$ITargetCallback mTargetCallback;

    VisualRenderTask(ControllerImp this$0) {
        this.this$0 = this$0;
        this.mPins = new ArrayList<>(10);
        this.mOutputFormat = new VisualFormat();
        this.mTargetCallback = new RenderTaskTargetCallback(this);
    }

    // Stops rendering once the controller has left a renderable state
    private void checkInterrupt() throws RenderInterrupt {
        // Started, Paused and Prepared let rendering continue; any other state throws.
        if (this.this$0.mState != IController$State.Started && this.this$0.mState != IController$State.Paused) {
            if (this.this$0.mState != IController$State.Prepared) {
                Log.d("VideoEngine", "[Controller] Visual render interrupt");
                // run catches this by only clearing mVisualRunning: no error is reported and no
                // next frame is scheduled.
                throw new RenderInterrupt(this);
            }
        }
    }

    // Reuses the node's output texture if it still fits the format, otherwise recreates it
    private ControllerImp$OutputTexture checkOutputTexture(IVisualTransformNode node) throws Common.CommonException {
        // Textures are cached on each node under key -65533; the same key is read from upstream
        // nodes when inputs are bound.
        ControllerImp$OutputTexture obj = (ControllerImp$OutputTexture) node.getObject(-65533, null);
        VisualFormat format = node.getOutputFormat();
        this.mOutputFormat.setTextureFormat(format.getTextureFormat());
        this.mOutputFormat.setPixelFormat(format.getPixelFormat());
        if (format.getTextureFormat() == 1) {
            // Without an explicit size the output node's size is used
            if (format.getWidth() == 0 || format.getHeight() == 0) {
                this.mOutputFormat.setWidth(this.this$0.mVisualOutputNode.getInputFormat().getWidth());
                this.mOutputFormat.setHeight(this.this$0.mVisualOutputNode.getInputFormat().getHeight());
            } else {
                this.mOutputFormat.setWidth(format.getWidth());
                this.mOutputFormat.setHeight(format.getHeight());
            }
        }
        if (obj != null) {
            // A cached texture whose format no longer matches is released and replaced, through
            // mGL on API 17 and up and through mGL10 on older levels.
            if (!obj.equal(this.mOutputFormat)) {
                if (Build.VERSION.SDK_INT >= 17) {
                    this.this$0.mGL.releaseTexture(obj.mTextureID);
                } else {
                    this.this$0.mGL10.releaseTexture(obj.mTextureID);
                }
            } else {
                return obj;
            }
        }
        obj = new ControllerImp$OutputTexture();
        // Format 2 gets an OES texture with no size, format 1 gets a sized 2D texture, and any
        // other format throws.
        if (format.getTextureFormat() != 2) {
            if (format.getTextureFormat() == 1) {
                obj.mTextureFormat = this.mOutputFormat.getTextureFormat();
                obj.mPixelFormat = this.mOutputFormat.getPixelFormat();
                obj.mWidth = this.mOutputFormat.getWidth();
                obj.mHeight = this.mOutputFormat.getHeight();
                if (Build.VERSION.SDK_INT >= 17) {
                    obj.mTextureID = this.this$0.mGL.createTexture2D(obj.mPixelFormat, obj.mWidth, obj.mHeight);
                } else {
                    obj.mTextureID = this.this$0.mGL10.createTexture2D(obj.mPixelFormat, obj.mWidth, obj.mHeight);
                }
            } else {
                throw new Common.CommonException("Unsupport texture format", -1);
            }
        } else {
            obj.mTextureFormat = this.mOutputFormat.getTextureFormat();
            if (Build.VERSION.SDK_INT >= 17) {
                obj.mTextureID = this.this$0.mGL.createTextureOES();
            } else {
                obj.mTextureID = this.this$0.mGL10.createTextureOES();
            }
        }
        // Storing the texture on the node lets the next frame reuse it and lets downstream nodes
        // find it.
        node.setProperty(-65533, obj);
        return obj;
    }

    @Override
    public void run() {
        long begin;
        boolean again;
        Iterator iter;
        int count;
        int i;
        int pin;
        ControllerImp$OutputTexture tex;
        long cost;
        try {
            begin = SystemClock.elapsedRealtime();
            // The node on input pin 0 of the visual output is the one whose transform goes to the
            // screen.
            IPropertyBag lastNode = ControllerImp.getPreNode(this.this$0.mVisualOutputNode, 0);
            again = true;
            boolean swap = false;
            if (this.this$0.mActiveVisualTransformNodes.size() == 0) {
                Log.w("VideoEngine", "  [Controller] Visual render transform, no active visual transform nodes");
            }
            try {
                // Keep transforming nodes whose inputs are ready until a pass makes no progress
                while (again) {
                    checkInterrupt();
                    again = false;
                    iter = this.this$0.mActiveVisualTransformNodes.iterator();
                    while (iter.hasNext()) {
                        IVisualTransformNode node = (IVisualTransformNode) iter.next();
                        // A node is removed once taken, so each node transforms at most once per
                        // frame; nodes that are never accepted stay in the list after the loop
                        // ends.
                        if (ControllerImp.checkPreNodeReady(node, this.this$0.mActiveVisualTransformNodes)) {
                            iter.remove();
                            node.getConnectedPins(this.mPins);
                            count = this.mPins.size();
                            i = 0;
                            while (i < count) {
                                pin = this.mPins.get(i).intValue();
                                // Each connected pin is bound to the texture id and transform
                                // matrix the upstream node stored, so that node must have gone
                                // through checkOutputTexture earlier in this frame or a previous
                                // one.
                                tex = (ControllerImp$OutputTexture) ControllerImp.getPreNode(node, pin).getObject(-65533, null);
                                node.setInputBuffer(pin, tex.mTextureID, tex.mTransformMtx);
                                i++;
                            }
                            // The node feeding the output draws to the screen instead of a texture
                            if (lastNode != node) {
                                this.mOutputTexture = checkOutputTexture(node);
                            } else {
                                this.mOutputTexture = null;
                                swap = true;
                            }
                            cost = SystemClock.elapsedRealtime();
                            // The node gets the frame pts minus its own long under key -65536;
                            // with pts 2,000,000 and 500,000 stored, it sees 1,500,000.
                            node.transform(this.this$0.mVisualRenderPts - node.getLong(-65536, 0L), this.mTargetCallback);
                            cost = SystemClock.elapsedRealtime() - cost;
                            Common.addTimeInfo(this.this$0.mAnalysisInfo.mVisualMaxTransformInfo, cost, node.getName(), this.this$0.mVisualRenderPts - node.getLong(-65536, 0L));
                            // Any progress asks for another pass, so nodes that became ready only
                            // after their place in the list are picked up.
                            again = true;
                        }
                    }
                    if (!again) {
                        break;
                    }
                }
                checkInterrupt();
                // Presentation time is set only during export and only on API 17 and up.
                if (this.this$0.mExport) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        this.this$0.mGL.setPresentationTime(this.this$0.mVisualRenderPts);
                    }
                }
                // The frame is swapped only when the screen-drawing node ran; the pts is pushed to
                // the output node either way.
                if (swap) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        this.this$0.mGL.swapBuffers();
                    } else {
                        this.this$0.mGL10.swapBuffers();
                    }
                } else {
                    Log.w("VideoEngine", "  [Controller] Visual render transform, no output frame");
                }
                this.this$0.mVisualOutputNode.push(this.this$0.mVisualRenderPts);
                this.this$0.mVisualFrameAvailable = true;
                cost = SystemClock.elapsedRealtime() - begin;
                this.this$0.mAnalysisInfo.mVisualMaxTransformTime = Math.max(this.this$0.mAnalysisInfo.mVisualMaxTransformTime, cost);
            } catch (ITransformNode$RenderDropException e) {
                Log.w("VideoEngine", "[Controller] Visual render transform drop");
                e.printStackTrace();
            }
            // Last becomes End after one more frame, and schedule completes playback only when
            // audio is also End.
            if (this.this$0.mVisualRenderState == ControllerImp$RenderState.Last) {
                this.this$0.mVisualRenderState = ControllerImp$RenderState.End;
            }
            schedule();
        } catch (RenderInterrupt e2) {
            this.this$0.mVisualRunning = false;
        } catch (Exception e3) {
            e3.printStackTrace();
            this.this$0.error(e3);
            this.this$0.mVisualRunning = false;
        }
    }

    private void schedule() {
        // Milliseconds since mVisualScheduleBegin, used for the next delay and for the stats.
        long cost = SystemClock.elapsedRealtime() - this.this$0.mVisualScheduleBegin;
        // When both have ended, the outputs are ended, a Started controller becomes
        // PlaybackCompleted, the render states reset to Ready and the completion listener is
        // called, all under mLock.
        if (this.this$0.mVisualRenderState == ControllerImp$RenderState.End && this.this$0.mAudioRenderState == ControllerImp$RenderState.End) {
            this.this$0.mVisualOutputNode.end();
            if (this.this$0.mAudioOutputNode != null) {
                this.this$0.mAudioOutputNode.end();
            }
            synchronized (this.this$0.mLock) {
                if (this.this$0.mState == IController$State.Started) {
                    this.this$0.changeState(IController$State.PlaybackCompleted);
                }
                this.this$0.mVisualRenderState = ControllerImp$RenderState.Ready;
                this.this$0.mAudioRenderState = ControllerImp$RenderState.Ready;
                this.this$0.mAnalysisInfo.mPlaybackCount++;
                ControllerImp.gc();
                synchronized (this.this$0.mListenerLock) {
                    if (this.this$0.mOnCompletionListener != null) {
                        this.this$0.mOnCompletionListener.onCompletion(this.this$0);
                    }
                }
                // Restart from the beginning when looping playback
                if (!this.this$0.mExport && this.this$0.mLooping && this.this$0.mState == IController$State.PlaybackCompleted) {
                    // Looping resets the position to 0 with a seek, so the next audio pass takes
                    // its seek path, and both schedules restart at once.
                    this.this$0.mCurrentPosition = 0;
                    this.this$0.mSeek = true;
                    this.this$0.mVisualProcessed = false;
                    this.this$0.mAudioProcessed = false;
                    this.this$0.mWaitTimestamp = SystemClock.elapsedRealtime();
                    this.this$0.changeState(IController$State.Started);
                    this.this$0.scheduleAudio(0);
                    this.this$0.scheduleVisual(0);
                }
            }
        } else if (this.this$0.mVisualRenderState != ControllerImp$RenderState.End || this.this$0.mAudioRenderState == ControllerImp$RenderState.End) {
            // Frame time of the output node's input format, in microseconds, since it is compared
            // with cost times 1000.
            long currentPosition = this.this$0.mVisualOutputNode.getInputFormat().getFrameTime();
            if (this.this$0.mState == IController$State.Started) {
                // Progress is reported at most once per 200 ms of schedule time.
                if (this.this$0.mVisualScheduleBegin - this.this$0.mProgressCallbackTime >= 200) {
                    this.this$0.mProgressCallbackTime = this.this$0.mVisualScheduleBegin;
                    synchronized (this.this$0.mListenerLock) {
                        if (this.this$0.mOnProgressListener != null) {
                            this.this$0.mOnProgressListener.onProgress(this.this$0, this.this$0.mVisualRenderPts, this.this$0.mFrameRate);
                        }
                    }
                }
                // Export advances one frame at a time without waiting; playback waits for the rest of the frame time
                if (this.this$0.mExport) {
                    ControllerImp controllerImp = this.this$0;
                    controllerImp.mVisualRenderPts = currentPosition + controllerImp.mVisualRenderPts;
                    this.this$0.scheduleVisual(0);
                } else if (this.this$0.mState == IController$State.Started) {
                    // Example: a frame time of 33,333 and a cost of 10 ms give (33,333 - 10,000) /
                    // 1000 = 23 ms of delay; a cost above the frame time yields 0.
                    this.this$0.scheduleVisual((int) Math.max((currentPosition - (cost * 1000)) / 1000, 0));
                }
            } else {
                // When not Started, no frame is scheduled; a paused export still advances the pts
                // by one frame time, and the output is cleared.
                if (this.this$0.mState == IController$State.Paused && this.this$0.mExport) {
                    ControllerImp controllerImp2 = this.this$0;
                    controllerImp2.mVisualRenderPts = currentPosition + controllerImp2.mVisualRenderPts;
                }
                this.this$0.mVisualOutputNode.clear();
            }
        }
        Common.addTimeInfo(this.this$0.mAnalysisInfo.mVisualMaxRunInfo, cost, null, this.this$0.mVisualRenderPts);
        this.this$0.mAnalysisInfo.mVisualRunCount++;
        this.this$0.mAnalysisInfo.mVisualTotalRunTime += cost;
        this.this$0.mAnalysisInfo.mVisualMaxRunTime = Math.max(cost, this.this$0.mAnalysisInfo.mVisualMaxRunTime);
        this.this$0.mAnalysisInfo.mVisualMinRunTime = Math.min(cost, this.this$0.mAnalysisInfo.mVisualMinRunTime);
        // A run that took at least one frame time counts as delayed, for example 34 ms against
        // 33,333 µs.
        if ((1000 * cost) >= this.this$0.mVisualOutputNode.getInputFormat().getFrameTime()) {
            this.this$0.mAnalysisInfo.mVisualRunDelayCount++;
        }
        this.this$0.dumpAnalysisInfoImp(false);
        // Clearing the flag here ends this frame's cycle on every non-throwing path through
        // schedule.
        this.this$0.mVisualRunning = false;
    }
}
