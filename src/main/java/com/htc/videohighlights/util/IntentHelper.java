package com.htc.videohighlights.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import com.htc.videohighlights.GPpicker.ViewPagerMusicPickerActivity;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

/**
 * Help context to launch some activity
 */
public class IntentHelper {

    private static final String LOG_TAG = IntentHelper.class.getSimpleName();

    /**
     * Opens the video settings screen for a result under request code 1004. A null activity is
     * only logged, and nothing is launched.
     */
    public static void launchVideoSetting(Activity activity, String trimmingAudioFilePath, String userSelectedFilePath, long trimmingAudioStartTime, long trimmingAudioEndTime, boolean isIncludeAudio, boolean isChooseDefault, long projectDuration)
    {
        if(activity == null)
        {
            Log.d(LOG_TAG, "launchVideoSetting context = null");
            return;
        }

        Intent intent = new Intent();
        // The target class is named by string in the ZeroEditingPublicResource.PACKAGE_NAME
        // package, so a rename of that activity is not caught at compile time.
        intent.setComponent(new ComponentName( ZeroEditingPublicResource.PACKAGE_NAME, "com.htc.videohighlights.settings2.VideoSettingsActivity" ));

        Bundle bundle = new Bundle();
        bundle.putString("TRIMMING_AUDIO_FILE_PATH", trimmingAudioFilePath);
        bundle.putString("USER_SELECTED_FILE_PATH", userSelectedFilePath);
        bundle.putLong("TRIMMING_AUDIO_START_TIME", trimmingAudioStartTime);
        bundle.putLong("TRIMMING_AUDIO_END_TIME", trimmingAudioEndTime);
        bundle.putBoolean("OPTION_INCLUDE_SOURCE_AUDIO", isIncludeAudio);
        bundle.putBoolean("IS_DEFAULT_MUSIC", isChooseDefault);
        bundle.putLong("PROJECT_DURATION", projectDuration);
        intent.putExtras(bundle);
        // This is added after putExtras, so it sits in the same extras map as the bundle values.
        intent.putExtra("BI_NO_NEED_ORIGIN", true);
        activity.startActivityForResult(intent, 1004);
    }

    /**
     * Looks up the media store row whose DATA column equals filePath. If a row matches, this
     * returns a content URI built from its _ID. If none matches and filePath is non-null, it
     * inserts a new row for that path and returns the insert result, which may be null. With no
     * match and a null filePath it returns null.
     */
    public static Uri getAudioContentUri(final Context context, final String filePath)
    {
        Log.d(LOG_TAG, "[MBEAT][getAudioContentUri] filePath = " + filePath);
        Uri audioUri = null;
        Cursor cursor = context.getContentResolver().query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                            new String[] { MediaStore.Audio.Media._ID },
                                                            MediaStore.Audio.Media.DATA + "=? ",
                                                            new String[] { filePath },
                                                            null);
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int id = cursor.getInt(idx);
            audioUri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id);
        } else if (filePath != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, filePath);
            audioUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        // Closed after either branch, including when a row was inserted.
        if (cursor != null) {
            cursor.close();
        }
        return audioUri;
    }

    /**
     * previousPath takes precedence over musicPath for the data URI. current_music_path is added
     * only when putCurrentMusicPath is set, and its value may be null.
     */
    public static void launchMusicSearch(Activity activity, int requestCode, String musicPath, String previousPath, boolean putCurrentMusicPath, int initialPage, boolean openSearch, long projectDuration, boolean sourceInclude)
    {
        if(activity == null)
        {
            Log.d(LOG_TAG, "going to launchMusicSearch, but context == null");
            return ;
        }
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("initial_page", initialPage);
        intent.putExtra("open_search", openSearch);
        // Stored as a long extra, so the receiver must read it with getLongExtra.
        intent.putExtra("project_duration",(long)projectDuration);
        intent.putExtra("source_include", sourceInclude);

        if(putCurrentMusicPath)
        {
            intent.putExtra("current_music_path", previousPath);
        }

        if(previousPath != null)
        {
            // This can insert a media store row as a side effect when the path is not yet indexed.
            Uri audioUri = getAudioContentUri(activity, previousPath);
            Log.d(LOG_TAG, "[MBEAT][startRefineMusic] audioUri = " + audioUri);
            intent.setData(audioUri);
        }
        else if (musicPath != null)
        {
            Log.d(LOG_TAG, "[MBEAT][startRefineMusic] mProject.getUserSelectedMusic() = " + musicPath);
            Uri audioUri = getAudioContentUri(activity, musicPath);
            Log.d(LOG_TAG, "[MBEAT][startRefineMusic] audioUri = " + audioUri);
            intent.setData(audioUri);
        }

        intent.setComponent(new ComponentName( ZeroEditingPublicResource.PACKAGE_NAME, ViewPagerMusicPickerActivity.class.getName() ));
        intent.putExtra("BI_NO_NEED_ORIGIN", true);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final LruCache<String, Session> sSessionCache = new LruCache<String, Session>(10);
}
