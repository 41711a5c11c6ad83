package com.htc.videoengine;

/**
 * Reports a transform node resume error through controller.error on the posting thread.
 */
class ControllerImp$6$1 implements Runnable
{

 public void run()
 {
  listener.controller.error(exception);
 }

 final TransformResumeListener listener;
 final Exception exception;

 ControllerImp$6$1(TransformResumeListener listener, Exception exception)
 {
  this.listener = listener;
  this.exception = exception;
 }
}
