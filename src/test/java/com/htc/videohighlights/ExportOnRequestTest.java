/*
 * Calls ExportFromZoe as another app would, with an explicit intent carrying an export bundle, a
 * file path and a Messenger. openForExport stores a draft, registers storage stats and launches
 * the activity; nextExportRequest then polls started services for ExportService's add-task
 * request. Both helpers are package-level and reused by ShareExportedVideoTest, so the draft id,
 * title and path they set are also what that test asserts. The loaded project is read back through
 * HighlightViewManager's static state.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;

import com.htc.videohighlights.fragment.GeneratePreviewTest;
import com.htc.videohighlights.fragment.ReopenDraftTest;
import com.htc.videohighlights.fragment.view.HighlightViewManager;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Another app asks for a headless export of a project by its id and a file path. The
 * draft is loaded, and once its video is ready the export is queued under the file's name. A
 * request without a file path is refused: the activity ends without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportOnRequestTest {

    @Test
    public void requestedProjectIsQueuedForExportUnderTheFileName() throws Exception {
        // The expected file name "Trip" is the path's last segment without ".mp4".
        ExportFromZoe activity = openForExport("/sdcard/Movies/Trip.mp4");

        Bundle queued = nextExportRequest(activity.getApplication()).getBundleExtra(Constants.KEY_BUNDLE);
        // The project is read through HighlightViewManager's static accessor, so it reflects what
        // this activity loaded.
        assertEquals("draft-20", HighlightViewManager.getVideoProject().getProjectId());
        assertEquals("draft-20", queued.getString(Constants.KEY_PROJECT_ID));
        assertEquals("Trip", queued.getString(Constants.KEY_EXPORT_FILE_NAME));
        // Only the engine script's presence is checked, not its content.
        assertNotNull(queued.getString(Constants.KEY_ENGINE_SCRIPT));
    }

    @Test
    public void requestWithoutFilePathEndsQuietly() throws Exception {
        Application app = TriedDevice.setUp();
        // Robolectric keeps static fields across tests in one JVM, so the player left by an
        // earlier test is cleared first.
        ReflectionHelpers.setStaticField(HighlightViewManager.class, "mPlayer", null); // the app's process starts afresh
        // The bundle is empty and there is no file_path extra: the case the activity must refuse.
        Intent request = new Intent().setClassName(app.getPackageName(), ExportFromZoe.class.getName())
                .putExtra("export_bundle", new Bundle());
        ActivityController<ExportFromZoe> refused = Robolectric.buildActivity(ExportFromZoe.class, request).create();
        // Finishing is checked straight after create(), without start or resume.
        assertTrue(refused.get().isFinishing());
        // Destroying the controller confirms that the refused activity tears down without
        // throwing.
        refused.destroy();
        assertTrue(refused.get().isDestroyed());
    }

    /** Stores draft-20 ("Trip") and, as another app, asks ExportFromZoe to export it. */
    static ExportFromZoe openForExport(String filePath) throws Exception {
        Application app = TriedDevice.setUp();
        GeneratePreviewTest.cameraRoll(app);
        // Registers 100000 blocks each for total, free and available on the export storage path.
        ShadowStatFs.registerStats(FileUtils.getExportStorage(), 100000, 100000, 100000);
        // The draft is stored as "draft-20" titled "Trip", with three selected media ids in its
        // JSON.
        ProjectProviderHelper.saveProject(app, "draft-20", "Trip", 1, null, "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"]}", null);
        Bundle exportBundle = new Bundle();
        exportBundle.putString("project_id", "draft-20");
        Intent request = new Intent().setClassName(app.getPackageName(), ExportFromZoe.class.getName())
                .putExtra("export_bundle", exportBundle)
                .putExtra("file_path", filePath)
                .putExtra("export_messenger", new Messenger(new android.os.Handler(Looper.getMainLooper())));
        // The manifest must mark the activity exported for another app to reach it.
        assertTrue(app.getPackageManager().getActivityInfo(request.getComponent(), 0).exported);
        return Robolectric.buildActivity(ExportFromZoe.class, request).create().start().resume().get();
    }

    /** The next export request sent to ExportService, once the project's video is ready. */
    static Intent nextExportRequest(Application app) throws Exception {
        Intent[] queued = new Intent[1];
        ReopenDraftTest.idleUntil(() -> {
            // Drains started services in order and stops at the first ADD_TASK; intents skipped on
            // the way are consumed and never seen by a later call.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (ExportService.TaskType.ADD_TASK == started.getSerializableExtra(Constants.KEY_TASK_TYPE)) {
                    queued[0] = started;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(queued[0]);
        return queued[0];
    }
}
