/*
 * Combines a fake share target, the ExportFromZoe launch from ExportOnRequestTest, and an
 * ExportService driven directly. The add-task request made on opening is drained, the share-via
 * dialog's first item is clicked, and the add-task request that follows goes to a Robolectric
 * service controller. Every later service start is forwarded to that same service until some
 * activity is started. That activity must be a send intent aimed at the fake app, with the
 * exported file's media URI.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.videohighlights.fragment.GeneratePreviewTest;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * From the share-via list, the chosen app gets the exported video: ExportService renders
 * it into the export folder, and the chosen app is handed its media row.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExportedVideoTest {

    @Test
    public void chosenAppGetsTheExportedVideo() throws Exception {
        Application app = TriedDevice.setUp();
        ResolveInfo chat = new ResolveInfo();
        chat.nonLocalizedLabel = "Chat";
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.SendActivity";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), chat);
        ExportFromZoe activity = ExportOnRequestTest.openForExport("/sdcard/Movies/Trip.mp4");
        // Consumes the add-task request made on opening, so the next call returns the one caused
        // by the share choice.
        ExportOnRequestTest.nextExportRequest(app);

        activity.mExportUtils.createShareViaOptionDialog(null);
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = ExportOnRequestTest.nextExportRequest(app);
        assertEquals("Trip", request.getBundleExtra(Constants.KEY_BUNDLE).getString(Constants.KEY_EXPORT_FILE_NAME));
        // The first command uses flags 0 and start id 1.
        ServiceController<ExportService> service = Robolectric.buildService(ExportService.class, request).create().startCommand(0, 1);
        Intent[] shared = new Intent[1];
        GeneratePreviewTest.idleUntil(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                // Later starts reuse the same service instance with start id 2 instead of building
                // new services.
                service.withIntent(next).startCommand(0, 2); // the listener's registration, then its removal
            }
            // The assignment in the condition ends the wait as soon as any activity is started and
            // keeps it for the checks below.
            return (shared[0] = shadowOf(app).getNextStartedActivity()) != null;
        });

        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.SendActivity"), shared[0].getComponent());
        Uri video = shared[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared content URI is resolved back to a file path through MediaStoreHelper, so its
        // folder and size can be checked.
        File file = new File(MediaStoreHelper.getFilePath(app, video));
        assertEquals(new File(FileUtils.getExportStorage(), Constants.EXPORT_FOLDER_NAME), file.getParentFile());
        assertTrue(file.getName(), file.getName().startsWith("Trip") && file.length() > 0);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
