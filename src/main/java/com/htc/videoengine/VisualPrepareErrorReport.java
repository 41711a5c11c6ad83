/*
 * Reports a visual prepare failure by passing the stored exception to the controller's error
 * method when its handler runs it.
 */
package com.htc.videoengine;

class VisualPrepareErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final VisualPrepareListener listener;
 final Exception exception;

 VisualPrepareErrorReport(VisualPrepareListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
