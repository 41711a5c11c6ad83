/*
 * Int codes for an item's orientation: PORTRAIT is 0 and LANDSCAPE is 1.
 */
package com.htc.zoe;

public final class MediaItemFormat
{
  public static final int LANDSCAPE = 1;
  public static final int PORTRAIT = 0;
}
