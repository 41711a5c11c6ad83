/*
 * Defines integer constants from 1003 to 1012 with no value repeated, also distinct from 1002 and
 * 4002 in the pickers, so results keyed by them can be told apart.
 */
package com.htc.videohighlights;

public class VideoHighlightActivity
{
  public static final int REQUEST_INCLUDE_CLIP_AUDIO = 1009;
  public static final int REQUEST_RESTORE_CHRONOLOGICAL = 1008;
  public static final int REQUEST_RESTORE_DEFAULT_TRACK = 1007;
  public static final int REQUEST_FAKE_TRIM = 1006;
  public static final int REQUEST_REMIXALERT = 1005;
  public static final int REQUEST_TRIM = 1004;
  public static final int REQUEST_MUSIC = 1003;
  public static final int REQUEST_MUSIC_PICKER = 1011;
  public static final int REQUEST_CONTENT_PICKER = 1012;
  public static final int REQUEST_THEME_PICKER = 1010;
}
