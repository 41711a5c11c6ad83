// Stand-in for the Galvetec hyperlapse I-frame index (part of the vendor engine that is not
// available): it reads the video track of an mp4 with isoparser and indexes its sync samples.
// Frame indexes are 0-based; times and the duration are in microseconds.
package com.galvetec.app.hyperlapse.utils;

import android.content.Context;

import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.h264.AvcConfigurationBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.boxes.HtcBox;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IFrameParser {

    /** An I-frame: its frame index and its time in us. */
    public static class IFrameEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
        public IFrameEntry(K key, V value) {
            super(key, value);
        }
    }

    private final String mPath;
    private Movie mMovie;
    private long[] mFrameTimesUs = new long[0];
    private long[] mSyncFrames = new long[0];
    private long mDurationUs;
    private int mFps;

    public IFrameParser(String path, Context context) {
        mPath = path;
    }

    public boolean parse() {
        try (FileInputStream in = new FileInputStream(mPath)) {
            FileChannel fc = in.getChannel();
            mMovie = MovieCreator.build(fc);
        } catch (Exception e) {
            return false;
        }
        Track video = getVideoTrack();
        if (video == null) {
            return false;
        }
        long timescale = video.getTrackMetaData().getTimescale();
        List<Long> times = new ArrayList<Long>();
        long t = 0;
        for (TimeToSampleBox.Entry e : video.getDecodingTimeEntries()) {
            for (long i = 0; i < e.getCount(); i++) {
                times.add(t * 1000000L / timescale);
                t += e.getDelta();
            }
        }
        mFrameTimesUs = new long[times.size()];
        for (int i = 0; i < mFrameTimesUs.length; i++) {
            mFrameTimesUs[i] = times.get(i);
        }
        long[] sync = video.getSyncSamples();
        mSyncFrames = new long[sync == null ? 0 : sync.length];
        for (int i = 0; i < mSyncFrames.length; i++) {
            mSyncFrames[i] = sync[i] - 1;
        }
        mDurationUs = t * 1000000L / timescale;
        mFps = mDurationUs > 0 ? (int) Math.round(mFrameTimesUs.length * 1000000.0 / mDurationUs) : 0;
        return true;
    }

    private Track getVideoTrack() {
        if (mMovie == null) {
            return null;
        }
        for (Track track : mMovie.getTracks()) {
            if ("vide".equals(track.getHandler())) {
                return track;
            }
        }
        return null;
    }

    public long getDuration() {
        return mDurationUs;
    }

    public int getFps() {
        return mFps;
    }

    /** Index of the frame shown at timeUs. */
    public long getIFrameIndex(long timeUs) {
        int i = Arrays.binarySearch(mFrameTimesUs, timeUs);
        return i >= 0 ? i : Math.max(0, -i - 2);
    }

    /** The last I-frame at or before frame index. */
    public IFrameEntry<Long, Long> getPrevious(long index) {
        long key = 0;
        for (long s : mSyncFrames) {
            if (s > index) {
                break;
            }
            key = s;
        }
        long time = key < mFrameTimesUs.length ? mFrameTimesUs[(int) key] : 0;
        return new IFrameEntry<Long, Long>(key, time);
    }

    public boolean hasHtcBox() {
        if (mMovie == null) {
            parse();
        }
        return mMovie != null && mMovie.getBox(HtcBox.class) != null;
    }

    /** AVC profile_idc of the video track (66 = Baseline), -1 when unknown. */
    public int getProfileValueByType(String mime) {
        if (mMovie == null) {
            parse();
        }
        if (mMovie != null && "video/avc".equals(mime)) {
            AvcConfigurationBox avcC = (AvcConfigurationBox) mMovie.getBox(AvcConfigurationBox.class);
            if (avcC != null) {
                return avcC.getAvcProfileIndication();
            }
        }
        return -1;
    }
}
