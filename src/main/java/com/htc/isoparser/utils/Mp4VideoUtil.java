package com.htc.isoparser.utils;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.TimeToSampleBox.Entry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.googlecode.mp4parser.boxes.HtcSlmAudioTrackBox;
import com.googlecode.mp4parser.boxes.IHtcSlowMotion;

import java.io.Closeable;

/**
 * This class provides utility functions for MP4 movies and tracks.
 * 
 */
public final class Mp4VideoUtil {
    /***
     * Set the tag name as the class name.
     */
    private static final String TAG = Mp4VideoUtil.class.getSimpleName();

    /***
     * get the slow motion scale
     * 
     * @param movie the input movie.
     * @return the slow motion scale of the movie,
     *     -1 if there is no slow motion box or the movie is not slow motion,
     *     -2 if movie is null
     */
    public static long getSlowMotionScale(final Movie movie) {
        long ret = -1;

        // Declared outside the branch so the log line can report the box type, or NA when there is
        // no box.
        Box slmBox = null;

        // A null movie gives -2, kept apart from -1, which means no slow motion.
        if (movie == null) {
            ret = -2;

            LogUtil.w(TAG, "cannot get getSlowMotionScale, isoFile == null");
        } else {
            slmBox = movie.getBox(IHtcSlowMotion.class);

            if (slmBox != null) {
                IHtcSlowMotion slm = (IHtcSlowMotion) slmBox;

                if (slm.isSlowMotion()) {
                    ret = slm.getSlowMotionScale();
                }
            }
        }

        LogUtil.d(TAG, String.format("getSlowMotionScale slmBox:%s scale:%d",
                slmBox != null ? slmBox.getType() : "NA", ret));

        return ret;
    }

    /***
     * Safely close the resource.
     * 
     * @param closeable The resource to close.
     */
    public static void close(final Closeable closeable) {
        if (closeable != null) {
            // Any close failure is logged and not rethrown.
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtil.w("close: " + e.getMessage());
            }
        }
    }

    /***
     * Convert time segment to sample segment.
     * 
     * @param track The input track.
     * @param time The input video sector.
     * @return A video sector contains the segment data.
     */
    public static VideoSector convertTimeToSample(final Track track, final VideoSector time) {
        long sourceSampleIndex = 0;
        double seconds = 0;
        // Returns the same VideoSector it was given, with startSample and endSample set to the
        // last zero-based sample whose start time, truncated to whole milliseconds, is not after
        // startTime or endTime. For example, with timescale 30000 and delta 1001, samples start at
        // 0, 33, 66 and 100 ms, so a startTime of 100 gives startSample 3. With no entries, both
        // fields are left as they were.
        for (Entry entry : track.getDecodingTimeEntries()) {
            for (int j = 0; j < entry.getCount(); j++) {
                // entry.getDelta() is the amount of time the current sample covers.
                double delta = entry.getDelta();
                // compare in whole milliseconds
                if (((long) (1000 * seconds)) <= time.startTime) {
                    // current sample is still before the new starttime
                    time.startSample = sourceSampleIndex;
                }
                // The break leaves only this entry's loop. Later entries break on their first
                // sample because seconds no longer advances, so the indices stay fixed.
                if (((long) (1000 * seconds)) <= time.endTime) {
                    // current sample is still before the new endtime
                    time.endSample = sourceSampleIndex;
                } else {
                    // current sample is after the new endtime
                    break;
                }
                // advance the time by the duration of the current sample
                seconds += delta / track.getTrackMetaData().getTimescale();
                sourceSampleIndex++;
            }
        }

        return time;
    }

    /***
     * Whether the track is a video track.
     * 
     * @param track The input track.
     * @return the track is a video track or not.
     */
    public static boolean isVideoTrack(final Track track) {
        return track == null ? false : "vide".equalsIgnoreCase(track.getHandler());
    }

    /***
     * Whether the track is an HTC slow motion audio track.
     *
     * @param track The input track.
     * @return the track box is an HtcSlmAudioTrackBox or not.
     */
    public static boolean isHtcSlmAudioTrack(final Track track) {
        // Unlike the other checks, track must not be null.
        return track.getTrackBox() instanceof HtcSlmAudioTrackBox;
    }

    /***
     * Whether the track is an audio track.
     *
     * @param track The input track.
     * @return the track is an audio track or not.
     */
    public static boolean isAudioTrack(final Track track) {
        return track == null ? false : "soun".equalsIgnoreCase(track.getHandler());
    }
}
