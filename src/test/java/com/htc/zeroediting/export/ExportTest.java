/*
 * Drives an export end to end under Robolectric. exportDraft opens a draft in the editor and
 * clicks the done control, found by its content description. It then picks the second item of the
 * save-change list and of the quality list, and confirms the name dialog. Last, it waits for a
 * started-service intent of type ADD_TASK and runs ExportService on it. The first test waits until
 * no export task remains, then checks the export: a single mp4, one notification and one row in
 * the main activity's list. The second sends a bare add request through ExportServiceGateway and
 * expects INVALID_PARAM with no task left.
 */
package com.htc.zeroediting.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;

import com.htc.videohighlights.fragment.GeneratePreviewTest;
import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.zero.TriedDevice;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor's done button exports the draft through the export service and the engine;
 * the video, of the script's length and the frame size of the quality asked, lands in "Zoe Highlights",
 * a notification tells so, and My videos lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void doneExportsTheDraftIntoMyVideos() throws Exception {
        Application app = TriedDevice.setUp();
        exportDraft(app, "draft-16");

        File folder = new File(FileUtils.getExportStorage(), Constants.EXPORT_FOLDER_NAME);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The folder is listed only after exportTaskExist() turns false, so the checks see the
        // finished export rather than one still being written.
        GeneratePreviewTest.idleUntil(() -> !ExportService.exportTaskExist());
        String[] videos = folder.list();
        // If the export folder was never created, list() gives null and this line throws instead
        // of failing the assertion cleanly.
        assertEquals(1, videos.length);
        // The file name is the assertion message, so a failure shows the name that was actually
        // written.
        assertTrue(videos[0], videos[0].startsWith("Park") && videos[0].endsWith(".mp4"));
        MediaMetadataRetriever video = new MediaMetadataRetriever();
        video.setDataSource(new File(folder, videos[0]).getPath());
        assertEquals("12000", video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); // the script's
        assertEquals("1920", video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("1080", video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // Exactly one notification was posted across the whole export.
        assertEquals(1, shadowOf(notifications).size());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Try-with-resources closes the controller, tearing the activity down even when an
        // assertion inside fails.
        try (ActivityController<ZeroMainActivity> home = Robolectric.buildActivity(ZeroMainActivity.class, launch).setup()) {
            ListView[] list = new ListView[1];
            // The one-element array lets the lambda keep the ListView it found. The wait lasts
            // until the view exists, has an adapter and shows at least one row, because the list
            // fills only after setup.
            GeneratePreviewTest.idleUntil(() -> (list[0] = (ListView) home.get().findViewById(com.htc.trimslow.R.id.list_content)) != null
                    && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
            // Exactly one row: the video just exported, and nothing else is in My videos.
            assertEquals(1, list[0].getAdapter().getCount());
        }
    }

    /** The editor's done button on the draft, saved and exported at high quality under the offered name, as far as the export service taking the task. */
    public static void exportDraft(Application app, String projectId) throws Exception {
        GeneratePreviewTest.cameraRoll(app);
        ShadowStatFs.registerStats(FileUtils.getExportStorage(), 200000, 200000, 200000); // room for high quality
        MainPageFragment editor = GeneratePreviewTest.openDraft(app, projectId);

        ArrayList<View> done = new ArrayList<View>();
        // The done control is matched by its content description equal to menu_save. get(0) throws
        // if nothing matched.
        editor.getActivity().getWindow().getDecorView().findViewsWithText(done,
                app.getString(R.string.menu_save), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        AlertDialog saveChange = ShadowAlertDialog.getLatestAlertDialog();
        tapItem(saveChange, 1); // save the change, then export
        // A new dialog alone is not enough; its content must be a ListView, so the quality list is
        // what gets tapped next.
        GeneratePreviewTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != saveChange
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        tapItem(quality, 1); // high quality
        GeneratePreviewTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != quality);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the offered name
        Intent[] add = new Intent[1];
        // Each getNextStartedService() call removes that intent from the queue. Started intents
        // that are not ADD_TASK are consumed and dropped while polling.
        GeneratePreviewTest.idleUntil(() -> (add[0] = shadowOf(app).getNextStartedService()) != null
                && ExportService.TaskType.ADD_TASK == add[0].getSerializableExtra(Constants.KEY_TASK_TYPE));
        // Robolectric does not run started services by itself. The service is built from the
        // captured intent and given one start command with start ID 1.
        Robolectric.buildService(ExportService.class, add[0]).create().startCommand(0, 1);
    }

    /**
     * performItemClick with a null view passes the position as both position and ID, which is all
     * the dialog's item listener gets.
     */
    private static void tapItem(AlertDialog dialog, int position) {
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, position, position);
    }

    @Test
    public void exportWithoutScriptIsRefused() throws Exception {
        Application app = TriedDevice.setUp();
        // A one-element array so the anonymous callback can hand its reply back to the test.
        final Bundle[] reply = new Bundle[1];
        // The callback's handler runs on the main looper, so the reply arrives only as that looper
        // is run.
        Messenger messenger = new Messenger(new ExportService.TaskCallback(Looper.getMainLooper()) {
            @Override
            protected void onAddTaskCompleted(Bundle data) {
                reply[0] = data;
            }
        });
        Bundle request = new Bundle();
        // The request carries a project ID and nothing else, and the service must refuse it.
        request.putString(Constants.KEY_PROJECT_ID, "p2");
        ExportServiceGateway.addExport(app, messenger, request);
        Robolectric.buildService(ExportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        GeneratePreviewTest.idleUntil(() -> reply[0] != null);

        assertNotNull(reply[0]);
        assertEquals(ErrorCode.INVALID_PARAM, reply[0].getSerializable(Constants.KEY_ERROR_CODE));
        // A refused request leaves no export task behind.
        assertTrue(!ExportService.exportTaskExist());
    }
}
