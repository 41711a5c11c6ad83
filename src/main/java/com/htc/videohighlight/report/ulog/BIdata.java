/*
 * Holds static counters that start at zero and a theme string that starts null; every part of the
 * process shares them.
 */
package com.htc.videohighlight.report.ulog;

public class BIdata
{
  public static int total = 0;
  public static int remix = 0;
  public static int select_music = 0;
  public static int trim = 0;
  public static int duration = 0;
  public static int chronological = 0;
  public static int video_audio = 0;
  public static String BI_Theme = null;
}
