/*
 * Shared keys and fixed values: intent action names and extra keys, menu and segment indexes,
 * request codes, player retry settings, task file names, timing values and size limits. Several
 * groups reuse the same small integers; menu indexes, hyperlapse modes, segment indexes and
 * request codes all start at 0 or 1. A value is therefore only meaningful together with its key or
 * group. CommonUtils reads MIN_FREESPACE and TMP_FILE_PREFIX when it picks cache folders and names
 * temporary files.
 */
package com.htc.trimslow.utils;

public class Constants {
	
    /** Implicit Intent
     * ************************************************************/
    public static final String ACTION_NAME_SLOW = "com.htc.trimslow.intent.action.SLOW";
    public static final String ACTION_NAME_TRIM = "com.htc.trimslow.intent.action.TRIM";
    public static final String ACTION_NAME_EDIT = "com.htc.trimslow.intent.action.EDIT";
    public static final String ACTION_NAME_HYPERLAPSE_EDITOR = "com.htc.trimslow.intent.action.HYPERLAPSE_EDITOR"; // editor
    public static final String ACTION_NAME_HYPERLAPSE_CONVERTER = "com.htc.trimslow.intent.action.HYPERLAPSE_CONVERTER"; // converter
    public static final String ACTION_INTENT_LAUNCH_HYPERLAPSE = "com.htc.trimslow.intent.action.HYPERLAPSE"; // converter&editor
    public static final String ACTION_INTENT_LAUNCH_GALLERY = "com.htc.album.action.VIEW_FOLDER";

    /**
     * Extra names are matched as exact strings, so renaming one breaks any intent built with the
     * old value. These two are the plain lowercase strings "data" and "file".
     */
    public static final String KEY_INTENT_URI_PATH = "data";
    public static final String KEY_INTENT_FILE_PATH = "file";

    public static final String KEY_INTENT_RELAUNCH_GALLERY = "need_relaunch_gallery";
    public static final String KEY_INTENT_GALLERY_EXTRAS = "key_gallery_extras";
    public static final String KEY_INTENT_GALLERY_RESULT_TARGET = "key_result_target";
    public static final String KEY_INTENT_GALLERY_RESULT_ADD = "key_result_add";
    public static final String KEY_INTENT_GALLERY_RESULT_DELETE = "key_result_delete";
    
    //slow speed factor
    public static final String KEY_INTENT_SPEED_RECOVER_FACTOR = "speed_factor";
    
    //hyperlapse mode to distinguish converter or editor
    public static final String KEY_HYPERLAPSE_CONVERT_MODE = "KEY_HYPERLAPSE_CONVERT_MODE";        

    //it is a flag to distinguish whether hyperlapse start from gallery or from trimslow.
    public static final String KEY_COMES_FROM_RECEIVER = "KEY_FROM_RECEIVER";

    public static final String KEY_TARGET_ACTIVITY_CLASS = "KEY_TARGET_ACTIVITY_CLASS";

    /** 
     * Activity/Dialog keys
     * ************************************************************/
    public static final String KEY_AUTO_GEN_OUTPUT = "KEY_AUTO_GEN_OUTPUT";

    /**
     * UI Refresh
     * ********************************************************/
    public static final String KEY_FRAME_DROP_RATIO = "KEY_FRAME_DROP_RATIO";
    public static final String KEY_SOURCE_BITRATE = "KEY_SOURCE_BITRATE";

    /**
     * The three modes take distinct values 0 to 2, with 0 as the no-mode value.
     */
    public static final int HYPERLAPSE_MODE_NONE = 0;
    public static final int HYPERLAPSE_MODE_CONVERTER = 1;
    public static final int HYPERLAPSE_MODE_EDITOR = 2;

    public static final int VALUE_CUSTOMIZE_RESOLUTION = -1;

    /**
     * Menu indexes use the same values 0 to 2 as the segment indexes and request codes below, so
     * values from different groups must not be compared with each other.
     */
    public final static int MENU_SLOW_FUNC = 0;
    public final static int MENU_TRIM_FUNC = 1;
    public final static int MENU_HYPERLAPSE_FUNC = 2;
    public final static int HYPERLAPSE_PARAM_RATIO = 80;
    public final static int HYPERLAPSE_FIRST_SEGMENT = 0;
    public final static int HYPERLAPSE_SECOND_SEGMENT = 1;
    public final static int HYPERLAPSE_THIRD_SEGMENT = 2;

    /**
     * The four request codes 0 to 3 are distinct within this group, which is what lets a returned
     * result be told apart by its code.
     */
    public final static int REQ_CODE_SLOW2TRIM = 0;
    public final static int REQ_SLOW_ACTION = 1;
    public final static int REQ_TRIM_ACTION = 2;
    public final static int REQ_HYPERLAPSE_ACTION = 3;


    /**
     * Config Player ***************************************************
     * *******
     */
    public static final int MEDIA_PLAYER_RETRY_LIMIT = 5;
    /**
     * With a limit of 5 and 400 per wait, five waits add up to 2,000 in the same unit as the wait.
     */
    public static final int MEDIA_PLAYER_RETRY_TIME_WAIT = 400;

    /**
     * Config AV Adapter ***************************************************
     * *******
     */
    public static final String KEY_ENDCODE_DELAY = "KEY_DELAY";
    public static final String KEY_CONTENT_TITLE = "contentTitle";
    public static final String KEY_CONTENT_TEXT = "contentText";
    public static final String KEY_ICON_DRAWABLE_ID = "iconDrawableId";
    
    /**
     * A value list
     * ***********************************************************
     */
    public static final String SEMIVIDEO_FILE_NAME_MARK = ".hyperlapse";
    // End position of the file that is used to check if it has finished playing or
    // not.
    public static final long END_OF_FILE = Long.MAX_VALUE;
    /**
     * The 4L keeps the product in long arithmetic: 4 × 1024 × 1024 × 1024 = 4,294,967,296. In int
     * arithmetic that overflows past 2,147,483,647 and wraps to 0.
     */
    public static final long MAX_SUPPORT_SIZE = 4L * 1024 * 1024 * 1024; // 4GB

    /**
     * Evaluates to 2000, twice the 1000 of MINIMUM_TRIM_TIME.
     */
    public static final long MINIMUM_SUPPORT_VIDEO_TIME = 1000 * 2;
    public static final long MINIMUM_TRIM_TIME = 1000 * 1;

    /**
     * Support customization resource from Constants
     * ************************************************************
     */
    public static final String CONFIG_ASSET = "config.ini";

    /**
     * Timing ************************************************************
     */
    public static final long TIME_NOT_DELAY = 0L;
    public static final long TIME_DELAY_DEFAUTL = 20L;

    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes, which fits in int before widening to long.
     * CommonUtils.getCacheDir adds it to every space estimate, and the three-argument
     * isOutputSpaceEnough passes it on.
     */
    public static final long MIN_FREESPACE = 25 * 1024 * 1024;

    // Slow task file
    public static final String FILE_NAME_SLM = "slm_tasks.xml";
    /**
     * There is one XML task file for each task kind, under the names below.
     */
    public static final String FILE_NAME_TRIM = "trim_tasks.xml";
    public static final String FILE_NAME_HYPERLAPSE = "hyperlapse_tasks.xml";
    public static final String KEY_FORCE_NEW_TASK = "KEY_FORCE_NEW_TASK";
    public static final String KEY_SERVICE_RECONNECT = "KEY_SERVICE_RECONNECT";

    public static final String KEY_SLOW_AUDIO_SECTOR = "KEY_SLOW_AUDIO_SECTOR";

    public static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    public static final String KEY_TASK_ID = "KEY_TASK_ID";
    public static final String KEY_TASK_STATE = "KEY_TASK_STATE";
    public static final String KEY_TASK_PROGRESS = "KEY_TASK_PROGRESS";
    public static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    public static final String KEY_FILE_URI_PATH = "KEY_FILE_URI_PATH";
    public static final String KEY_OUTPUT_TEMP_FILE_PATH = "KEY_OUTPUT_TEMP_FILE_PATH";
    public static final String KEY_OUTPUT_FILE_PATH = "KEY_OUTPUT_FILE_PATH";
    public static final String KEY_OUTPUT_URI_PATH = "KEY_OUTPUT_URI_PATH";
    public static final String KEY_SECTORS = "KEY_SECTORS";
    public static final String KEY_DELAY_DURATION = "PAUSE_DELAY";
    public static final String KEY_NEED_TRANSCODE = "KEY_NEED_TRANSCODE";
    
    public static final String KEY_MDAT_OFFSET = "KEY_MDAT_OFFSET";
    public static final String KEY_MDAT_SIZE = "KEY_MDAT_SIZE";

    /**
     * 45 × 60 × 1000 + 10 × 1000 = 2,710,000, which is 45 minutes 10 seconds when counted in
     * milliseconds.
     */
    public static final long MAXIMUM_HYPERLAPSE_TIME = 45 * 60 * 1000 + (10 * 1000);

	/**
	 * CommonUtils puts this prefix before every temporary file name it builds, for example
	 * "_slm_v.mp4" for a source named "v.mp4".
	 */
	public static final String TMP_FILE_PREFIX = "_slm_";
	public static final String TEMP_FILE_POSTFIX = "@videoeditor";
    public static final String KEY_GOOGLE_SLOW_MOTION_VIDEO = "KEY_GOOGLE_SLOW_MOTION_VIDEO";
}
