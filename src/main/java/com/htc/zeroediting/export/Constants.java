package com.htc.zeroediting.export;

import com.htc.videohighlights.util.DeviceWhiteList;

/**
 * The KEY_ values are used as intent and bundle entry names, so sender and ExportService must read
 * and write the same strings, and renaming one breaks the link silently. EXPORT_QUALITY_NORMAL is
 * 0 and EXPORT_QUALITY_HIGH is 1. TEMP_FILE_POSTFIX marks an unfinished export file, while
 * MP4_EXTENSION_NAME is the final file suffix. IS_BACKGROUND_EXPORT is computed once, when this
 * class is loaded, from the device white list, and it does not change for the life of the process.
 * The camera action strings and the requested_from value must match what the camera sends.
 */
public class Constants {

    /** Service intent action to export done */
    public static final String ACTION_EXPORT_DONE = "ACTION_EXPORT_DONE";

    /** Permission required for the export done broadcast */
    public static final String PERMISSION_EXPORT_DONE_BROADCAST = "com.htc.sense.permission.HMS_ZERO";

    /**
     * The file name used to save export result
     */
    public static final String KEY_EXPORT_FILE_NAME = "KEY_EXPORT_FILE_NAME";

    /**
     * The {@link MediaItem} list used to generate the export project
     */
    public static final String KEY_MEDIA_ITEM_LIST = "KEY_MEDIA_ITEM_LIST";

    /**
     * The export script path
     */
    public static final String KEY_ENGINE_SCRIPT = "KEY_ENGINE_SCRIPT";

    /**
     * The {@link MediaItem} path used as background audio
     */
    public static final String KEY_AUDIO_TRACK = "KEY_AUDIO_TRACK";

    /**
     * The export temp file path
     */
    public static final String KEY_OUTPUT_FILE_PATH = "KEY_OUTPUT_FILE_PATH";

    /**
     * The export temp file name
     */
    public static final String KEY_OUTPUT_FILE_NAME = "KEY_OUTPUT_FILE_NAME";

    /**
     * The export folder temp file path
     */
    public static final String KEY_OUTPUT_TEMP_FILE_PATH = "KEY_OUTPUT_TEMP_FILE_PATH";

    /**
     * The export file uri
     */
    public static final String KEY_OUTPUT_URI = "KEY_OUTPUT_URI";

    /**
     * The {@link ProjectItem} id
     */
    public static final String KEY_PROJECT_ID = "KEY_PROJECT_ID";

    /**
     * This bundle cloud contain the export parameters or notification contents
     */
    public static final String KEY_BUNDLE = "KEY_BUNDLE";

    /**
     * The messenger of the caller of the export service
     */
    public static final String KEY_MESSENGER = "KEY_MESSENGER";

    /**
     * The current progress task
     */
    public static final String KEY_TASK_PROGRESS = "KEY_TASK_PROGRESS";

    /**
     * The current progress task state
     */
    public static final String KEY_TASK_STATE = "KEY_TASK_STATE";

    /**
     * The current export task type
     */
    public static final String KEY_TASK_TYPE = "KEY_TASK_TYPE";

    /**
     * The task error code
     */
    public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";

    /**
     * The task error message
     */
    public static final String KEY_ERROR_MSG = "KEY_ERROR_MSG";

    // Notification
    /** Default Notification ID */
    public static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";

    /** Title of The Notification */
    public static final String KEY_CONTENT_TITLE = "KEY_CONTENT_TITLE";

    /** Text Content of The Notification */
    public static final String KEY_CONTENT_TEXT = "KEY_CONTENT_TEXT";

    /** Action intent for pending intent */
    public static final String KEY_CONTENT_INTENT = "KEY_CONTENT_INTENT";

    /**
     * Export video quality is high
     */
    public static final int EXPORT_QUALITY_HIGH = 1;

    /**
     * Export video quality is normal
     */
    public static final int EXPORT_QUALITY_NORMAL = 0;

    /**
     * Export video quality is key
     */
    public static final String KEY_EXPORT_QUALITY = "KEY_EXPORT_QUALITY";

    /**
     * Export temp file postfix
     */
    public static final String TEMP_FILE_POSTFIX = "@vhexport";

    /**
     * Export file name postfix
     * */
    public static final String MP4_EXTENSION_NAME = ".mp4";

    /**
     * Action to pause the camera's background encoding.
     */
    public static final String PARAM_REQUEST_FROM_CAMERA_TO_PAUSE_EXPORT = "com.htc.intent.action.PAUSE_BACKGROUND_ENCODING";

    /**
     * Action to resume the camera's background encoding.
     */
    public static final String PARAM_REQUEST_FROM_CAMERA_TO_RESUME_EXPORT = "com.htc.intent.action.RESUME_BACKGROUND_ENCODING";

    /**
     * Request form parameter
     */
    public static final String PARAM_REQUEST_FROM = "requested_from";

    /**
     * Camera Package Name
     */
    public static final String PARAM_REQUEST_FROM_CAMERA= "com.htc.camera";

    /**
     * WakeLock tag of the background export service.
     */
    public static final String WAKELOCK_TAG_BACKGROUND_SERVICE = "HTCZeroExport_0";

    /**
     * Setting key for "Share and important Information" dialog not show again.
     */
    public static final String SETTING_DONT_SHOW_LEGAL = "com.htc.zeroediting.LEGAL_INFORMATION";

    /**
     * Whether export runs in background, decided by the device white list.
     */
    public static final boolean IS_BACKGROUND_EXPORT = DeviceWhiteList.isDeviceInWhiteList();

    /**
     * Name of default export folder.
     */
    public static final String EXPORT_FOLDER_NAME = "Zoe Highlights";

    /**
     * Setting key for "4K2K Notice" dialog not show again.
     */
    public static final String SETTING_SKIP_4K2K_CONFIRM = "com.htc.zeroediting.SKIP_4K2K_CONFIRM";
}
