/*
 * Reports an audio seek failure by passing the stored exception to the controller's error method
 * when its handler runs it.
 */
package com.htc.videoengine;

class AudioSeekErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final AudioSeekListener listener;
 final Exception exception;

 AudioSeekErrorReport(AudioSeekListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
