/*
 * Drives the hyperlapse flow through activities built by hand. nextScreen idles the main looper
 * and reads started activities until one of this app's screens appears, and each intent it returns
 * is used to build the next activity. The first test binds an in-process VideoHyperlapseService,
 * goes from dispatcher to converter to editor, drags the end mark to about half the bar, taps
 * Done, and checks the saved file's name and its sped-up duration. The second feeds a video over
 * the length limit, waits for the too-long dialog, and checks that no screen of the app was
 * started.
 */
package com.htc.trimslow.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.trimslow.service.VideoHyperlapseService;
import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.TriedDevice;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;

/**
 * HYPERLAPSE -> DispatcherActivity -> VideoHyperlapseConverterActivity (semi video) -> VideoHyperlapseEditorActivity,
 * whose Done has VideoHyperlapseService write the sped-up mp4; a video over 2,710,000 ms gets the "file too long" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HyperlapseTest {

    /** The next screen of this job the activity starts (the BI agreement screen of the app's start aside). */
    private static Intent nextScreen(Activity activity, int seconds) throws Exception {
        // Runs seconds * 20 passes; a pass that finds nothing sleeps 50 ms, so the wait is about
        // that many seconds, while a pass that finds a foreign screen retries at once.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only screens of this package count; any other started activity, such as the
            // agreement screen, is skipped.
            if (started != null && started.getComponent().getClassName().startsWith("com.htc.trimslow.")) {
                return started;
            }
            if (started == null) {
                Thread.sleep(50);
            }
        }
        // Returning null lets the caller's assertion report which step opened nothing.
        return null;
    }

    @Test
    public void hyperlapseConvertsOpensTheEditorAndSavesTheSpedUpVideo() throws Exception {
        Application app = TriedDevice.setUp();
        // External storage must read as mounted, because both the input video and the saved output
        // live there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 20 s at 30 fps, frames of 3 KB
        File video = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/walk.mp4"), 600, 30, 0, 3000);
        VideoHyperlapseService service = Robolectric.buildService(VideoHyperlapseService.class).create().get();
        // Registers the in-process service so that a bindService call for this component receives
        // its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoHyperlapseService.class),
                service.onBind(new Intent(app, VideoHyperlapseService.class)));

        // The video travels as a file Uri string under "data".
        Intent hyperlapse = new Intent("com.htc.trimslow.intent.action.HYPERLAPSE").putExtra("data", Uri.fromFile(video).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, hyperlapse).setup().get();
        Intent next = nextScreen(dispatcher, 10);
        assertEquals(VideoHyperlapseConverterActivity.class.getName(), next.getComponent().getClassName());

        VideoHyperlapseConverterActivity converter = Robolectric.buildActivity(VideoHyperlapseConverterActivity.class, next).setup().get();
        // Conversion of the semi video takes longer, so this step waits up to 30 s.
        next = nextScreen(converter, 30);
        assertNotNull("the converter opened no editor", next);
        assertEquals(VideoHyperlapseEditorActivity.class.getName(), next.getComponent().getClassName());

        VideoHyperlapseEditorActivity editor = Robolectric.buildActivity(VideoHyperlapseEditorActivity.class, next).setup().get();
        // mDurationTime stays at 0 until the editor has prepared the clip; this polls up to 400
        // times, 50 ms apart, about 20 s.
        for (int i = 0; i < 400 && editor.mDurationTime <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the editor did not prepare the semi video", editor.mDurationTime > 0);
        TextView time = (TextView) editor.findViewById(com.htc.trimslow.R.id.trim_bar_end_time_text);
        // the bar spans the clip: about 3 s of output out of the semi video's 19.9 s
        assertEquals("00:03 / 00:19", time.getText().toString());
        // the user drags the end mark from the bar's end to its middle
        View bar = editor.findViewById(com.htc.trimslow.R.id.trimbar);
        View mark = editor.findViewById(com.htc.trimslow.R.id.trim_bar_end_trimmed_thumb);
        // The centre of the end mark, taken from its layout bounds, is where the drag begins.
        float x = (mark.getLeft() + mark.getRight()) / 2f;
        float y = (mark.getTop() + mark.getBottom()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving to x / 2 halves the mark's position; across the 19.9 s semi video that lands near
        // 10 s, which is why the check allows 9000 to 11000 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("end mark " + editor.mEndTime, editor.mEndTime > 9000 && editor.mEndTime < 11000);
        TrimVideoTest.tapDone(editor);
        // Saving runs in the service; this polls up to 600 times, 50 ms apart, about 30 s.
        for (int i = 0; i < 600 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries a Uri string under "data", which MediaStoreHelper turns back into a
        // file path.
        File saved = new File(MediaStoreHelper.getFilePath(app, Uri.parse(shadowOf(editor).getResultIntent().getStringExtra("data"))));
        // The output sits beside the input, with "_01" added to the name.
        assertEquals(new File(video.getParentFile(), "walk_01.mp4"), saved);
        FileChannel fc = new FileInputStream(saved).getChannel();
        // mp4parser reads the saved file back so its duration can be checked; the channel is
        // closed right after.
        Movie movie = MovieCreator.build(fc);
        fc.close();
        // the editor's speed, 6x on the whole clip: 20 s become 3.3 s
        assertTrue("duration " + movie.getDuration(), movie.getDuration() > 3200 && movie.getDuration() <= 3400);
    }

    @Test
    public void tooLongVideoGetsTheFileTooLongDialog() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // At 1 frame per second, 2800 frames make 2,800,000 ms, which is over the 2,710,000 ms
        // limit.
        File video = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/long.mp4"), 2800, 1);

        Intent hyperlapse = new Intent("com.htc.trimslow.intent.action.HYPERLAPSE").putExtra("data", Uri.fromFile(video).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, hyperlapse).setup().get();
        String tooLong = app.getString(com.htc.trimslow.R.string.error_video_too_long);
        AlertDialog shown = null;
        // Up to 400 passes of 50 ms; the dialog is matched by its message text, so any other
        // dialog shown first is ignored.
        for (int i = 0; i < 400 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && tooLong.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())) {
                shown = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        assertNotNull("no file-too-long dialog", shown);
        // neither the converter nor the editor opens
        for (Intent started; (started = shadowOf(dispatcher).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent().getClassName().startsWith("com.htc.trimslow."));
        }
    }
}
