/*
 * Receives the result of an audio source's prepare call. On success it records the time since
 * begin, tagged with the source name and the seek time, then detaches itself from the node and
 * asks the controller to check its state again. On failure it logs the node's name and ID and
 * detaches itself. It then posts an AudioPrepareErrorReport to the audio schedule handler, so the
 * controller's error method runs on that handler's thread rather than in the callback.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IAudioSourceNode;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.OnSourcePreparedListener;

class AudioPrepareListener implements OnSourcePreparedListener
{

 public void onPrepared(ISourceNode sourceNode)
 {
  long consume = SystemClock.elapsedRealtime() - begin;
  Common.addTimeInfo(controller.mAnalysisInfo.mAudioPrepareInfo, consume, sourceNode.getName(), seekTime);
  audioSourceNode.setOnPreparedListener(null);
  controller.checkState();
 }

 public void onPrepareError(ISourceNode sourceNode, Exception exception)
 {
  Log.e("VideoEngine", (new StringBuilder()).append("    [Controller] Preload error audio source (").append(audioSourceNode.getName()).append(", ").append(audioSourceNode.getID()).append(") ").toString());
  audioSourceNode.setOnPreparedListener(null);
  exception.printStackTrace();
  controller.mAudioScheduleHandler.post(new AudioPrepareErrorReport(this, exception));
 }

 final IAudioSourceNode audioSourceNode;
 final ControllerImp controller;
 final long begin;
 final long seekTime;

 AudioPrepareListener(ControllerImp controller, long begin, long seekTime, IAudioSourceNode audioSourceNode)
 {
  this.controller = controller;
  this.begin = begin;
  this.seekTime = seekTime;
  this.audioSourceNode = audioSourceNode;
 }
}
