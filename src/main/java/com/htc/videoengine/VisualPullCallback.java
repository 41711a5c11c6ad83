/*
 * Receives the result of each visual source pull started by the controller and decides, once the
 * last expected result arrives, whether to render the frame or retry. Each call records pull
 * timing, marks the frame to be dropped on NotReady, Error or a missing texture, and decrements
 * controller.mVisualPullSourceCount. When that count reaches zero it either runs
 * controller.mVisualRender or reschedules the visual pass and clears mVisualRunning. A negative
 * count is reported as an error. mDropRendering is shared across all callbacks for one frame and
 * is reset only on the retry path.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IController;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualPullCallback;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.IVisualSourceNode$PullState;

/**
 * @exclude
 *
 * Visual node's pull callback
 *
 */
class VisualPullCallback implements IVisualPullCallback {
    VisualPullCallback(ControllerImp controller) {
        this.controller = controller;
        // Starts false, so a frame renders unless some pull reports a problem.
        mDropRendering = false;
    }

    @Override
    public void callback(ISourceNode node, long pts, IVisualSourceNode$PullState state) {
        try {
            long now = SystemClock.elapsedRealtime();
            // If the node holds no value under key -65530, the default is now and the recorded
            // pull time is 0.
            long pull = now - node.getLong(-65530, now);

            Common.addTimeInfo(controller.mAnalysisInfo.mVisualMaxPullInfo, pull, node.getName(), pts);

            // NotReady only drops this frame and counts it; unlike Error it raises no controller
            // error.
            if (state == IVisualSourceNode$PullState.NotReady) {
                mDropRendering = true;
                ++controller.mAnalysisInfo.mVisualNotReadyCount;
            } else if (state == IVisualSourceNode$PullState.Error) {
                controller.error(new Common.CommonException("Pull visual source (" + node.getName() + ", " + node.getID() + ") got error", -1));
                mDropRendering = true;
            } else if (state == IVisualSourceNode$PullState.Ready) {
                IVisualSourceNode visualNode = (IVisualSourceNode)node;
                // Ready requires a ControllerImp$OutputTexture stored on the node; its transform
                // matrix is handed back so the node can update its output buffer.
                ControllerImp$OutputTexture texture = (ControllerImp$OutputTexture)visualNode.getObject(-65533, null);
                if (texture == null) {
                    controller.error(new Common.CommonException("Pull visual source (" + node.getName() + ", " + node.getID() + ") texture error", -1));
                    mDropRendering = true;
                }
                else {
                    visualNode.updateOutputBuffer(texture.mTransformMtx);
                }
            } else {
                // Repeat changes nothing here, so it does not by itself stop the frame from
                // rendering.
                assert state == IVisualSourceNode$PullState.Repeat;
            }

            // Decremented for every state, failures included, so the frame completes only after
            // every pulled source has answered.
            --controller.mVisualPullSourceCount;

            if (controller.mVisualPullSourceCount == 0) {
                if (!mDropRendering) {
                    // All pulling callbacks have been received
                    long runtime = SystemClock.elapsedRealtime() - controller.mVisualPullSourceBegin;
                    Common.addTimeInfo(controller.mAnalysisInfo.mVisualMaxRunInfo, runtime, null, controller.mVisualRenderPts);

                    controller.mAnalysisInfo.mVisualMaxSourcePullTime = Math.max(controller.mAnalysisInfo.mVisualMaxSourcePullTime, runtime);

                    // A successful frame clears the retry streak before rendering.
                    controller.mVisualPullRertyCount = 0;
                    controller.mVisualRender.run();
                } else {
                    /* If pulling visual data failed or not ready, we can't render it and
                     * we should reschedule it for rendering later. */
                    long runtime = SystemClock.elapsedRealtime() - controller.mVisualPullSourceBegin;
                    Common.addTimeInfo(controller.mAnalysisInfo.mVisualMaxRunInfo, runtime, null, controller.mVisualRenderPts);

                    controller.mAnalysisInfo.mVisualMaxSourcePullTime = Math.max(controller.mAnalysisInfo.mVisualMaxSourcePullTime, runtime);

                    ++controller.mVisualPullRertyCount;

                    // A pass that did not render reports a frame rate of 0.
                    controller.mFrameRate = 0;
                    // Reset here so the next frame's callbacks start without a pending drop.
                    mDropRendering = false;

                    if (controller.mState == IController$State.Started) {
                        // While exporting, render anyway after too many retries
                        if (controller.mExport && controller.mVisualPullRertyCount > 400) {
                            // The PTS is divided by 1000 for the log, so 2500000 prints as
                            // 2500.0ms.
                            Log.e("VideoEngine", "[Controller] Visual export drop frame PTS: " + (float)controller.mVisualRenderPts / 1000 + "ms");
                            controller.mVisualPullRertyCount = 0;
                            controller.mVisualRender.run();
                            return;
                        }

                        // Clearing the previous timestamp makes the next scheduled pass report
                        // frame rate 0 and skip its delayed-frame check.
                        controller.mPreviousTimestamp = -1;
                        controller.scheduleVisual(5);

                        // Calculate progress
                        if (controller.mVisualScheduleBegin - controller.mProgressCallbackTime >= 200) {
                            controller.mProgressCallbackTime = controller.mVisualScheduleBegin;
                            // Notify progress
                            synchronized (controller.mListenerLock) {
                                if (controller.mOnProgressListener != null) {
                                    controller.mOnProgressListener.onProgress(controller, controller.mVisualRenderPts, controller.mFrameRate);
                                }
                            }
                        }
                    }

                    // Schedule time spans the whole pass, from the schedule task's start to this
                    // failed pull.
                    long scheduletime = SystemClock.elapsedRealtime() - controller.mVisualScheduleBegin;
                    ++controller.mAnalysisInfo.mVisualRunCount;
                    controller.mAnalysisInfo.mVisualTotalRunTime += scheduletime;
                    controller.mAnalysisInfo.mVisualMaxRunTime = Math.max(scheduletime, controller.mAnalysisInfo.mVisualMaxRunTime);
                    controller.mAnalysisInfo.mVisualMinRunTime = Math.min(scheduletime, controller.mAnalysisInfo.mVisualMinRunTime);

                    // Only the retry path clears mVisualRunning here; the render path leaves the
                    // flag set.
                    controller.mVisualRunning = false;
                }
            } else if (controller.mVisualPullSourceCount < 0) {
                // A count below zero means more callbacks arrived than pulls were started; the
                // pass ends without rendering.
                controller.error(new Common.CommonException("Unexpected pull callback", -1));
                controller.mVisualRunning = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported and ends the pass, so the next schedule run is not turned
            // away by the mVisualRunning check.
            controller.error(e);
            controller.mVisualRunning = false;
        }
    }

    /**
     * True once any callback for the current frame reports NotReady, Error or a missing texture.
     */
    private boolean mDropRendering;
    final ControllerImp controller;
}
