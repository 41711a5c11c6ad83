/*
 * Receives the result of a visual source's prepare call. On success it records the prepare time
 * since begin against the seek time and detaches itself. It does not call checkState here; it
 * posts a VisualPrepareInputUpdate to the visual schedule handler, which refreshes downstream
 * transform inputs before checking state. On failure it logs the node's name and ID, detaches
 * itself and posts a VisualPrepareErrorReport to the same handler.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.OnSourcePreparedListener;

class VisualPrepareListener implements OnSourcePreparedListener
{

 public void onPrepared(ISourceNode sourceNode)
 {
  long consume = SystemClock.elapsedRealtime() - begin;
  Common.addTimeInfo(controller.mAnalysisInfo.mVisualPrepareInfo, consume, sourceNode.getName(), seekTime);
  visualSourceNode.setOnPreparedListener(null);
  controller.mVisualScheduleHandler.post(new VisualPrepareInputUpdate(this));
 }

 public void onPrepareError(ISourceNode sourceNode, final Exception exception)
 {
  Log.e("VideoEngine", (new StringBuilder()).append("    [Controller] Preload error visual source (").append(visualSourceNode.getName()).append(", ").append(visualSourceNode.getID()).append(") ").toString());
  visualSourceNode.setOnPreparedListener(null);
  exception.printStackTrace();
  controller.mVisualScheduleHandler.post(new VisualPrepareErrorReport(this, exception));
 }

 final ControllerImp controller;
 final long begin;
 final long seekTime;
 final IVisualSourceNode visualSourceNode;

 VisualPrepareListener(ControllerImp controller, long begin, long seekTime, IVisualSourceNode visualSourceNode)
 {
  this.controller = controller;
  this.begin = begin;
  this.seekTime = seekTime;
  this.visualSourceNode = visualSourceNode;
 }
}
