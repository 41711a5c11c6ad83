/*
 * Tests the trim path under Robolectric: the TRIM intent goes through DispatcherActivity, and the
 * started VideoTrimmerActivity is built with VideoTrimmerService bound by hand. The main looper is
 * pumped with short sleeps while loading, logging and saving finish off the main thread. tapDone
 * finds the Done button by exclusion and is also called from SlowMotionTest. One test follows a
 * saved trim to its media row and file; the other checks the dialog shown for a clip too short to
 * trim.
 */
package com.htc.trimslow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.trimslow.service.VideoTrimmerService;
import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/** TRIM -> DispatcherActivity -> VideoTrimmerActivity; Done has VideoTrimmerService write the trimmed mp4. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoTest {

    /** Done: the action bar's button that is not Back. */
    static void tapDone(BaseVideoEditorActivity activity) {
        // The button is found as the first ActionBarItemView whose content description differs
        // from the Back label, so child order decides when more than one qualifies.
        String back = activity.getString(com.htc.trimslow.R.string.va_back);
        for (int i = 0; i < activity.mActionBarContainer.getChildCount(); i++) {
            View view = activity.mActionBarContainer.getChildAt(i);
            if (view instanceof ActionBarItemView && !back.equals(view.getContentDescription())) {
                // performClick returns true only when a click listener ran, so a button with no
                // handler fails here.
                assertTrue(view.performClick());
                return;
            }
        }
        throw new AssertionError("no Done button");
    }

    @Test
    public void trimIntentOpensTheTrimmerAndDoneSavesTheVideo() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a clip with sound as an encoder writes it (ffmpeg: 3 s of H.264 and AAC, the AAC track with a 'roll' sgpd)
        File source = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        source.getParentFile().mkdirs();
        // The clip is a test resource copied onto the mounted storage, so the editor reads it
        // through a file Uri.
        Files.copy(getClass().getResourceAsStream("/clip.mp4"), source.toPath());

        Intent trim = new Intent("com.htc.trimslow.intent.action.TRIM").putExtra("data", Uri.fromFile(source).toString());
        // the Gallery asks for a result, so the launch has a calling package
        ActivityController<DispatcherActivity> launch = Robolectric.buildActivity(DispatcherActivity.class, trim);
        // The calling package is set on the shadow before create(), so it is already in place when
        // the dispatcher records the caller.
        shadowOf(launch.get()).setCallingPackage("com.htc.album");
        DispatcherActivity dispatcher = launch.create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), next.getComponent().getClassName());
        // The launch report, written on a worker thread, names the function, the clip's MIME type and the caller
        String report = null;
        // Each round takes the last message logged under that tag, if any, then pumps the looper;
        // the loop stops at the first round that found one, or after about 20 s with report still
        // null.
        for (int i = 0; i < 400 && report == null; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HtcUPManager")) {
                report = item.msg;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The caller in the report is the package set above, and the MIME type is the clip's.
        assertEquals("com.htc.zero/video_editor/launch [Function, VideoFmt, CallingPkg]=[trimmer, video/mp4, com.htc.album]", report);

        VideoTrimmerService service = Robolectric.buildService(VideoTrimmerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoTrimmerService.class),
                service.onBind(new Intent(app, VideoTrimmerService.class)));
        ActivityController<VideoTrimmerActivity> editor = Robolectric.buildActivity(VideoTrimmerActivity.class, next).setup();
        VideoTrimmerActivity activity = editor.get();
        for (int i = 0; i < 400 && activity.mDurationTime <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 3128 ms is the resource clip's length; the saved file below must not exceed it.
        assertEquals(3128, activity.mDurationTime);

        tapDone(activity);
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the result is the saved file's media row, next to the source
        File trimmed = new File(MediaStoreHelper.getFilePath(app, Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("data"))));
        assertEquals(new File(source.getParentFile(), "clip_01.mp4"), trimmed);
        FileChannel fc = new FileInputStream(trimmed).getChannel();
        Movie movie = MovieCreator.build(fc);
        fc.close();
        // The saved movie's duration must lie in (2900, 3128]: close to the source's length and
        // never above it.
        assertTrue("duration " + movie.getDuration(), movie.getDuration() > 2900 && movie.getDuration() <= 3128);
    }

    /**
     * Checks that a 1 s clip, 30 frames at 30 fps, gets the too-short dialog with the trim body
     * text, and that its positive button finishes the trimmer with RESULT_CANCELED.
     */
    @Test
    public void tooShortClipGetsTheErrorDialogAndOkClosesTheTrimmer() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/short.mp4"), 30, 30);

        Intent trim = new Intent("com.htc.trimslow.intent.action.TRIM").putExtra("data", Uri.fromFile(source).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, trim).create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        VideoTrimmerActivity activity = Robolectric.buildActivity(VideoTrimmerActivity.class, next).setup().get();
        String title = app.getString(com.htc.trimslow.R.string.error_video_too_short);
        AlertDialog shown = null;
        for (int i = 0; i < 400 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A dialog counts only once it is an AlertDialog, showing, and titled with the
            // too-short string, so another dialog shown first does not end the wait.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString())) {
                shown = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        assertNotNull("no too-short dialog", shown);
        assertEquals(app.getString(com.htc.trimslow.R.string.error_video_too_short_body_trim), shadowOf(shown).getMessage().toString());

        assertTrue(shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // The click's effect is posted, so the looper is idled before checking that the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
