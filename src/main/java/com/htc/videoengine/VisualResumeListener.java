/*
 * Receives the result of resuming a suspended visual source. The listener is attached to and
 * removed from suspendableNode, while visualSourceNode is the source whose downstream inputs are
 * refreshed and which is named in error logs. On success it detaches itself and posts a
 * VisualResumeInputUpdate to the visual schedule handler. On failure it logs the source's name and
 * ID, detaches itself and posts a VisualResumeErrorReport to that handler.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualSourceNode;
import com.htc.videoengine.interfaces.ISuspendableNode;
import com.htc.videoengine.interfaces.OnNodeResumedListener;

class VisualResumeListener implements OnNodeResumedListener
{

 public void onResumed(ISourceNode sourceNode)
 {
  long consume = SystemClock.elapsedRealtime() - begin;
  suspendableNode.setOnResumedListener(null);
  controller.mVisualScheduleHandler.post(new VisualResumeInputUpdate(this));
 }

 public void onResumeError(ISourceNode sourceNode, final Exception exception)
 {
  Log.e("VideoEngine", (new StringBuilder()).append("    [Controller] Resume error visual source (").append(visualSourceNode.getName()).append(", ").append(visualSourceNode.getID()).append(") ").toString());
  suspendableNode.setOnResumedListener(null);
  exception.printStackTrace();
  controller.mVisualScheduleHandler.post(new VisualResumeErrorReport(this, exception));
 }

 final long begin;
 final ControllerImp controller;
 final ISuspendableNode suspendableNode;
 final IVisualSourceNode visualSourceNode;

 VisualResumeListener(ControllerImp controller, long begin, IVisualSourceNode visualSourceNode, ISuspendableNode suspendableNode)
 {
  this.controller = controller;
  this.begin = begin;
  this.visualSourceNode = visualSourceNode;
  this.suspendableNode = suspendableNode;
 }
}
