/*
 * Runs one visual scheduling pass on the controller's schedule handler. It first collapses
 * duplicate queued runs and uses mVisualRunning to keep two passes from overlapping, then finishes
 * at once, handles a seek, or computes the next presentation time and starts pulling sources.
 * Outside Started, Paused and Prepared, or with no output node, it only marks the pass processed.
 * A seek sets the render PTS to the current position, notifies progress, runs the interpreter
 * hooks and node handling, and calls checkState without pulling. A normal pass collects in-range
 * source and transform nodes and calls pullVisualSource, leaving mVisualRunning set until the pull
 * callbacks or an error clear it.
 */
package com.htc.videoengine;

import android.os.Build;
import android.os.SystemClock;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IController;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.IManagedNode;
import com.htc.videoengine.interfaces.IController$State;

import java.util.ArrayList;

class VisualScheduleTask implements Runnable {
    VisualScheduleTask(ControllerImp controller) {
        this.controller = controller;
        // One list is reused on every pass and handed to getRetiredNodes; its initial capacity is
        // 10.
        mVisualRetiredNode = new ArrayList<Integer>(10);
    }

    @Override
    public void run() {
        // Captured before taking the handler lock, so the recorded schedule time includes any wait
        // for it.
        long now = SystemClock.elapsedRealtime();

        try {
            /* More than one schedule task may be queued; once one runs,
             * remove the remaining ones from the queue. */
            synchronized (controller.mVisualScheduleHandler) {
                // With two or more pending runs, all queued copies are removed and the counter
                // reset, while this run carries on.
                if (controller.mVisualScheduleCount > 1) {
                    controller.mVisualScheduleHandler.removeCallbacks(controller.mVisualSchedule);
                    controller.mVisualScheduleCount = 0;
                }
            }

            /* If we found that the previous render task have not been done,
             * skip the task since schedule task must be run synchronous. */
            if (controller.mVisualRunning)
                return;

            // Set before any work, so a run that arrives mid-pass returns at the check above.
            controller.mVisualRunning = true;

            // && binds tighter than ||, so this reads: the state is none of Started, Paused or
            // Prepared, or the output node is null.
            if (controller.mState != IController$State.Started && controller.mState != IController$State.Paused && controller.mState != IController$State.Prepared || controller.mVisualOutputNode == null) {
                // Only a missing output node ends rendering; the other states just mark this pass
                // processed.
                if (controller.mVisualOutputNode == null)
                    controller.mVisualRenderState = ControllerImp$RenderState.End;

                controller.mVisualProcessed = true;
                controller.mVisualRunning = false;
            }
            else {
                controller.mVisualScheduleBegin = now;

                // Do seek
                if (controller.mSeek) {
                    // A seek renders nothing here: the PTS jumps to the seek position and progress
                    // reports a frame rate of 0.
                    controller.mVisualRenderPts = controller.mCurrentPosition;
                    controller.mProgressCallbackTime = controller.mVisualScheduleBegin;
                    // Notify progress
                    synchronized (controller.mListenerLock) {
                        if (controller.mOnProgressListener != null) {
                            controller.mOnProgressListener.onProgress(controller, controller.mCurrentPosition, 0);
                        }
                    }

                    // User hook
                    if (controller.mInterpreter.onVisualSchedule(controller, controller.mVisualRenderPts, true))
                        controller.mVisualRenderState = ControllerImp$RenderState.Last;

                    // Retire nodes
                    controller.getRetiredNodes(mVisualRetiredNode);
                    controller.mInterpreter.onVisualRetire(controller, mVisualRetiredNode);

                    // Every node in the map is handled, but during a seek none are collected or
                    // pulled.
                    synchronized (controller.mVNodeMap) {
                        for (int i = 0, size = controller.mVNodeMap.size(); i < size; ++i) {
                            IManagedNode node = controller.mVNodeMap.valueAt(i);
                            controller.handleNode(node);
                        }
                    }

                    // Check state
                    controller.checkState();

                    // Unlike the normal path, a seek completes the pass here and clears
                    // mVisualRunning itself.
                    controller.mVisualProcessed = true;
                    controller.mVisualRunning = false;
                }
                else {
                    if (controller.mState == IController$State.Started) {
                        // The output's frame time is used below only for the delayed-frame check.
                        long duration = controller.mVisualOutputNode.getInputFormat().getFrameTime();

                        // While exporting, this pass leaves mVisualRenderPts unchanged instead of
                        // deriving it from the clock.
                        if (!controller.mExport) {
                            // Calculate visual pts
                            long timestamp;
                            // Both branches give microseconds since mStartTimestamp; the older
                            // path has only millisecond precision.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                timestamp = SystemClock.elapsedRealtimeNanos() / 1000 - controller.mStartTimestamp;
                            }
                            else {
                                timestamp = SystemClock.elapsedRealtime() * 1000 - controller.mStartTimestamp;
                            }

                            // A frame counts as delayed when its gap exceeds 1.5 frame times: with
                            // a duration of 33333, a gap of 50000 leaves 16667, which is greater
                            // than 16666.
                            if (controller.mPreviousTimestamp != -1 && timestamp - controller.mPreviousTimestamp - duration > duration / 2)
                                ++controller.mAnalysisInfo.mVisualRunDelayedCount;

                            if (controller.mPreviousTimestamp == -1) {
                                controller.mFrameRate = 0;
                            }
                            else {
                                // Frames per second come from the gap in microseconds, and the +1
                                // avoids division by zero; a 33333 gap gives 1000000/33334 = 29.
                                controller.mFrameRate = (int)(1000000L / (timestamp - controller.mPreviousTimestamp + 1));
                            }
                            controller.mPreviousTimestamp = timestamp;
                            // Elapsed time is scaled by mOutputRate: 2000000 at rate 0.5 with a
                            // start of 1000000 gives a PTS of 2000000.
                            controller.mVisualRenderPts = controller.mCurrentPosition = controller.mStartPosition + (long)(timestamp * controller.mOutputRate);
                        }
                    }

                    // User hook
                    if (controller.mInterpreter.onVisualSchedule(controller, controller.mVisualRenderPts, false))
                        controller.mVisualRenderState = ControllerImp$RenderState.Last;

                    // Retire nodes
                    controller.getRetiredNodes(mVisualRetiredNode);
                    controller.mInterpreter.onVisualRetire(controller, mVisualRetiredNode);

                    // Collect the nodes that are in range
                    controller.mActiveVisualSourceNodes.clear();
                    // Both active lists are rebuilt from scratch on every pass.
                    controller.mActiveVisualTransformNodes.clear();
                    synchronized (controller.mVNodeMap) {
                        for (int i = 0, size = controller.mVNodeMap.size(); i < size; ++i) {
                            IManagedNode node = controller.mVNodeMap.valueAt(i);
                            // Each node is handled before its range test, including nodes that end
                            // up inactive.
                            controller.handleNode(node);

                            // Any in-range node whose type is not Source is treated as a transform
                            // node.
                            if (!controller.isOutOfRange(node)) {
                                if (node.getNodeType() == Common.NodeType.Source)
                                    controller.mActiveVisualSourceNodes.add((IVisualSourceNode)node);
                                else
                                    controller.mActiveVisualTransformNodes.add((IVisualTransformNode)node);
                            }
                        }
                    }

                    // Record schedule time
                    long elapsed = SystemClock.elapsedRealtime() - controller.mVisualScheduleBegin;
                    // Schedule time covers only the work up to the pull, measured from
                    // mVisualScheduleBegin.
                    controller.mAnalysisInfo.mVisualMaxScheduleTime = Math.max(controller.mAnalysisInfo.mVisualMaxScheduleTime, elapsed);
                    Common.addTimeInfo(controller.mAnalysisInfo.mVisualScheduleInfo, elapsed, null, controller.mVisualRenderPts);

                    // Start pulling
                    controller.pullVisualSource();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing mVisualRunning after a failure lets the next scheduled run proceed instead
            // of returning early.
            controller.error(e);
            controller.mVisualRunning = false;
        }
    }

    private final ArrayList<Integer> mVisualRetiredNode;
    /**
     * Controller whose state every pass reads and writes; apart from the retired list the task
     * keeps no state of its own.
     */
    final ControllerImp controller;
}
