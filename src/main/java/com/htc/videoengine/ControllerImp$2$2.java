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

 final ControllerImp$2 listener;
 final Exception exception;

 ControllerImp$2$2(ControllerImp$2 listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
