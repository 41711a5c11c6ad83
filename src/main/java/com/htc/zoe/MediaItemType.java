/*
 * Int codes for a media item's kind: UNKOWN is 0, PHOTO is 1 and VIDEO is 2.
 */
package com.htc.zoe;

public final class MediaItemType
{
  public static final int PHOTO = 1;
  public static final int UNKOWN = 0;
  public static final int VIDEO = 2;
}
