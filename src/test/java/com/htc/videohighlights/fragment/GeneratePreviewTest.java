/*
 * cameraRoll inserts three media-store rows and matching empty files under DCIM/Camera, then
 * registers the video's metadata with Robolectric's retriever shadow. openDraft saves a project on
 * those ids and starts the editor directly with its project id. It then polls until the fragment
 * exists and either the engine is loaded or an error toast is shown. The two tests attach a
 * preview surface by hand and answer the player's PAUSE_TASK request by running ExportService on
 * it, and playback depends on that answer. idleUntil and idleFor advance the main looper in 20 ms
 * steps while sleeping in real time, so background threads can progress between steps.
 */
package com.htc.videohighlights.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;

import com.htc.videohighlights.VideoHighlightActivity6;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.R;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.util.ProjectProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A draft of two photos and a video opens in the editor as the home page opens it; the
 * engine service renders it into a script, and once the preview surface is there the player
 * plays it, mutes, pauses and seeks.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratePreviewTest {

    /** Two photos and an 8 s video taken by the camera, in the media store as ids 5, 6 and 7. */
    public static void cameraRoll(Application app) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The columns are id, file name, MIME type, media_type (1 image, 3 video) and duration in
        // ms; only the video has a nonzero duration.
        Object[][] media = {{5, "a.jpg", "image/jpeg", 1, 0}, {6, "b.jpg", "image/jpeg", 1, 0}, {7, "c.mp4", "video/mp4", 3, 8000}};
        for (Object[] item : media) {
            File file = new File(camera, (String) item[1]);
            file.createNewFile();
            ContentValues values = new ContentValues();
            values.put("_id", (Integer) item[0]);
            values.put("_display_name", file.getName());
            values.put("_data", file.getPath());
            values.put("mime_type", (String) item[2]);
            values.put("media_type", (Integer) item[3]);
            // The taken time is 1000 times the id (5000, 6000 and 7000 ms), so chronological order
            // equals id order.
            values.put("datetaken", 1000L * (Integer) item[0]);
            values.put("date_modified", (Integer) item[0]);
            values.put("orientation", 0);
            values.put("width", 640);
            values.put("height", 360);
            values.put("duration", (Integer) item[4]);
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }
        String video = new File(camera, "c.mp4").getPath();
        // The retriever shadow is keyed by path and answers with the same 8000 ms and 640x360 that
        // the media-store row holds.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    /** Opens the draft as the home page does (the editor on its project id) and waits for the video. */
    public static MainPageFragment openDraft(Application app, String projectId) throws Exception {
        ProjectProviderHelper.saveProject(app, projectId, "Park", 1, null, "{\"mUserSelectedUris\":[\"5\",\"6\",\"7\"]}", null);
        VideoHighlightActivity6 activity = Robolectric.buildActivity(VideoHighlightActivity6.class,
                new Intent().setClassName(app, VideoHighlightActivity6.class.getName()).putExtra("project_id", projectId))
                .create().start().resume().get();
        // The fragment is added asynchronously, so it is polled by tag.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("videohighlight_Fragment") != null);
        MainPageFragment editor = (MainPageFragment) activity.getFragmentManager().findFragmentByTag("videohighlight_Fragment");
        // Because && binds tighter than ||, this waits for a loaded engine with a set progress
        // maximum, or for an error toast. Callers must assert afterwards, because idleUntil gives
        // up silently.
        idleUntil(() -> editor.mPlayer.getVideoEngine() != null && editor.mProgressBar.getMax() > 0 || editor.mErrorToast != null);
        return editor;
    }

    @Test
    public void draftIsGeneratedIntoAScriptThatPlaysMutesPausesAndSeeks() throws Exception {
        Application app = TriedDevice.setUp();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        cameraRoll(app);
        MainPageFragment editor = openDraft(app, "draft-10");

        assertNull(editor.mErrorToast);
        // The 12000 ms sum matches the progress bar maximum checked next, which shows that the bar
        // counts milliseconds.
        assertEquals(3000 + 3000 + 6000, editor.mProject.getProjectDuration()); // two photos, the video capped
        assertEquals(12000, editor.mProgressBar.getMax());
        assertTrue(editor.mProject.getTheme().startsWith("zoe:theme:"));

        TextureView view = (TextureView) editor.getView().findViewById(R.id.video_viewp);
        // The listener is invoked directly with a 640x360 size to mimic the preview surface
        // becoming available.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        Intent[] pause = new Intent[1]; // the player first asks the export service to pause
        // Each started service is stored in the one-element array so the lambda can write it.
        // Non-pause intents are popped and dropped until a PAUSE_TASK appears.
        idleUntil(() -> (pause[0] = shadowOf(app).getNextStartedService()) != null
                && ExportService.TaskType.PAUSE_TASK == pause[0].getSerializableExtra(Constants.KEY_TASK_TYPE));
        // Running the service on the pause intent produces the answer that lets the player start.
        Robolectric.buildService(ExportService.class, pause[0]).create().startCommand(0, 1);
        idleUntil(() -> editor.mCurrentPlayheadPosMs >= 1000);
        assertTrue(editor.mPlayer.isPlaying());

        editor.getView().findViewById(R.id.highlight_volume_btn).performClick();
        idleFor(200); // the setting is written on its own thread
        assertTrue(editor.mMute);

        editor.togglePausePlayback();
        long pausedAt = editor.mCurrentPlayheadPosMs;
        // Half a second of idling must leave the playhead exactly where the pause left it.
        idleFor(500);
        assertFalse(editor.mPlayer.isPlaying());
        assertEquals(pausedAt, editor.mCurrentPlayheadPosMs);

        editor.seekStart();
        editor.seekStop(9000);
        editor.togglePausePlayback();
        // A playhead between 9000 and 10000 ms shows that playback resumed from the seek point,
        // not from the paused position.
        idleUntil(() -> editor.mCurrentPlayheadPosMs > 9000);
        assertTrue(editor.mCurrentPlayheadPosMs < 10000);
    }

    @Test
    public void aStopBeforeTheExportPauseAnswersKeepsThePreviewStopped() throws Exception {
        Application app = TriedDevice.setUp();
        cameraRoll(app);
        MainPageFragment editor = openDraft(app, "draft-12");
        TextureView view = (TextureView) editor.getView().findViewById(R.id.video_viewp);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        Intent[] pause = new Intent[1];
        idleUntil(() -> (pause[0] = shadowOf(app).getNextStartedService()) != null
                && ExportService.TaskType.PAUSE_TASK == pause[0].getSerializableExtra(Constants.KEY_TASK_TYPE));
        editor.seekStart();
        editor.seekStop(12000); // to the end: stops before the export service answers
        // The pause answer arrives after the seek to the end, and the preview must not restart
        // because of it.
        Robolectric.buildService(ExportService.class, pause[0]).create().startCommand(0, 1);
        idleFor(1000);
        assertFalse(editor.mPlayer.isPlaying());
    }

    /**
     * Runs at most 1000 rounds, about 20 s of sleeping and 20 s of looper time, and returns
     * without failing if done never holds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Rounds up to whole 20 ms steps: 200 gives 10 rounds and 30 gives 2.
     */
    public static void idleFor(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
