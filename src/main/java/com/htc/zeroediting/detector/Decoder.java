/*
 * Offers readSamples, which leaves the array untouched and returns 0 for any input.
 */
package com.htc.zeroediting.detector;

public class Decoder {

  public int readSamples(float[] samples) {
    return 0;
  }
}
