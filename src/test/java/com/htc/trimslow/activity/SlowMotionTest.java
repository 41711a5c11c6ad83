/*
 * Drives the slow-motion path end to end under Robolectric. Each editor test builds a device with
 * TriedDevice.setUp, writes a source mp4 into DCIM, sends the SLOW intent to DispatcherActivity
 * and builds the activity it starts. The service is created by hand and its binder is registered
 * with the shadow application, so the editor's bind reaches it. The main looper is then pumped
 * with short sleeps until the editor's background results arrive. The remaining tests call
 * MediaEncoder, the two decoders and Mp4VideoUtil directly, and TrimVideoTest.tapDone is shared to
 * press Done.
 */
package com.htc.trimslow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.trimslow.engine.AudioDecoder;
import com.htc.trimslow.engine.MediaEncoder;
import com.htc.trimslow.engine.VideoDecoder;
import com.htc.trimslow.service.VideoSlowMotionService;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.utils.Mp4VideoUtil;
import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.TriedDevice;
import example.device.DeviceMedia;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SLOW -> DispatcherActivity -> VideoSlowMotionActivity; Done has VideoSlowMotionService write the slowed mp4. */
@RunWith(RobolectricTestRunner.class)
public class SlowMotionTest {

    /**
     * Checks that an editor opened from the SLOW intent reports a 4 s clip, and that Done writes
     * slow_01.mp4 beside the source with every track close to 4 s, the audio one included.
     */
    @Test
    public void slowIntentOpensTheSlowMotionEditorAndDoneSavesTheVideo() throws Exception {
        Application app = TriedDevice.setUp();
        // External storage must read as mounted, since both the source and the saved file live
        // under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one second recorded at 120 fps (frames of 3 KB), stored to play at 30 fps (4 s) with HTC's slow-motion mark, scale 4,
        // and the camera's sound of that second (AAC frames, 48 kHz stereo) in HTC's htka box, a trak under its own type
        FileChannel video = new FileInputStream(TestMp4.make(new File(app.getCacheDir(), "video.mp4"), 120, 30, 4, 3000)).getChannel();
        // 47 AAC frames of 1024 samples at 48 kHz cover 47 × 1024 / 48000 ≈ 1.003 s, matching the
        // one recorded second; the last byte differs per frame, so no two samples are identical.
        List<ByteBuffer> aac = new ArrayList<ByteBuffer>();
        for (int i = 0; i < 47; i++) {
            aac.add(ByteBuffer.wrap(new byte[] { 0x21, 0, 0x49, (byte) i }));
        }
        // Every audio sample gets the same delta, 1024, one AAC frame's worth of samples.
        long[] deltas = new long[aac.size()];
        Arrays.fill(deltas, 1024);
        // The video track is read back out of the generated file with isoparser's MovieCreator and
        // muxed with the audio track into DCIM/slow.mp4; the channel stays open until write
        // returns because the video track was built from it.
        File source = DeviceMedia.Muxer.write(new File(Environment.getExternalStorageDirectory(), "DCIM/slow.mp4"), 4,
                MovieCreator.build(video).getTracks().get(0), DeviceMedia.Muxer.track(aac, deltas, null, 48000, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2)));
        video.close();
        // Renames the last 'trak' box, here the audio track muxed second, to 'htka' by overwriting
        // its four type bytes in place, so the box size stays valid; ISO-8859-1 maps each byte to
        // one char, so the string index equals the byte offset.
        byte[] bytes = Files.readAllBytes(source.toPath());
        System.arraycopy("htka".getBytes("US-ASCII"), 0, bytes, new String(bytes, "ISO-8859-1").lastIndexOf("trak"), 4);
        Files.write(source.toPath(), bytes);

        // The SLOW action carries the source as a file Uri string in the 'data' extra.
        Intent slow = new Intent("com.htc.trimslow.intent.action.SLOW").putExtra("data", Uri.fromFile(source).toString());
        // Only create() runs on the dispatcher; all the test needs is the intent it starts, which
        // must target VideoSlowMotionActivity.
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, slow).create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(VideoSlowMotionActivity.class.getName(), next.getComponent().getClassName());

        // Registering this instance's onBind binder for the component means the editor's
        // bindService is answered with this service.
        VideoSlowMotionService service = Robolectric.buildService(VideoSlowMotionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoSlowMotionService.class),
                service.onBind(new Intent(app, VideoSlowMotionService.class)));
        // setup() takes the editor through create, start, resume and visible, so it begins loading
        // the clip.
        ActivityController<VideoSlowMotionActivity> editor = Robolectric.buildActivity(VideoSlowMotionActivity.class, next).setup();
        VideoSlowMotionActivity activity = editor.get();
        // mDurationTime stays at or below zero until the clip is read; each round pumps the main
        // looper and sleeps 50 ms, giving up after 400 rounds (about 20 s) so the assertion below
        // reports the failure.
        for (int i = 0; i < 400 && activity.mDurationTime <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 120 frames stored at 30 fps last 120 / 30 = 4 s, so 4000 ms is the stored playback
        // length, not the captured second.
        assertEquals(4000, activity.mDurationTime);

        TrimVideoTest.tapDone(activity);
        // Waits, within the same 20 s bound, for the activity to finish after Done.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The output name is the source's base name with _01 appended, in the same folder.
        File saved = new File(source.getParentFile(), "slow_01.mp4");
        assertTrue(saved.exists());
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(saved.getPath());
        List<String> mimes = new ArrayList<String>();
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            mimes.add(format.getString(MediaFormat.KEY_MIME));
            // KEY_DURATION is in microseconds; dividing by 1000 gives ms, which must fall in
            // (3900, 4100] for each track.
            long ms = format.getLong(MediaFormat.KEY_DURATION) / 1000;
            // the editor starts with the whole clip slowed: the captured second plays for 4 s, its sound as long
            assertTrue(mimes.get(i) + " duration " + ms, ms > 3900 && ms <= 4100);
        }
        // The audio from the renamed trak must survive into the output as AAC.
        assertTrue(mimes.toString(), mimes.contains("audio/mp4a-latm"));
    }

    /**
     * Checks that a camera pause broadcast sent before Done holds the save: for about 5 s the
     * activity does not finish, and after the resume broadcast it finishes with RESULT_OK.
     */
    @Test
    public void cameraOnBeforeTheTaskHoldsTheSaveUntilCameraOff() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This source has video only: 120 frames of 3000 bytes at 30 fps, slow-motion scale 4.
        File source = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/slow.mp4"), 120, 30, 4, 3000);
        Intent slow = new Intent("com.htc.trimslow.intent.action.SLOW").putExtra("data", Uri.fromFile(source).toString());
        Intent next = shadowOf(Robolectric.buildActivity(DispatcherActivity.class, slow).create().get()).getNextStartedActivity();
        VideoSlowMotionService service = Robolectric.buildService(VideoSlowMotionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoSlowMotionService.class),
                service.onBind(new Intent(app, VideoSlowMotionService.class)));
        VideoSlowMotionActivity activity = Robolectric.buildActivity(VideoSlowMotionActivity.class, next).setup().get();
        for (int i = 0; i < 400 && activity.mDurationTime <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The pause names the camera as requester and is sent with a receiver permission; idling
        // delivers it before Done is tapped.
        app.sendBroadcast(new Intent("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING").putExtra("requested_from", "com.htc.camera"),
                "com.htc.permission.APP_DEFAULT");
        shadowOf(Looper.getMainLooper()).idle();
        TrimVideoTest.tapDone(activity);
        // 100 rounds of 50 ms, about 5 s, must pass without the activity finishing, showing the
        // save stays held.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent("com.htc.intent.action.RESUME_BACKGROUND_ENCODING").putExtra("requested_from", "com.htc.camera"),
                "com.htc.permission.APP_DEFAULT");
        // After the resume broadcast the usual 20 s bound applies.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Checks that MediaEncoder writes all three frames to the file when the last one carries the
     * end-of-stream flag.
     */
    @Test
    public void endOfStreamWritesEveryFrameTheEncoderStillHolds() throws Exception {
        Application app = TriedDevice.setUp();
        File out = new File(app.getCacheDir(), "encoded.mp4");
        MediaEncoder encoder = new MediaEncoder(out.getPath(), 0, 1);
        // addTrack returns the index used in every later call; configure and start run in this
        // order before any input buffer is asked for.
        int track = encoder.addTrack(MediaFormat.createVideoFormat("video/avc", 16, 16));
        encoder.configure(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        encoder.start();
        // three frames, the last one carrying the end of stream, as the decoder hands them on
        for (int i = 0; i < 3; i++) {
            int index = encoder.getAvailableBufferIndex(track);
            // A 16×16 YUV420 semi-planar frame is 16 × 16 × 3/2 = 384 bytes, so each input is one
            // full frame of zeros.
            encoder.getInputBuffers(track)[index].put(new byte[384]);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Timestamps step by 33333 µs, one frame at 30 fps: 0, 33333, 66666.
            info.set(0, 384, i * 33333L, i == 2 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            encoder.encodeSampleData(track, index, info, false);
        }
        // Stop and release come before the extractor opens the file, so the file is complete when
        // it is read.
        encoder.Stop(track);
        encoder.release();
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(out.getPath());
        extractor.selectTrack(0);
        // Starts at 1 for the sample the extractor sits on after selectTrack; each successful
        // advance adds one, so three samples give 3.
        int frames = 1;
        while (extractor.advance()) {
            frames++;
        }
        assertEquals(3, frames);
    }

    /**
     * Checks Mp4VideoUtil.getSectorDuration against a clip of 10000 ms.
     */
    @Test
    public void slowedSectionCountsWithItsScale() {
        // 4 s played at a quarter speed counts 3 s, an open trim section counts to the end
        assertEquals(3000, Mp4VideoUtil.getSectorDuration(Arrays.asList(new VideoSector(1000, 5000, 0.25)), 10000));
        // An end of Long.MAX_VALUE is cut at the clip's 10000 ms, so a section from 2000 ms counts
        // 10000 − 2000 = 8000.
        assertEquals(8000, Mp4VideoUtil.getSectorDuration(Arrays.asList(new VideoSector(2000, Long.MAX_VALUE, -1)), 10000));
    }

    /** A file that is no video cannot be opened, and each decoder says so by an IOException. */
    @Test
    public void decoderReportsASourceThatCannotBeOpened() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file has an mp4 name but holds only the eleven ASCII bytes of "not a video", so no
        // container can be parsed.
        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.mp4");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a video".getBytes("US-ASCII"));
        // Catching Exception lets the assertion name any other type thrown; fail() raises an
        // AssertionError, which is not an Exception, so it escapes the catch.
        try {
            new VideoDecoder(broken.getPath(), false, app);
            fail();
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof IOException);
        }
        try {
            new AudioDecoder(broken.getPath());
            fail();
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof IOException);
        }
    }
}
