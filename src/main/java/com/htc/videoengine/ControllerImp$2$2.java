package com.htc.videoengine;

/**
 * Reports a visual prepare error through controller.error on the visual schedule handler.
 */
class ControllerImp$2$2 implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final VisualPrepareListener listener;
 final Exception exception;

 ControllerImp$2$2(VisualPrepareListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
