package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;

import com.htc.videohighlights.fragment.view.HighlightViewManager;
import com.htc.zeroediting.ZeroEditingPreviewPlayerImpl;
import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerLibApi;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Job 20: another app asks for a headless export of a project by its id and a file path. The
 * draft is loaded, and once its video is ready the export is queued under the file's name. (The
 * render engine needs the expansion file, which is not here, so the test hands the player a
 * ready engine of its own at that point.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportOnRequestTest {

    @Test
    public void requestedProjectIsQueuedForExportUnderTheFileName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExportFromZoe activity = openForExport("/sdcard/Movies/Trip.mp4");
        assertEquals("draft-20", HighlightViewManager.getVideoProject().getProjectId());

        videoReady(HighlightViewManager.getPlayer());
        shadowOf(Looper.getMainLooper()).idle();

        Bundle queued = nextExportRequest(app).getBundleExtra(Constants.KEY_BUNDLE);
        assertEquals("draft-20", queued.getString(Constants.KEY_PROJECT_ID));
        assertEquals("Trip", queued.getString(Constants.KEY_EXPORT_FILE_NAME));
        assertEquals("engine script", queued.getString(Constants.KEY_ENGINE_SCRIPT));
    }

    /** Stores draft-20 ("Trip") and asks ExportFromZoe to export it; returns once it is loaded. */
    static ExportFromZoe openForExport(String filePath) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(FileUtils.getExportStorage(), 100000, 100000, 100000);
        ProjectProviderHelper.saveProject(app, "draft-20", "Trip", 1, null, "{\"mUserSelectedUris\":[\"5\"]}", null);
        Bundle exportBundle = new Bundle();
        exportBundle.putString("project_id", "draft-20");
        Intent request = new Intent(app, ExportFromZoe.class)
                .putExtra("export_bundle", exportBundle)
                .putExtra("file_path", filePath)
                .putExtra("export_messenger", new Messenger(new android.os.Handler(Looper.getMainLooper())));
        ExportFromZoe activity = Robolectric.buildActivity(ExportFromZoe.class, request).create().start().resume().get();
        for (int i = 0; i < 200 && HighlightViewManager.getPlayer().getVideoProject() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return activity;
    }

    /** The last export request sent to ExportService. */
    static Intent nextExportRequest(Application app) {
        Intent queued = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (ExportService.TaskType.ADD_TASK == started.getSerializableExtra(Constants.KEY_TASK_TYPE)) {
                queued = started;
            }
        }
        assertNotNull(queued);
        return queued;
    }

    /** Gives the player a rendered engine and tells its listener the video is loaded. */
    static void videoReady(ZeroEditingPreviewPlayerImpl player) throws Exception {
        VideoEngine engine = (VideoEngine) Proxy.newProxyInstance(VideoEngine.class.getClassLoader(),
                new Class<?>[] {VideoEngine.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAllMediaItems")) return new ArrayList<Object>();
                    if (method.getName().equals("getScriptText")) return "engine script";
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != void.class ? 0 : null;
                });
        Field inner = ZeroEditingPreviewPlayerImpl.class.getDeclaredField("mPlayer");
        inner.setAccessible(true);
        Object innerPlayer = inner.get(player);
        Method setEngine = innerPlayer.getClass().getDeclaredMethod("setVideoEngine", VideoEngine.class);
        setEngine.setAccessible(true);
        setEngine.invoke(innerPlayer, engine);
        Field listener = ZeroEditingPreviewPlayerImpl.class.getDeclaredField("mPlayerListener");
        listener.setAccessible(true);
        ((ZeroEditingPreviewPlayerListenerLibApi) listener.get(player)).onLoadVideo();
    }
}
