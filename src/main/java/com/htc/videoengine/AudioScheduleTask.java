/*
 * Runs one audio scheduling pass. It merges queued schedule requests, then, guarded by
 * mAudioRunning, it does one of three things: resets audio at the seek position, pauses the output
 * when not Started, or asks the interpreter for the nodes at mAudioRenderPts, collects the
 * in-range sources and transforms and starts pulling them. On the pulling path mAudioRunning stays
 * set and AudioPullCallback finishes the pass; every other path clears it here.
 */
package com.htc.videoengine;

import android.os.SystemClock;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IAudioSourceNode;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.IAudioTransformNode;
import com.htc.videoengine.interfaces.IManagedNode;

import java.util.ArrayList;

class AudioScheduleTask implements Runnable {
    /**
     * Reused on every pass to receive retired node entries from getRetiredNodes before they go to
     * the interpreter.
     */
    private final ArrayList<Integer> mAudioRetiredNode;
    final ControllerImp this$0;

    @Override
    public void run() {
        long begin = SystemClock.elapsedRealtime();
        try {
            // Collapse queued audio schedules into this run
            synchronized (this.this$0.mAudioScheduleHandler) {
                // With more than one queued request, the remaining posts of mAudioSchedule are
                // removed and the count reset, so this pass serves them all; a count of one is
                // left unchanged.
                if (this.this$0.mAudioScheduleCount > 1) {
                    this.this$0.mAudioScheduleHandler.removeCallbacks(this.this$0.mAudioSchedule);
                    this.this$0.mAudioScheduleCount = 0;
                }
            }
            // A pass that starts while an earlier one is still pulling does nothing at all.
            if (!this.this$0.mAudioRunning) {
                this.this$0.mAudioRunning = true;
                // Only Started, Paused and Prepared with an output node do work; other states fall
                // through and mark audio as processed.
                if ((this.this$0.mState == IController$State.Started || this.this$0.mState == IController$State.Paused || this.this$0.mState == IController$State.Prepared) && this.this$0.mAudioOutputNode != null) {
                    this.this$0.mAudioScheduleBegin = begin;
                    // A seek restarts rendering at mCurrentPosition, clears buffered output and
                    // lets every node be handled, but pulls no source; the seek flag is not
                    // cleared here.
                    if (this.this$0.mSeek) {
                        this.this$0.mAudioRenderPts = this.this$0.mCurrentPosition;
                        this.this$0.mAudioOutputNode.clear();
                        // A true result from the interpreter marks this as the last audio round.
                        if (this.this$0.mInterpreter.onAudioSchedule(this.this$0, this.this$0.mAudioRenderPts, true)) {
                            this.this$0.mAudioRenderState = ControllerImp$RenderState.Last;
                        }
                        this.this$0.getRetiredNodes(this.mAudioRetiredNode);
                        this.this$0.mInterpreter.onAudioRetire(this.this$0, this.mAudioRetiredNode);
                        synchronized (this.this$0.mANodeMap) {
                            int size = this.this$0.mANodeMap.size();
                            for (int i = 0; i < size; i++) {
                                IManagedNode node = this.this$0.mANodeMap.valueAt(i);
                                this.this$0.handleNode(node);
                            }
                        }
                        this.this$0.checkState();
                        // Audio is marked processed and the guard cleared directly, since no pull
                        // callback will follow.
                        this.this$0.mAudioProcessed = true;
                        this.this$0.mAudioRunning = false;
                        return;
                    } else if (this.this$0.mState != IController$State.Started) {
                        // Paused or Prepared without a seek only pauses the output.
                        this.this$0.mAudioOutputNode.pause();
                        this.this$0.mAudioRunning = false;
                        return;
                    } else {
                        if (this.this$0.mInterpreter.onAudioSchedule(this.this$0, this.this$0.mAudioRenderPts, false)) {
                            this.this$0.mAudioRenderState = ControllerImp$RenderState.Last;
                        }
                        this.this$0.getRetiredNodes(this.mAudioRetiredNode);
                        this.this$0.mInterpreter.onAudioRetire(this.this$0, this.mAudioRetiredNode);
                        // The active lists are rebuilt from scratch on each pass, so nodes that
                        // leave range drop out.
                        this.this$0.mActiveAudioSourceNodes.clear();
                        this.this$0.mActiveAudioTransformNodes.clear();
                        // Collect the nodes in range as active sources and transforms
                        synchronized (this.this$0.mANodeMap) {
                            int size = this.this$0.mANodeMap.size();
                            for (int i = 0; i < size; i++) {
                                IManagedNode node = this.this$0.mANodeMap.valueAt(i);
                                this.this$0.handleNode(node);
                                // Every node is handled, but only nodes in range join the pull;
                                // nodes that are not Source are cast to audio transforms.
                                if (!this.this$0.isOutOfRange(node)) {
                                    if (node.getNodeType() == Common.NodeType.Source) {
                                        this.this$0.mActiveAudioSourceNodes.add((IAudioSourceNode) node);
                                    } else {
                                        this.this$0.mActiveAudioTransformNodes.add((IAudioTransformNode) node);
                                    }
                                }
                            }
                        }
                        long cost = SystemClock.elapsedRealtime() - this.this$0.mAudioScheduleBegin;
                        this.this$0.mAnalysisInfo.mAudioMaxScheduleTime = Math.max(cost, this.this$0.mAnalysisInfo.mAudioMaxScheduleTime);
                        Common.addTimeInfo(this.this$0.mAnalysisInfo.mAudioScheduleInfo, cost, null, this.this$0.mAudioRenderPts);
                        // mAudioRunning stays set; AudioPullCallback clears it, or runs the render
                        // after the last source answers.
                        this.this$0.pullAudioSource();
                        return;
                    }
                }
                if (this.this$0.mAudioOutputNode == null) {
                    // Without an audio output, audio is marked End so that the completion check in
                    // VisualRenderTask, which needs both render states at End, can pass.
                    this.this$0.mAudioRenderState = ControllerImp$RenderState.End;
                }
                this.this$0.mAudioProcessed = true;
                this.this$0.mAudioRunning = false;
            }
        } catch (Exception e) {
            // Any failure is reported through error and the guard is cleared, so later passes
            // still run.
            e.printStackTrace();
            this.this$0.error(e);
            this.this$0.mAudioRunning = false;
        }
    }

    AudioScheduleTask(ControllerImp this$0) {
        this.this$0 = this$0;
        this.mAudioRetiredNode = new ArrayList<>(10);
    }
}
