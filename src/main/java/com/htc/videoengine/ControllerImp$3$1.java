package com.htc.videoengine;

/**
 * Reports an audio prepare error through controller.error on the audio schedule handler.
 */
class ControllerImp$3$1 implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final AudioPrepareListener listener;
 final Exception exception;

 ControllerImp$3$1(AudioPrepareListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
