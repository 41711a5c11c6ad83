package com.htc.zeroediting.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** Job 16: the editor's export request queues a task that renders into "Zoe Highlights". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportTest {

    private Bundle addExport(Bundle request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Bundle[] reply = new Bundle[1];
        Messenger messenger = new Messenger(new ExportService.TaskCallback(Looper.getMainLooper()) {
            @Override
            protected void onAddTaskCompleted(Bundle data) {
                reply[0] = data;
            }
        });
        ExportServiceGateway.addExport(app, messenger, request);
        ServiceController<ExportService> service = Robolectric.buildService(ExportService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    @Test
    public void exportIsQueuedIntoTheHighlightsFolder() throws Exception {
        Bundle request = new Bundle();
        request.putString(Constants.KEY_PROJECT_ID, "p1");
        request.putString(Constants.KEY_EXPORT_FILE_NAME, "Trip");
        request.putParcelableArrayList(Constants.KEY_MEDIA_ITEM_LIST, new ArrayList<Bundle>());
        request.putString(Constants.KEY_ENGINE_SCRIPT, "script");

        Bundle reply = addExport(request);

        String path = reply.getString(Constants.KEY_OUTPUT_FILE_PATH);
        assertEquals("Trip.mp4", reply.getString(Constants.KEY_OUTPUT_FILE_NAME));
        assertEquals(Constants.EXPORT_FOLDER_NAME, new File(path).getParentFile().getName());
        assertEquals(path + Constants.TEMP_FILE_POSTFIX, reply.getString(Constants.KEY_OUTPUT_TEMP_FILE_PATH));
    }

    @Test
    public void exportWithoutScriptIsRefused() throws Exception {
        Bundle request = new Bundle();
        request.putString(Constants.KEY_PROJECT_ID, "p2");

        Bundle reply = addExport(request);

        assertEquals(ErrorCode.INVALID_PARAM, reply.getSerializable(Constants.KEY_ERROR_CODE));
        assertTrue(!ExportService.exportTaskExist());
    }
}
