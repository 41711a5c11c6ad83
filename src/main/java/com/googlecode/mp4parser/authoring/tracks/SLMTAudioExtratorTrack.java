package com.googlecode.mp4parser.authoring.tracks;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The slow-motion audio track of a slow-motion recording as a plain audio track: same samples,
 * each sample lasting slowMotionScale times longer so that it lines up with the slowed video.
 */
public class SLMTAudioExtratorTrack extends AbstractTrack {
    private final Track mOrigTrack;
    private final long mScale;

    public SLMTAudioExtratorTrack(Track origTrack, long slowMotionScale) {
        mOrigTrack = origTrack;
        mScale = slowMotionScale > 0 ? slowMotionScale : 1;
    }

    public List<ByteBuffer> getSamples() {
        return mOrigTrack.getSamples();
    }

    public SampleDescriptionBox getSampleDescriptionBox() {
        return mOrigTrack.getSampleDescriptionBox();
    }

    public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
        List<TimeToSampleBox.Entry> entries = new ArrayList<TimeToSampleBox.Entry>();
        for (TimeToSampleBox.Entry e : mOrigTrack.getDecodingTimeEntries()) {
            entries.add(new TimeToSampleBox.Entry(e.getCount(), e.getDelta() * mScale));
        }
        return entries;
    }

    public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
        return mOrigTrack.getCompositionTimeEntries();
    }

    public long[] getSyncSamples() {
        return mOrigTrack.getSyncSamples();
    }

    public List<SampleDependencyTypeBox.Entry> getSampleDependencies() {
        return mOrigTrack.getSampleDependencies();
    }

    public TrackMetaData getTrackMetaData() {
        return mOrigTrack.getTrackMetaData();
    }

    public String getHandler() {
        return mOrigTrack.getHandler();
    }

    public Box getMediaHeaderBox() {
        return mOrigTrack.getMediaHeaderBox();
    }

    public SubSampleInformationBox getSubsampleInformationBox() {
        return mOrigTrack.getSubsampleInformationBox();
    }
}
