/*
 * Handles the outcome of resuming one audio source node. Either outcome first clears that node's
 * prepared listener. Success then lets the controller recheck its state on the calling thread.
 * Failure is logged and handed to controller.error through a posted AudioResumeErrorReport.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.IAudioSourceNode;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.OnNodeResumedListener;

/**
 * Resume listener for an audio source; on success only checkState runs.
 */
class AudioResumeListener implements OnNodeResumedListener
{

 public void onResumed(ISourceNode sourceNode)
 {
  long consume = SystemClock.elapsedRealtime() - begin;
  audioSourceNode.setOnPreparedListener(null);
  controller.checkState();
 }

 public void onResumeError(ISourceNode sourceNode, Exception exception)
 {
  Log.e("VideoEngine", (new StringBuilder()).append("    [Controller] Resume error audio source (").append(audioSourceNode.getName()).append(", ").append(audioSourceNode.getID()).append(") ").toString());
  audioSourceNode.setOnPreparedListener(null);
  exception.printStackTrace();
  // Errors are reported on the audio schedule handler, not on the callback's thread.
  controller.mAudioScheduleHandler.post(new AudioResumeErrorReport(this, exception));
 }

 final IAudioSourceNode audioSourceNode;
 /**
  * A SystemClock.elapsedRealtime value in milliseconds, since onResumed subtracts it from the
  * current elapsed time.
  */
 final long begin;
 final ControllerImp controller;

 AudioResumeListener(ControllerImp controller, long begin, IAudioSourceNode audioSourceNode)
 {
  // All three fields are fixed here, so one listener instance serves a single node's resume.
  this.controller = controller;
  this.begin = begin;
  this.audioSourceNode = audioSourceNode;
 }
}
