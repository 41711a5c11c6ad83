/*
 * Logs resume failures of a visual transform node with its name and ID, then posts a
 * TransformResumeErrorReport so the controller's error method runs later on a handler thread.
 */
package com.htc.videoengine;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.OnNodeResumedListener;

class TransformResumeListener implements OnNodeResumedListener
{

 public void onResumed(ISourceNode sourceNode)
 {
  long consume = SystemClock.elapsedRealtime() - begin;
 }

 /**
  * The no-argument Handler binds to the Looper of the calling thread, so the report runs on
  * whichever thread delivered the failure, and constructing it throws if that thread has no
  * Looper.
  */
 public void onResumeError(ISourceNode sourceNode, final Exception exception)
 {
  Log.e("VideoEngine", (new StringBuilder()).append("    [Controller] Resume error visual trabsform node (").append(visualTransformNode.getName()).append(", ").append(visualTransformNode.getID()).append(") ").toString());
  exception.printStackTrace();
  (new Handler()).post(new TransformResumeErrorReport(this, exception));
 }

 final long begin;
 final ControllerImp controller;
 final IVisualTransformNode visualTransformNode;

 TransformResumeListener(ControllerImp controller, long begin, IVisualTransformNode visualTransformNode)
 {
  this.controller = controller;
  this.begin = begin;
  this.visualTransformNode = visualTransformNode;
 }
}
