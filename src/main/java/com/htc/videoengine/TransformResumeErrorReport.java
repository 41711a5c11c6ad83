/*
 * Reports a visual transform node's resume failure by passing the stored exception to the
 * controller's error method when the receiving handler runs it.
 */
package com.htc.videoengine;

class TransformResumeErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final TransformResumeListener listener;
 final Exception exception;

 TransformResumeErrorReport(TransformResumeListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
