package com.htc.trimslow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.trimslow.activity.DispatcherActivity;
import com.htc.trimslow.activity.VideoTrimmerActivity;
import com.htc.trimslow.utils.VideoSectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Job 24: TRIM -> DispatcherActivity -> VideoTrimmerActivity; VideoTrimmerService writes the trimmed mp4. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimVideoTest {

    /** A 3 s, 30 fps video track with a sync sample every second, made in memory. */
    static class FakeVideoTrack extends AbstractTrack {
        private final TrackMetaData mMeta = new TrackMetaData();
        private final List<ByteBuffer> mSamples = new ArrayList<ByteBuffer>();

        FakeVideoTrack() {
            mMeta.setTimescale(30);
            mMeta.setTrackId(1);
            mMeta.setWidth(64);
            mMeta.setHeight(64);
            mMeta.setCreationTime(new Date());
            mMeta.setModificationTime(new Date());
            mMeta.setLanguage("eng");
            for (int i = 0; i < 90; i++) {
                mSamples.add(ByteBuffer.wrap(new byte[] { (byte) i, 1, 2, 3 }));
            }
        }

        public List<ByteBuffer> getSamples() { return mSamples; }
        public SampleDescriptionBox getSampleDescriptionBox() {
            SampleDescriptionBox stsd = new SampleDescriptionBox();
            VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
            avc1.setWidth(64);
            avc1.setHeight(64);
            avc1.setDepth(24);
            avc1.setFrameCount(1);
            avc1.setHorizresolution(72);
            avc1.setVertresolution(72);
            stsd.addBox(avc1);
            return stsd;
        }
        public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
            return Collections.singletonList(new TimeToSampleBox.Entry(90, 1));
        }
        public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() { return null; }
        public long[] getSyncSamples() { return new long[] { 1, 31, 61 }; }
        public List<SampleDependencyTypeBox.Entry> getSampleDependencies() { return null; }
        public TrackMetaData getTrackMetaData() { return mMeta; }
        public String getHandler() { return "vide"; }
        public Box getMediaHeaderBox() { return new VideoMediaHeaderBox(); }
        public SubSampleInformationBox getSubsampleInformationBox() { return null; }
    }

    static File makeVideo(File dir) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "clip.mp4");
        Movie movie = new Movie();
        movie.addTrack(new FakeVideoTrack());
        IsoFile out = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(file);
        out.getBox(fos.getChannel());
        fos.close();
        return file;
    }

    @Test
    public void trimIntentOpensTrimmerAndServiceWritesTrimmedVideoNextToSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File source = makeVideo(new File(app.getExternalFilesDir(null), "DCIM"));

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
        assertEquals(1000, movie.getDuration());
    }
}
