/*
 * Maps a timestamp to one of three speeds split at two boundaries. Callers store a speed per
 * segment with setSpeed and the boundaries with setTorchTimestamp. setTorchTimestamp scales its
 * inputs by 1000 before getSpeed compares timestamps against them.
 */
package com.galvetec.app.hyperlapse.utils;

import com.htc.trimslow.utils.Log;

public class HyperlapseRenderSpeedRecorder
{
  private static final String TAG = HyperlapseRenderSpeedRecorder.class.getSimpleName();
  /**
   * Speeds and boundaries stay 0 until set. With both boundaries at 0, a timestamp of 0 or less
   * gets firstSegmentSpeed and any positive one gets thirdSegmentSpeed.
   */
  int firstSegmentSpeed;
  long firstSegmentTorchTimestamp;
  int secondSegmentSpeed;
  long secondSegmentTorchTimestamp;
  int thirdSegmentSpeed;

  public int getSpeed(long timestamp)
  {
    Log.d(TAG, "getSpeed->firstSegmentTorchTimeStamp: " + this.firstSegmentTorchTimestamp + ", secondSegmentTorchTimeStamp: " + this.secondSegmentTorchTimestamp + ", timestamp: " + timestamp);
    Log.d(TAG, "getSpeed->firstSegmentSpeed: " + this.firstSegmentSpeed + ", secondSegmentSpeed: " + this.secondSegmentSpeed + ", thirdSegmentSpeed: " + this.thirdSegmentSpeed);
    int speed;
    // With boundaries 5000 and 9000, timestamp 5000 gets the first speed, 7000 the second and 9000
    // the third. If the second boundary is not above the first, the middle speed is never
    // returned.
    if (timestamp <= this.firstSegmentTorchTimestamp)
      speed = this.firstSegmentSpeed;
    else if ((timestamp > this.firstSegmentTorchTimestamp) && (timestamp < this.secondSegmentTorchTimestamp))
      speed = this.secondSegmentSpeed;
    else if (timestamp >= this.secondSegmentTorchTimestamp)
      speed = this.thirdSegmentSpeed;
    else
    {
      Log.d(TAG, "getSpeed->firstSegmentTorchTimeStamp: " + this.firstSegmentTorchTimestamp + ", secondSegmentTorchTimeStamp: " + this.secondSegmentTorchTimestamp + ", timestamp: " + timestamp);
      speed = 1;
    }
    return speed;
  }

  public void setSpeed(int segmentId, int speed)
  {
    switch (segmentId)
    {
    case 0:
      this.firstSegmentSpeed = speed;
      break;
    case 1:
      this.secondSegmentSpeed = speed;
      break;
    case 2:
      this.thirdSegmentSpeed = speed;
      break;
    // Ids other than 0, 1 or 2 are only logged and change no speed.
    default:
      Log.d(TAG, "Wrong segmentID: " + segmentId);
      break;
    }
  }

  public void setTorchTimestamp(long firstTimestamp, long secondTimestamp)
  {
    // Example: setTorchTimestamp(5, 9) stores boundaries 5000 and 9000.
    this.firstSegmentTorchTimestamp = (1000L * firstTimestamp);
    this.secondSegmentTorchTimestamp = (1000L * secondTimestamp);
  }
}
