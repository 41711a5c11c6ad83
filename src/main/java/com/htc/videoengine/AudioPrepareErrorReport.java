/*
 * Reports an audio prepare failure by passing the stored exception to the controller's error
 * method when the handler it was posted to runs it.
 */
package com.htc.videoengine;

class AudioPrepareErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final AudioPrepareListener listener;
 final Exception exception;

 AudioPrepareErrorReport(AudioPrepareListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
