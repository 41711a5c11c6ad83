/*
 * Only static constants, with no logic: integer codes named as media and music-analysis callbacks,
 * string keys and command values named for play control, project and beat extras, a seek limit,
 * and two boolean flags.
 */
package com.htc.videohighlights.fragment.view;

public class HighlightViewDefine {

    public static final int CALLBACK_MEDIA_SEEK_COMPLETE    = 0x04;
    public static final int CALLBACK_MEDIA_OUTRO_START      = 0xC8; /* 200 */

    /**
     * 0x64 is 100 in decimal, half of CALLBACK_MEDIA_OUTRO_START.
     */
    public static final int   PARA_PLAY = 0x64;
    public final static String PARA_PLAY_KEY = "zero_player";
    public final static String PARA_START = "start_play";
    public final static String PARA_STOP = "stop_play";
    public final static String PARA_PAUSE = "pause_play";
    public final static String PARA_RESUME = "resume_play";
    public static final int CALLBACK_MUSIC_ANALYSIS_COMPLETE = 1001;

    public static final String ProjectName = "project_name";
    public static final String CoverPath = "cover_path";

    public static final int NATIVE_MEDIA_PREPARED = 0x01;
    public static final int SeekLimit = 1000;
    /**
     * ISFORSEEK and NOTFORSEEK are plain true and false under readable names.
     */
    public static final boolean ISFORSEEK = true;
    public static final boolean NOTFORSEEK = false;
    public static final int CALLBACK_MUSIC_ANALYSIS_LAST_BEAT  = 1002;
    public static final String LAST_BEAT_DURATION = "last_beat_duration";
    public static final String LAST_BEAT_TIME = "last_beat_time";

}
