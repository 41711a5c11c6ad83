package com.htc.videoengine;

/**
 * Reports an audio resume error through controller.error on the audio schedule handler.
 */
class ControllerImp$5$1 implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final ControllerImp$5 listener;
 final Exception exception;

 ControllerImp$5$1(ControllerImp$5 listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
