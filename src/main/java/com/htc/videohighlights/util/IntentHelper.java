/*
 * Builds and starts the intents that open the video settings, music picker, cloud share and invite
 * screens for a result. It also bridges export requests to ExportService and turns the service's
 * callbacks into Message codes sent to a caller's Messenger. launchMusicSearch turns its music
 * path into a media-store content URI through getAudioContentUri before starting the picker.
 * addExport queues a task and registers a relay listener from relayExportState only once the
 * service accepts it; that relay unregisters itself on completion or error. Every outgoing message
 * goes through reply, which ignores a null Messenger.
 */
package com.htc.videohighlights.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import com.htc.videohighlights.GPpicker.ViewPagerMusicPickerActivity;
import com.htc.videohighlights.VideoHighlightActivity;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ErrorCode;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.export.ExportServiceGateway;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.task.VideoEditorProject;

import java.util.ArrayList;

/**
 * Help context to launch some activity
 */
public class IntentHelper {

    private static final String LOG_TAG = IntentHelper.class.getSimpleName();

    /**
     * Opens the settings screen for result REQUEST_TRIM, passing the trimmed-audio range, the
     * chosen file, the source-audio and default-music flags and the project length as extras. A
     * null activity only logs and returns, so that call never produces a result.
     */
    public static void launchVideoSetting(Activity activity, String trimmingAudioFilePath, String userSelectedFilePath, long trimmingAudioStartTime, long trimmingAudioEndTime, boolean isIncludeAudio, boolean isChooseDefault, long projectDuration)
    {
        if(activity == null)
        {
            Log.d(LOG_TAG, "launchVideoSetting context = null");
            return;
        }

        Intent intent = new Intent();
        // The target is a fully qualified class name given as a string inside the package from
        // ZeroEditingPublicResource, so renaming that activity is not caught at compile time.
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
        // Added after putExtras; launchMusicSearch sets the same flag, so both launched screens
        // receive it.
        intent.putExtra("BI_NO_NEED_ORIGIN", true);
        activity.startActivityForResult(intent, VideoHighlightActivity.REQUEST_TRIM);
    }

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
        // moveToFirst is false for an empty result, which sends a non-null path to the insert
        // branch; if several rows share the path, only the first is used.
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int id = cursor.getInt(idx);
            audioUri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id);
        } else if (filePath != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, filePath);
            audioUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        // Closed after both branches, because the insert branch can run while an empty cursor is
        // still open.
        if (cursor != null) {
            cursor.close();
        }
        return audioUri;
    }

    /**
     * Starts the music picker for requestCode with paging, search, duration and source-audio
     * extras. The data URI comes from previousPath when set, else from musicPath; with both null
     * no data is set. current_music_path carries previousPath, not musicPath, and only when
     * putCurrentMusicPath is true.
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
        intent.putExtra("project_duration",projectDuration);
        intent.putExtra("source_include", sourceInclude);

        if(putCurrentMusicPath)
        {
            intent.putExtra("current_music_path", previousPath);
        }

        // previousPath wins over musicPath; either lookup may insert a media-store row for a path
        // not yet known, so this call can leave a lasting entry behind.
        if(previousPath != null)
        {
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

        // The picker class is referenced directly rather than by string, so its name follows
        // refactors; the component makes the intent explicit.
        intent.setComponent(new ComponentName( ZeroEditingPublicResource.PACKAGE_NAME, ViewPagerMusicPickerActivity.class.getName() ));
        intent.putExtra("BI_NO_NEED_ORIGIN", true);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final LruCache<String, Session> sSessionCache = new LruCache<String, Session>(10);

    /**
     * Answers the export-state query of fragment.export.ExportUtils from ExportService: what 10
     * tells whether an export runs, what 11 ends the query. No last saved file is reported, so a
     * save or share always exports anew.
     */
    public static void queryExporStatus(Activity activity, String filePath, String inputMediaPath, String eventId,
            int queryType, Messenger messenger, boolean isFromZoe) {
        Log.d(LOG_TAG, "queryExporStatus file=" + filePath + " event=" + eventId + " type=" + queryType);
        Bundle state = new Bundle();
        // exportTaskExist is read once here, so the reply is a snapshot and is not updated if an
        // export starts afterwards.
        state.putBoolean("IS ZERO EXPORTING", ExportService.exportTaskExist());
        state.putBoolean("IS BACKGROUND EXPORTING", Constants.IS_BACKGROUND_EXPORT);
        state.putBoolean("SUPPORT PLAYBACK EXPORT AT THE SAME TIME", Constants.IS_BACKGROUND_EXPORT);
        // Both messages carry the same state; reply copies the Bundle for each send, so a change
        // made by the receiver of the first message cannot alter the second.
        reply(messenger, 10, state);
        reply(messenger, 11, state);
    }

    /** Progress, completion and errors of the running export go to this messenger from now on. */
    public static void updateExportMessenger(Activity activity, Messenger messenger) {
        // The new relay has no share intent, so on completion it starts no share and reports IS
        // SHARE as false; the background flag comes from Constants, not from the caller.
        ExportServiceGateway.registerListener(activity, relayExportState(activity, messenger, null, Constants.IS_BACKGROUND_EXPORT));
    }

    /**
     * Queues the export with ExportService and relays its states to messenger in the codes
     * ExportUtils reads: 6 progress, 7 complete (ZEROPATH), 8 busy, 9 error. With a share intent,
     * the exported video is handed to it as EXTRA_STREAM once done.
     */
    public static void addExport(final Activity activity, Bundle request, final Messenger messenger,
            final Intent shareIntent, final boolean isBackground) {
        // The callback is wrapped in a Messenger so ExportService can answer through it; the state
        // relay is registered only inside onAddTaskCompleted, so a refused task never relays
        // progress.
        ExportServiceGateway.addExport(activity, new Messenger(new ExportService.TaskCallback() {
            protected void onAddTaskCompleted(Bundle result) {
                // A null result counts as UNKNOWN_ERROR, and a result without KEY_ERROR_CODE
                // yields null, which is the only success case. TASK_EXIST sends 8 with an empty
                // Bundle; any other code sends 9 with error_id 520, the same value onError uses.
                ErrorCode errorCode = (result == null) ? ErrorCode.UNKNOWN_ERROR : (ErrorCode) result.getSerializable("KEY_ERROR_CODE");
                if (errorCode == ErrorCode.TASK_EXIST) {
                    reply(messenger, 8, new Bundle());
                } else if (errorCode != null) {
                    Bundle error = new Bundle();
                    error.putInt("error_id", 520);
                    reply(messenger, 9, error);
                } else {
                    ExportServiceGateway.registerListener(activity, relayExportState(activity, messenger, shareIntent, isBackground));
                }
            }
        }), request);
    }

    /**
     * Builds the Messenger through which ExportService reports task state. The one-element array
     * lets the callbacks reach their own Messenger, which does not exist yet when the anonymous
     * callback is built. onComplete and onError use it to unregister, so after a final state this
     * relay receives nothing more.
     */
    private static Messenger relayExportState(final Activity activity, final Messenger messenger,
            final Intent shareIntent, final boolean isBackground) {
        final Messenger[] self = new Messenger[1];
        self[0] = new Messenger(new ExportService.TaskStateCallback() {
            protected void onProgress(Bundle data) {
                Bundle progress = new Bundle();
                // getInt returns 0 when KEY_TASK_PROGRESS is missing, so such an update reports 0
                // progress.
                progress.putInt("PROGRESS", data.getInt("KEY_TASK_PROGRESS"));
                reply(messenger, 6, progress);
            }

            protected void onComplete(Bundle data) {
                ExportServiceGateway.unregisterListener(activity, self[0]);
                // The share screen is started before 7 is sent; the stream extra is whatever
                // KEY_OUTPUT_URI holds, null if the key is absent.
                if (shareIntent != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri) data.getParcelable("KEY_OUTPUT_URI"));
                    activity.startActivity(shareIntent);
                }
                Bundle done = new Bundle();
                done.putString("ZEROPATH", data.getString("KEY_OUTPUT_FILE_PATH"));
                done.putBoolean("IS SHARE", shareIntent != null);
                done.putBoolean("IS BACKGROUND EXPORTING", isBackground);
                reply(messenger, 7, done);
            }

            protected void onError(Bundle data) {
                ExportServiceGateway.unregisterListener(activity, self[0]);
                Bundle error = new Bundle();
                error.putInt("error_id", 520);
                error.putBoolean("IS BACKGROUND EXPORTING", isBackground);
                reply(messenger, 9, error);
            }
        });
        return self[0];
    }

    /**
     * Sends one message with the given what code. A RemoteException from send is logged and
     * dropped, so callers never learn that a report was not delivered.
     */
    private static void reply(Messenger messenger, int what, Bundle data) {
        if (messenger == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        // Message.obtain reuses a pooled message, and the Bundle copy keeps each sent message
        // independent of the caller's Bundle.
        msg.setData(new Bundle(data));
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "reply " + what + " failed: " + e);
        }
    }

    /**
     * Hands the project to the cloud share of this app (com.htc.zero.SHARE_ZERO) for result 5001;
     * false when nothing handles it.
     */
    public static boolean launchBroadcastOnZero(Activity activity, Bundle params) {
        Intent intent = new Intent("com.htc.zero.SHARE_ZERO");
        // setPackage limits resolution to this app, so resolveActivity returns null unless this
        // app itself declares the action; checking first avoids an ActivityNotFoundException from
        // startActivityForResult.
        intent.setPackage(activity.getPackageName());
        intent.putExtras(params);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            Log.d(LOG_TAG, "launchBroadcastOnZero: no handler");
            return false;
        }
        activity.startActivityForResult(intent, 5001);
        return true;
    }

    /** Invites friends to the event, through the invite screen of this app (request 300). */
    public static void launchInviteFriends(Activity activity, String callingApp, ArrayList<Uri> clips, String eventId) {
        Log.d(LOG_TAG, "launchInviteFriends from " + callingApp + " clips=" + clips);
        Intent intent = new Intent().setClassName(activity, "com.htc.zero.activity.InviteFriends");
        intent.putExtra("collaborate_id", eventId);
        // The title is FragmentInput's current event value 3 cast to String, so a value of another
        // type there throws ClassCastException.
        intent.putExtra("title", (String) FragmentInput.getCurrent().getEventValue(3));
        intent.putExtra("need_prefix_rmx", true);
        // The request code is the constant of the IntentHelper class in com.htc.zero.utils, so
        // results must be matched against that constant, not one from this class.
        activity.startActivityForResult(intent, com.htc.zero.utils.IntentHelper.REQUEST_INVITE_FRIENDS);
    }

    /** The share data for the cloud share: play list (EXTRA_STREAM), title and theme of the project. */
    public static Bundle getExportInfo(Activity activity, VideoEditorProject project, String playList, String metadata, String projectXml) {
        if (project == null) {
            // A null project yields null rather than an empty Bundle.
            return null;
        }
        Bundle info = new Bundle();
        // The play list is stored as a String under the EXTRA_STREAM key, not as a Uri, so readers
        // must use getString.
        info.putString(Intent.EXTRA_STREAM, playList);
        info.putString("title", project.getTitle());
        info.putString("theme", project.getTheme());
        info.putString("event_id", project.getProjectId());
        return info;
    }
}
