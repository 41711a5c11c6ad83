/*
 * Reports a visual resume failure by passing the stored exception to the controller's error method
 * when its handler runs it.
 */
package com.htc.videoengine;

class VisualResumeErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final VisualResumeListener listener;
 final Exception exception;

 VisualResumeErrorReport(VisualResumeListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
