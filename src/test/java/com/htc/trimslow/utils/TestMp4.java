package com.htc.trimslow.utils;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.AbstractBox;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Writes small mp4 files with isoparser: one video track (avc1), a sync sample where asked. */
public final class TestMp4 {
    private TestMp4() {
    }

    /** samples tiny samples at fps, a sync sample every second. */
    public static File make(File file, final int samples, final int fps) throws Exception {
        return make(file, samples, fps, 0);
    }

    /** With slowMotionScale > 0 the file carries HTC's slow-motion mark (udta/dtah "slmt") with that scale. */
    public static File make(File file, final int samples, final int fps, final long slowMotionScale) throws Exception {
        List<ByteBuffer> data = new ArrayList<ByteBuffer>();
        long[] deltas = new long[samples];
        List<Long> sync = new ArrayList<Long>();
        for (int i = 0; i < samples; i++) {
            data.add(ByteBuffer.wrap(new byte[] { (byte) i, 1, 2, 3 }));
            deltas[i] = 1;
            if (i % fps == 0) {
                sync.add((long) i + 1);
            }
        }
        return write(file, data, deltas, toArray(sync), fps, 64, 64, slowMotionScale);
    }

    static long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /** One video track: the samples, their durations in units of timescale, the 1-based sync samples (null: all). */
    public static File write(File file, final List<ByteBuffer> samples, final long[] deltas, final long[] sync,
            int timescale, final int width, final int height, final long slowMotionScale) throws Exception {
        file.getParentFile().mkdirs();
        final TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(timescale);
        meta.setTrackId(1);
        meta.setWidth(width);
        meta.setHeight(height);
        meta.setCreationTime(new Date());
        meta.setModificationTime(new Date());
        meta.setLanguage("eng");
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack() {
            public List<ByteBuffer> getSamples() { return samples; }
            public SampleDescriptionBox getSampleDescriptionBox() {
                SampleDescriptionBox stsd = new SampleDescriptionBox();
                VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
                avc1.setWidth(width);
                avc1.setHeight(height);
                avc1.setDepth(24);
                avc1.setFrameCount(1);
                avc1.setHorizresolution(72);
                avc1.setVertresolution(72);
                avc1.setCompressorname("AVC Coding");
                stsd.addBox(avc1);
                return stsd;
            }
            public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
                List<TimeToSampleBox.Entry> entries = new ArrayList<TimeToSampleBox.Entry>();
                for (long delta : deltas) {
                    TimeToSampleBox.Entry last = entries.isEmpty() ? null : entries.get(entries.size() - 1);
                    if (last != null && last.getDelta() == delta) {
                        last.setCount(last.getCount() + 1);
                    } else {
                        entries.add(new TimeToSampleBox.Entry(1, delta));
                    }
                }
                return entries;
            }
            public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() { return null; }
            public long[] getSyncSamples() { return sync; }
            public List<SampleDependencyTypeBox.Entry> getSampleDependencies() { return null; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return "vide"; }
            public Box getMediaHeaderBox() { return new VideoMediaHeaderBox(); }
            public SubSampleInformationBox getSubsampleInformationBox() { return null; }
        });
        IsoFile out = new DefaultMp4Builder() {
            @Override
            protected Box createUdta(Movie movie) {
                if (slowMotionScale <= 0) {
                    return super.createUdta(movie);
                }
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
                return udta;
            }
        }.build(movie);
        FileOutputStream fos = new FileOutputStream(file);
        out.getBox(fos.getChannel());
        fos.close();
        return file;
    }
}
