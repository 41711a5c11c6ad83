/*
 * Base for main-thread tasks. run throws a RuntimeException when called off the main looper's
 * thread. Otherwise it calls the subclass's execute only while the given MainLooperStatus reports
 * valid, and logs a warning and skips the work when it does not.
 */
package com.htc.videohighlights.util;

import android.os.Looper;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SafeRunnable
  implements Runnable
{
  protected static final Logger LOG = Logger.getLogger(SafeRunnable.class.getName());
  private final MainLooperStatus mMainLooperStatus;

  public SafeRunnable(MainLooperStatus mainLooperStatus)
  {
    this.mMainLooperStatus = mainLooperStatus;
  }

  public abstract void execute();

  /**
   * Final, so subclasses cannot skip the thread and status checks; their work goes in execute
   * instead.
   */
  public final void run()
  {
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      throw new RuntimeException("Only support main thread: " + Thread.currentThread());
    }
    if (this.mMainLooperStatus.isValid())
      execute();
    else
      LOG.log(Level.WARNING, "MainLooper's status is not valid: " + this.mMainLooperStatus.isValid());
  }
}
