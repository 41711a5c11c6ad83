package com.htc.trimslow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.trimslow.activity.DispatcherActivity;
import com.htc.trimslow.activity.VideoTrimmerActivity;
import com.htc.trimslow.utils.TestMp4;
import com.htc.trimslow.utils.VideoSectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;

/** Job 24: TRIM -> DispatcherActivity -> VideoTrimmerActivity; VideoTrimmerService writes the trimmed mp4. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TrimVideoTest.AsyncMediaScanner.class)
public class TrimVideoTest {

    /** The media scanner answers later, on another thread, as the platform's does. */
    @Implements(MediaScannerConnection.class)
    public static class AsyncMediaScanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(new Runnable() {
                public void run() {
                    SystemClock.sleep(100);
                    for (String path : paths) {
                        callback.onScanCompleted(path, Uri.parse("content://media/external/video/media/1"));
                    }
                }
            }).start();
        }
    }

    @Test
    public void trimIntentOpensTrimmerAndServiceWritesTrimmedVideoNextToSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File source = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 90, 30);

        Intent trim = new Intent("com.htc.trimslow.intent.action.TRIM").putExtra("data", Uri.fromFile(source).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, trim).create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(source).toString(), next.getStringExtra("data"));

        VideoTrimmerService service = Robolectric.buildService(VideoTrimmerService.class).create().get();
        IVideoEditorService binder = IVideoEditorService.Stub.asInterface(service.onBind(new Intent(app, VideoTrimmerService.class)));
        final String[] done = new String[1];
        binder.registerTaskListener(new IVideoEditorServiceListener.Stub() {
            public void onProgress(String filePath, int progress) { }
            public void onComplete(String src, String dst, Uri uri) { done[0] = dst; }
            public void onError(String filePath, ErrorCode errorCode, String errorMsg) { done[0] = "error " + errorCode; }
            public void onCanceled(String filePath) { done[0] = "canceled"; }
        });
        VideoSectors sectors = new VideoSectors();
        sectors.addTrimSector(1000, 2000);
        Bundle task = new Bundle();
        task.putString("KEY_FILE_URI_PATH", Uri.fromFile(source).toString());
        task.putString("KEY_FILE_PATH", source.getPath());
        task.putSerializable("KEY_SECTORS", sectors);
        binder.addTask(null, task);

        for (int i = 0; i < 200 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no result from the service", done[0]);
        File trimmed = new File(done[0]);
        assertTrue(done[0], trimmed.exists());
        assertEquals(source.getParentFile(), trimmed.getParentFile());
        FileChannel fc = new FileInputStream(trimmed).getChannel();
        Movie movie = MovieCreator.build(fc);
        fc.close();
        assertEquals(1, movie.getTracks().size());
        // the second from the sync sample at 1 s up to (not including) the one at 2 s
        assertTrue("duration " + movie.getDuration(), movie.getDuration() > 900 && movie.getDuration() <= 1000);
    }
}
