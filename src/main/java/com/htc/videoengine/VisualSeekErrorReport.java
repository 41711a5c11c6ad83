/*
 * Reports a visual seek failure by passing the stored exception to the controller's error method
 * when its handler runs it.
 */
package com.htc.videoengine;

class VisualSeekErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final VisualSeekListener listener;
 final Exception exception;

 VisualSeekErrorReport(VisualSeekListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
