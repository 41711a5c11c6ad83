/*
 * Receives the result of a visual source's seek. On completion it records the time since begin,
 * tagged with the source name and the requested seek time, then detaches itself from the node and
 * asks the controller to check its state again. On error it logs the node's name and ID, detaches
 * itself and posts a VisualSeekErrorReport to the visual schedule handler, so the controller's
 * error method runs on that handler's thread.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.OnSourceSeekCompleteListener;

class VisualSeekListener implements OnSourceSeekCompleteListener
{

 public void onSeekComplete(ISourceNode sourceNode, long time)
 {
  long consume = SystemClock.elapsedRealtime() - begin;
  Common.addTimeInfo(controller.mAnalysisInfo.mVisualSeekInfo, consume, sourceNode.getName(), seekTime);
  node.setOnSeekCompleteListener(null);
  controller.checkState();
 }

 public void onSeekError(ISourceNode sourceNode, final Exception exception)
 {
  Log.e("VideoEngine", (new StringBuilder()).append("  [Controller] Seek error visual source (").append(node.getName()).append(", ").append(node.getID()).append(")").toString());
  node.setOnSeekCompleteListener(null);
  exception.printStackTrace();
  controller.mVisualScheduleHandler.post(new VisualSeekErrorReport(this, exception));
 }

 final long begin;
 final long seekTime;
 final ControllerImp controller;
 final ISourceNode node;

 VisualSeekListener(ControllerImp controller, long begin, long seekTime, ISourceNode node)
 {
  this.controller = controller;
  this.begin = begin;
  this.seekTime = seekTime;
  this.node = node;
 }
}
