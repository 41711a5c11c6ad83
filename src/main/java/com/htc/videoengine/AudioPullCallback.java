/*
 * Receives the answer of each audio source pulled in one render round, and once the last source
 * has answered, either renders the round or retries it. Each callback records how long its source
 * took. It then marks the round for dropping (NotReady or Error), hands a Ready buffer array to
 * the node, or accepts a Repeat as is. It counts down the controller's shared
 * mAudioPullSourceCount. The callback that brings the count to zero runs mAudioRender, or, if any
 * source asked to drop, schedules another audio run and clears mAudioRunning.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IAudioSourceNode$PullState;
import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IAudioPullCallback;

import java.nio.ByteBuffer;

class AudioPullCallback implements IAudioPullCallback {
    private static final boolean $assertionsOff;
    /**
     * Any source in the current round can set this, and it is read only when the count reaches
     * zero, so one NotReady or failing source makes the whole round retry; it is cleared again on
     * that retry path.
     */
    private boolean mDropRendering;
    final ControllerImp this$0;

    @Override
    public void callback(ISourceNode node, long pts, IAudioSourceNode$PullState state, ByteBuffer[] buffers, int size) {
        try {
            long cost = SystemClock.elapsedRealtime();
            // The cost is the current clock minus the node's long under key -65530, read with the
            // current time as the default.
            cost -= node.getLong(-65530, cost);
            Common.addTimeInfo(this.this$0.mAnalysisInfo.mAudioMaxPullInfo, cost, node.getName(), pts);
            if (state == IAudioSourceNode$PullState.NotReady) {
                this.mDropRendering = true;
                this.this$0.mAnalysisInfo.mAudioNotReadyCount++;
            } else if (state == IAudioSourceNode$PullState.Error) {
                this.this$0.error(new Common.CommonException("Pull audio source (" + node.getName() + ", " + node.getID() + ") got error", -1));
                this.mDropRendering = true;
            } else if (state == IAudioSourceNode$PullState.Ready) {
                // A Ready result must supply buffers whose size equals the audio output's frame
                // size; otherwise the exception is caught below, reported through error and
                // mAudioRunning cleared, and this source is not counted down.
                if (buffers == null || size != this.this$0.mAudioOutputNode.getInputFormat().getFrameSize()) {
                    throw new Common.CommonException("[Controller] Audio source (" + node.getName() + ", " + node.getID() + ") buffer does not enough", -1);
                }
                node.setProperty(-65532, buffers);
            } else if (state != IAudioSourceNode$PullState.Repeat && !$assertionsOff) {
                throw new AssertionError();
            }
            // Render once the last pending source has answered
            ControllerImp controllerImp = this.this$0;
            controllerImp.mAudioPullSourceCount--;
            if (this.this$0.mAudioPullSourceCount == 0) {
                ControllerImp controllerImp2;
                if (this.mDropRendering) {
                    cost = SystemClock.elapsedRealtime() - this.this$0.mAudioPullSourceBegin;
                    Common.addTimeInfo(this.this$0.mAnalysisInfo.mAudioMaxRunInfo, cost, null, this.this$0.mAudioRenderPts);
                    this.this$0.mAnalysisInfo.mAudioMaxSourcePullTime = Math.max(cost, this.this$0.mAnalysisInfo.mAudioMaxSourcePullTime);
                    controllerImp2 = this.this$0;
                    // Counts consecutive dropped rounds; it is reset when a round renders or when
                    // an export frame is given up.
                    controllerImp2.mAudioPullRertyCount++;
                    this.mDropRendering = false;
                    if (this.this$0.mState == IController$State.Started) {
                        // Retry shortly; during export give up on the frame after too many retries
                        if (!this.this$0.mExport || this.this$0.mAudioPullRertyCount <= 400) {
                            this.this$0.scheduleAudio(5);
                        } else {
                            Log.e("VideoEngine", "[Controller] Audio export drop frame PTS: " + (this.this$0.mAudioRenderPts / 1000.0f) + "ms");
                            this.this$0.mAudioPullRertyCount = 0;
                            this.this$0.mAudioRender.run();
                            return;
                        }
                    }
                    // Reached after a retry is scheduled or when the controller is not Started:
                    // the time since mAudioScheduleBegin is recorded and mAudioRunning cleared, so
                    // the next AudioScheduleTask pass is not skipped by its guard.
                    cost = SystemClock.elapsedRealtime() - this.this$0.mAudioScheduleBegin;
                    this.this$0.mAnalysisInfo.mAudioRunCount++;
                    this.this$0.mAnalysisInfo.mAudioTotalRunTime += cost;
                    this.this$0.mAnalysisInfo.mAudioMaxRunTime = Math.max(cost, this.this$0.mAnalysisInfo.mAudioMaxRunTime);
                    this.this$0.mAnalysisInfo.mAudioMinRunTime = Math.min(cost, this.this$0.mAnalysisInfo.mAudioMinRunTime);
                    this.this$0.mAudioRunning = false;
                    return;
                }
                cost = SystemClock.elapsedRealtime() - this.this$0.mAudioPullSourceBegin;
                this.this$0.mAnalysisInfo.mAudioMaxSourcePullTime = Math.max(cost, this.this$0.mAnalysisInfo.mAudioMaxSourcePullTime);
                this.this$0.mAudioPullRertyCount = 0;
                this.this$0.mAudioRender.run();
                return;
            } else if (this.this$0.mAudioPullSourceCount < 0) {
                this.this$0.error(new Common.CommonException("Unexpected pull callback", -1));
                this.this$0.mAudioRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.this$0.error(e);
            this.this$0.mAudioRunning = false;
        }
    }

    static {
        // True when assertions are disabled for ControllerImp, which skips the unknown-state
        // check.
        $assertionsOff = !ControllerImp.class.desiredAssertionStatus();
    }

    AudioPullCallback(ControllerImp this$0) {
        this.this$0 = this$0;
        this.mDropRendering = false;
    }
}
