/*
 * Reports an audio resume failure by passing the stored exception to the controller's error method
 * when its handler runs it.
 */
package com.htc.videoengine;

class AudioResumeErrorReport implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final AudioResumeListener listener;
 final Exception exception;

 AudioResumeErrorReport(AudioResumeListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
