package com.htc.trimslow.utils;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.AbstractBox;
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

import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Writes a small mp4 with isoparser: one video track of tiny samples, one per tick, a sync sample every second. */
public final class TestMp4 {
    private TestMp4() {
    }

    public static File make(File file, final int samples, final int fps) throws Exception {
        return make(file, samples, fps, 0);
    }

    /** With slowMotionScale > 0 the file carries HTC's slow-motion mark (udta/dtah "slmt") with that scale. */
    public static File make(File file, final int samples, final int fps, final long slowMotionScale) throws Exception {
        file.getParentFile().mkdirs();
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack() {
            private final TrackMetaData mMeta = new TrackMetaData();
            private final List<ByteBuffer> mSamples = new ArrayList<ByteBuffer>();
            {
                mMeta.setTimescale(fps);
                mMeta.setTrackId(1);
                mMeta.setWidth(64);
                mMeta.setHeight(64);
                mMeta.setCreationTime(new Date());
                mMeta.setModificationTime(new Date());
                mMeta.setLanguage("eng");
                for (int i = 0; i < samples; i++) {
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
                avc1.setCompressorname("AVC Coding");
                stsd.addBox(avc1);
                return stsd;
            }
            public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
                return Collections.singletonList(new TimeToSampleBox.Entry(samples, 1));
            }
            public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() { return null; }
            public long[] getSyncSamples() {
                long[] sync = new long[(samples + fps - 1) / fps];
                for (int i = 0; i < sync.length; i++) {
                    sync[i] = 1 + i * fps;
                }
                return sync;
            }
            public List<SampleDependencyTypeBox.Entry> getSampleDependencies() { return null; }
            public TrackMetaData getTrackMetaData() { return mMeta; }
            public String getHandler() { return "vide"; }
            public Box getMediaHeaderBox() { return new VideoMediaHeaderBox(); }
            public SubSampleInformationBox getSubsampleInformationBox() { return null; }
        });
        IsoFile out = new DefaultMp4Builder().build(movie);
        if (slowMotionScale > 0) {
            UserDataBox udta = new UserDataBox();
            udta.addBox(new AbstractBox("dtah") {
                protected long getContentSize() { return 16; }
                protected void getContent(ByteBuffer bb) {
                    IsoTypeWriter.writeUInt32(bb, 0);
                    bb.put(IsoFile.fourCCtoBytes("slmt"));
                    IsoTypeWriter.writeUInt32(bb, 1);
                    IsoTypeWriter.writeUInt32(bb, slowMotionScale);
                }
                protected void _parseDetails(ByteBuffer content) { }
            });
            out.getBoxes(MovieBox.class).get(0).addBox(udta);
        }
        FileOutputStream fos = new FileOutputStream(file);
        out.getBox(fos.getChannel());
        fos.close();
        return file;
    }

    /** What the platform's media framework reads from the file: its type and length, for the retriever and the player. */
    public static void describe(File file, int durationMs) {
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}
