package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.zero.TriedDevice;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 18: from the share-via list, the chosen app gets the exported video. (ExportService's
 * replies are played back to the messengers it is handed, as the render would end.)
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
        ExportOnRequestTest.nextExportRequest(app);

        activity.mExportUtils.createShareViaOptionDialog(null);
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = ExportOnRequestTest.nextExportRequest(app);
        assertEquals("Trip", request.getBundleExtra(Constants.KEY_BUNDLE).getString(Constants.KEY_EXPORT_FILE_NAME));
        Uri video = Uri.parse("content://media/external/video/media/42");
        Bundle done = new Bundle();
        done.putString(Constants.KEY_OUTPUT_FILE_PATH, "/sdcard/Zoe Highlights/Trip.mp4");
        done.putParcelable(Constants.KEY_OUTPUT_URI, video);
        Intent register = reply(request, ExportService.TaskType.ADD_TASK.ordinal(), new Bundle(), app);
        reply(register, ExportService.TaskStateType.ON_COMPLETE.ordinal(), done, app);

        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.SendActivity"), shared.getComponent());
        assertEquals(video, shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Sends a service reply to the messenger of a request; returns the next request it causes. */
    private static Intent reply(Intent request, int what, Bundle data, Application app) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        ((Messenger) request.getParcelableExtra(Constants.KEY_MESSENGER)).send(msg);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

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
