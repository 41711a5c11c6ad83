/*
 * Reads slow-motion, capture-rate and sync-sample facts from MP4 files with mp4parser, and maps
 * trim sectors onto sync-sample times and sample indices. getMovie opens a path and builds a
 * Movie, returning null on failure, and the other methods work on that Movie or its tracks. In the
 * trim path, convertTrimTimeToSyncSampleTime copies the sectors and snaps the time-based ones to
 * sync samples through transTimeToSyncSampleTime and correctTimeToSyncSample. For a single sector
 * it then calls shiftEndSampleTime, which uses convertTimeToSample to widen a sector whose ends
 * land on one video sample. Sector times are milliseconds, and an end of Long.MAX_VALUE means "to
 * the end".
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.coremedia.iso.PropertyBoxParserImpl;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MetaBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.mdat.MediaDataBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.googlecode.mp4parser.boxes.GoogleMetaValBox;
import com.googlecode.mp4parser.boxes.HtcSlmAudioTrackBox;
import com.googlecode.mp4parser.boxes.IHtcSlowMotion;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Mp4VideoUtil {

    private final static String TAG = Mp4VideoUtil.class.getSimpleName();

    /**
     * Both sentinels are negative, so they never collide with a real scale.
     */
    public static final long NOT_SUPPORT_SLMT       = -1;
    public static final long NOT_SUPPORT_FILE     = -2;

    private static final float GOOGLE_SLOW_VIDEO_BASE_CAPTURE_RATE   = 30.0f;


    /**
     * @param videoPath path of the video whose capture frame rate is read
     * @return scale of slow motion , NOT_SUPPORT_SLMT(-1) means not slmt.
     */
    public static long getGoogleSlowMotionScale(String videoPath) {
        // The result stays -1 unless Google format support is on and the capture rate truncates to
        // exactly 120. For example, "120.0" gives 4, while "119.88" truncates to 119 and "240" is
        // not 120, so both keep -1.
        long retScale = NOT_SUPPORT_SLMT;
        if (CustomizationUtils.isSupportGoogleFormat()) {
            // get capture fram rate
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(videoPath);
                String captureFpsString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                if (captureFpsString != null) {
                    Log.w(TAG, "Get capture frame rate: " + captureFpsString);
                    try {
                        float captureFpsFloat = Float.parseFloat(captureFpsString);
                        long captureFpsLong = (long)captureFpsFloat;
                        if (captureFpsLong == 120) {
                            retScale = 4;
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "fail to parse capture frame rate: " + captureFpsString, ex);
                    }
                }
            } catch (Exception ex) {
                Log.w(TAG, "fail to setDataSource, path = " + videoPath, ex);
            } finally {
                try {
                    // release runs on every path, including failed data sources. Its IOException
                    // is only logged.
                    metaRetriever.release();
                } catch (IOException e) {
                    Log.w(TAG, "release fail", e);
                }
            }
        }
        return retScale;
    }

    /**
     * @param filePath file path
     * @return scale of slow motion , NOT_SUPPORT_SLMT(-1) means not slmt.
     */
    public static long getSlowMotionScale(Context context, String filePath) {
        // When getMovie returns null, the overload below reports NOT_SUPPORT_FILE rather than
        // NOT_SUPPORT_SLMT.
        Movie isoFile = getMovie(context, filePath);
        return getSlowMotionScale(isoFile);
    }

    /**
     * @param isoFile
     * return getSlowMotionScale return scale number if slmt file.
     * @return scale of slow motion , NOT_SUPPORT_SLMT(-1) means not slmt
     * NOT_SUPPORT_FILE(-2) means mp4 parser fail
     */
    public static long getSlowMotionScale(Movie isoFile) {
        long slowmotionScale = NOT_SUPPORT_SLMT;
        Box slmBox = null;
        if (isoFile == null) {
            slowmotionScale = NOT_SUPPORT_FILE;
            Log.w(TAG, "cannot get getSlowMotionScale, isoFile == null");
        } else {
            // The box is looked up by the slow-motion interface. Its scale is used only when the
            // box reports isSlowMotion, and otherwise the result stays NOT_SUPPORT_SLMT.
            slmBox = isoFile.getBox(IHtcSlowMotion.class);
            if (slmBox != null && ((IHtcSlowMotion)slmBox).isSlowMotion()) {
                slowmotionScale = ((IHtcSlowMotion)slmBox).getSlowMotionScale();
            }
        }
        Log.i(TAG, String.format("getSlowMotionScale slmBox:%s scale:%d", slmBox != null ? slmBox.getType() : "NA", slowmotionScale));
        return slowmotionScale;
    }

    /**
     * isoFile must be non-null. The method scans top-level meta boxes, searching their
     * GoogleMetaValBox children recursively, and returns the first capture-FPS value found, or -1
     * when there is none.
     */
    public static float getGoogleCaptureFrameRate(Movie isoFile){
        float rate = -1;
        for (Box box : isoFile.getBoxs()) {
            if (box instanceof MetaBox) {
                List<GoogleMetaValBox> list = ((MetaBox) box).getBoxes(GoogleMetaValBox.class, true);
                for (GoogleMetaValBox b : list) {
                    if (b.isCaptureFPSBox()) {
                        rate = b.getFPS();
                        return rate;
                    }
                }
            }
        }
        return rate;
    }

    /**
     * return syncSampleCnt
     */
    public static long getSyncSampleCount(Context context, String filePath) {
        Movie isoFile = getMovie(context, filePath);
        return getSyncSampleCount(isoFile);
    }

    /**
     * return syncSampleCnt
     */
    public static long getSyncSampleCount(Movie isoFile) {
        // A null movie, no video track with sync samples, or a second such track all give
        // NOT_SUPPORT_FILE. Exactly one qualifying video track gives its sync-sample count.
        long syncSampleCnt = NOT_SUPPORT_FILE;
        if (isoFile != null) {
            syncSampleCnt = NOT_SUPPORT_FILE;
            boolean hasMultipleVideoTrack = false;
            for (Track track : isoFile.getTracks()) {
                long[] syncSamples = track.getSyncSamples();
                Log.d("track: " + track);
                if (syncSamples != null && isVideoTrack(track)) {
                    Log.d("syncSamples.length: " + syncSamples.length);
                    // The flag is set once the first qualifying video track is seen, so any later
                    // qualifying track ends the scan.
                    if (hasMultipleVideoTrack) {
                        Log.w("we got multiple video track ,return not support");
                        return NOT_SUPPORT_FILE;
                    } else {
                        hasMultipleVideoTrack = true;
                        syncSampleCnt = syncSamples.length;
                    }
                }
            }
        }
        Log.d("syncSampleCnt:" + syncSampleCnt);
        return syncSampleCnt;
    }

    public static Movie getMovie(Context context, String filePath) {
        // The parser context is set before any parsing, even when the path turns out to be empty.
        PropertyBoxParserImpl.setAppContext(context);
        ParcelFileDescriptor fd = null;
        Movie isoFile = null;
        if (!TextUtils.isEmpty(filePath)) {
            FileChannel fc = null;
            try {
                // Paths outside external storage on SDKs newer than O are opened through a
                // DocumentFile Uri in "rw" mode. Every other path is opened directly.
                if(!CommonUtils.isInExtStorage(filePath) && Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                    DocumentFile df = com.htc.trimslow.utils.FileUtils.getDocumentFileByPath(filePath);
                    fd = context.getContentResolver().openFileDescriptor(df.getUri(), "rw");
                    fc = new FileInputStream(fd.getFileDescriptor()).getChannel();
                }else {
                    fc = new FileInputStream(filePath).getChannel();
                }
                // Any exception from opening or parsing is logged, and the method returns null.
                isoFile = MovieCreator.build(fc);
            } catch (Exception e) {
                Log.e(TAG, "cannot getMovie filePath: " + filePath, e);
            } finally {
                // The channel and descriptor are closed whether or not parsing succeeded.
                CommonUtils.close(fc);
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isoFile;
    }

    private static boolean isSampledSector(VideoSector sector) {
        // A sector counts as already sampled when either sample index is non-negative. A sector
        // with both indices negative is treated as time-based.
        return sector.startSample >= 0 || sector.endSample >= 0;
    }

    /** convert trimming time to sync sample time.
     * @param tracks
     * @param sectors
     * @return clone VideoSector list
     */
    public static List<VideoSector> convertTrimTimeToSyncSampleTime(List<Track> tracks, List<VideoSector> sectors) {
        List<VideoSector> copyList = new ArrayList<VideoSector>();
        for (VideoSector videoSector : sectors) {//should use copy sector, copyList = sectors will modify sectors time
            // The copy keeps the sample indices, so already-sampled sectors pass through
            // unchanged.
            VideoSector copySector = new VideoSector(videoSector.startTime, videoSector.endTime, videoSector.slowMotionScale, videoSector.startSample, videoSector.endSample);
            if(!isSampledSector(copySector)) {
                String logappend = "trans startTime: " + copySector.startTime + " endTime: " + copySector.endTime + " to ";
                // This throws a RuntimeException when no track yields sync times, and it reaches
                // the caller of this method.
                long[] syncSampleTime = Mp4VideoUtil.transTimeToSyncSampleTime(tracks, copySector.startTime, copySector.endTime);
                copySector.startTime = syncSampleTime[0];
                copySector.endTime = syncSampleTime[1];
                logappend += "syncSampleTime: " + copySector.startTime + ", " + copySector.endTime;
                Log.d(logappend);
            }else{
                Log.i("skip convertTrimTimeToSyncSampleTime, " + copySector.toString());
            }
            copyList.add(copySector);
        }
        // The end-shift check runs only for exactly one time-based sector. An empty list or
        // several sectors take the warning branch.
        if (copyList.size() == 1) {
            if(!isSampledSector(copyList.get(0))) {
                // This adjusts the copied sector's endTime in place, using the caller's original
                // sector for its fallback values.
                shiftEndSampleTime(copyList, sectors, tracks);
            }else{
                Log.i("skip shiftEndSampleTime");
            }
        } else {
            Log.w("we cannot shift end sample time to p frame, since the VideoSector > 1");
        }
        return copyList;
    }

    /**
     * If the single sector starts and ends on the same video sample, the end time is moved
     * so that the sector spans more than one sample. */
    private static void shiftEndSampleTime(List<VideoSector> sectors, List<VideoSector> origSectors, List<Track> tracks) {

        // Both lists must be non-null and hold at most one sector.
        if(sectors == null || origSectors == null) {
            throw new RuntimeException("cannot check end sample time, sector cannot be null ");
        }

        if(sectors.size() > 1 || origSectors.size() > 1) {
            throw new RuntimeException("cannot check end sample time since the videoSector size: " + sectors.size() + " origSectors.size(): " + origSectors.size());
        }

        boolean isSampleOverlapped = false;//start sample == end sample, we should extend the endtime
        boolean isEndBeforeStart = false;//original end time is not after the adjusted startTime, we append the original sector duration to startTime

        for (Track t : tracks) {
            if (!isVideoTrack(t)) {
                continue;
            }

            // checkSamples is false so that a collapsed sector is detected here instead of
            // throwing, and only the first sector is examined.
            List<VideoSector> sampleTime = convertTimeToSample(t, sectors, false);
            final VideoSector mySector = sampleTime.get(0);
            VideoSector s = sectors.get(0);

            // Suppose the original sector is 1500–1800 ms and both ends snap to 2000 ms on one
            // sample. Because 1800 is not after 2000, the end becomes 2000 + 300 = 2300. If the
            // original end had been 2500, it would simply be restored to 2500.
            if(mySector.startSample == mySector.endSample){
                isSampleOverlapped = true;
                Log.d(TAG, "Got same start/end sample :" + mySector.startSample + " start/end time :" + mySector.endTime);
                VideoSector origS = origSectors.get(0);

                if(origS.endTime > s.startTime){
                    s.endTime = origS.endTime;
                    Log.d(TAG, "After adjust, startTime :" + s.startTime + " endTime: " + s.endTime);
                } else {
                    Log.d(TAG, "in track :" + t + " startSample :" + s.startTime + " endSample :" + origS.endTime);

                    isEndBeforeStart = true;
                    long dulation = origS.endTime - origS.startTime;
                    String logappend = "Change endTime by sector duration:" + dulation + " s.startTime:" + s.startTime;
                    s.endTime = s.startTime + dulation;
                    logappend += " s.endTime: " + s.endTime;
                    Log.d(TAG, logappend);
                }
                // Only the first video track whose sector collapses is acted on. With no video
                // track, nothing changes.
                break;
            }
        }
        Log.d(TAG, "isSampleOverlapped:" + isSampleOverlapped + " isEndBeforeStart:" + isEndBeforeStart);
    }

    /** convert trimming time to the time of sync sample of the video track.
     * 1. the start time is moved to the first sync sample at or after startTime.
     * 2. the end time is moved to the first sync sample at or after endTime, Long.MAX_VALUE is kept.
     * 3. don't support multi track has sync samples
     *
     * @return long array, startTime and endTime , in msec
     * */
    public static long[] transTimeToSyncSampleTime(List<Track> tracks, long startTime, long endTime) {
        //convert trimming second to sync sample second
        double SyncStartTimeInSecond = -1;//sec
        // A value of -1 marks a time as not yet set. It remains when no track qualifies, which
        // makes the check below throw.
        double SyncEndTimeInSecond = -1;//sec
        //source is ms
        double startTimeInSecond = startTime/1000.0;//sec
        double endTimeInSecond = endTime/1000.0;//sec
        boolean isVideoSyncTimeSet = false;
        for (Track track : tracks) {
            Log.i("Track: " + track);
            // A track qualifies when it has sync samples and is either a video track or the only
            // track. A second qualifying track throws.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0
                    && (tracks.size() == 1||isVideoTrack(track))) {
                if (isVideoSyncTimeSet) {
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                } else {
                    SyncStartTimeInSecond = correctTimeToSyncSample(track, startTimeInSecond, true);
                    if(endTime == Long.MAX_VALUE){
                        // Long.MAX_VALUE is stored as-is. After multiplying by 1000, the cast back
                        // to long saturates to Long.MAX_VALUE, so "to the end" survives.
                        SyncEndTimeInSecond = endTime;//we should keep the endTime
                    }else{
                        SyncEndTimeInSecond = correctTimeToSyncSample(track, endTimeInSecond, true);
                    }
                    isVideoSyncTimeSet = true;
                }
            }
        }

        if (SyncStartTimeInSecond < 0 || SyncEndTimeInSecond < 0) {
            String exceptionString = "The sync sample time fault, cannot trim, startTime:"+SyncStartTimeInSecond+" endTime:"+SyncEndTimeInSecond;
            throw new RuntimeException(exceptionString);
        }
        // For example, a start of 1234 ms becomes 1.234 s. With sync samples at 0, 1 and 2 s it
        // snaps to 2.0 s and is returned as 2000 ms, with fractions truncated.
        return new long[]{(long)(SyncStartTimeInSecond*1000),(long)(SyncEndTimeInSecond*1000)};
    }

    /**
     * This mutates and returns the given sector. startSample becomes the last sample starting at
     * or before startTime, and endSample the last sample starting at or before endTime. With a
     * timescale of 30000 and a delta of 1001, a sector of 100–200 ms gives samples 3 to 6, whose
     * starts are 100 and 200 ms.
     */
    public static VideoSector convertTimeToSample(Track track, VideoSector sector) {
        double startTime = 0;//for sample idx

        long currentSample = 0;
        for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
            for (int j = 0; j < entry.getCount(); j++) {
                long msStartTime = (long) (startTime * 1000);
                if (msStartTime <= sector.startTime) {
                    sector.startSample = currentSample;
                }

                // This break leaves only the current entry. Every later entry breaks on its first
                // sample because the time no longer advances, so the indices stay fixed.
                if (msStartTime > sector.endTime) {
                    break;
                }
                sector.endSample = currentSample;
                startTime += entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
        }
        return sector;
    }
    /**
     * Transform collected sectors into sector per sample.
     * @param track the track whose samples are used.
     * @param sectors collected sectors by user.
     * @param checkSamples if true, throw RuntimeException when end sample == start sample in a video track
     * @return copies of the sectors with start and end samples set
     */
    public static ArrayList<VideoSector> convertTimeToSample(Track track, List<VideoSector> sectors, boolean checkSamples) {
        ArrayList<VideoSector> sampleSectors = new ArrayList<VideoSector>();
        for (VideoSector videoSector : sectors) {
            VideoSector copySector = new VideoSector(videoSector.startTime, videoSector.endTime, videoSector.slowMotionScale, videoSector.startSample, videoSector.endSample);
            // Non-video tracks always recompute indices from the times. Already-sampled sectors on
            // a video track keep their indices, shifted down by one.
            if(!isSampledSector(copySector) || !isVideoTrack(track)){
                convertTimeToSample(track, copySector);
            }else{
                copySector.startSample -= 1;
                copySector.endSample -= 1;
                Log.i("skip convertTimeToSample");
            }
            Log.d(TAG, "convertTimeToSample in track :" + track + ", " + copySector.toString());

            // With checkSamples set, a video sector covering a single sample throws instead of
            // being returned.
            if (checkSamples && isVideoTrack(track) && (copySector.startSample == copySector.endSample)) {
                throw new RuntimeException("in video track ,startSample == endSample :" + copySector.startSample);
            }
            sampleSectors.add(copySector);
        }
        return sampleSectors;
    }

    /**
     * getSlmSectorForAudio() : returns the only sector whose scale differs from 1/mSlowMotionScale,
     *                          with its times divided by and its scale multiplied by mDuration.
     *
     * getSlmSectorForSpeed() : returns the inverse scale of the first such sector, 4 if there is none.
     *
     * getSectorDuration() : get sector duration after playback speed change
     * */
    public static VideoSector getSlmSectorForAudio(List<VideoSector> sectors, long mSlowMotionScale, double mDuration) {
        VideoSector slmSector = null;
        if(sectors != null && mSlowMotionScale > 0) {
            int size = sectors.size();
            for (int i = 0; i < size; i++)
            {
                // The comparison is an exact double match against 1/scale. With a scale of 4,
                // sectors at 0.25 are skipped, and a sector at 1.0 with mDuration 4 over 2000–4000
                // ms becomes 500–1000 ms with scale 4.0.
                if (sectors.get(i).slowMotionScale != (double) 1/mSlowMotionScale)
                {
                    // More than one differing sector throws. A null list or a non-positive scale
                    // returns null.
                    if (slmSector != null) {
                        throw new RuntimeException("Hay, There were multiple slow motion sector that need change playback speed!");
                    }
                    VideoSector sector = sectors.get(i);
                    long hightlightStart   = (long)(sector.startTime / mDuration);
                    long hightlightEnd     = (long)(sector.endTime / mDuration);
                    double fastForwardScale = sector.slowMotionScale * mDuration;
                    slmSector = new VideoSector(hightlightStart, hightlightEnd, fastForwardScale);
                }
            }
            Log.d("setSlmSectorForAudio :" + slmSector);
        }
        return slmSector;
    }

    public static long getSlmSectorForSpeed(List<VideoSector> sectors, long mSlowMotionScale)
    {
        // The result is 4 unless a sector differs from 1/scale. In that case it is the truncated
        // inverse of that sector's scale, so 0.5 gives 2 and 0.3 gives 3.
        long speed = 4;
        if(sectors != null && mSlowMotionScale > 0) {
            int size = sectors.size();
            for (int i = 0; i < size; i++) {
                if (sectors.get(i).slowMotionScale != (double) 1 / mSlowMotionScale) {
                    speed = (long) (1 / sectors.get(i).slowMotionScale);
                    break;
                }
            }
            Log.d("getSlmSectorForSpeed :" + speed);
        }
        return speed;
    }

    public static long getSectorDuration(List<VideoSector> sectors, long totalDur) {
        long slowDuration = 0;
        for (VideoSector s : sectors) {
            // A positive scale adds duration × (1 − scale), so a 1000 ms sector at 0.25 adds 750.
            // A sector with a non-positive scale adds its full duration.
            if(s.slowMotionScale > 0) {
                long dur = getSectorDuration(s, totalDur);//before slowmotion
                slowDuration += dur * (1 - s.slowMotionScale);//after slowmotion
            }else {
                slowDuration += getSectorDuration(s, totalDur);
            }
        }
        Log.d("getSectorDuration : " + slowDuration);
        return slowDuration;
    }

    public static long getSectorDuration(VideoSector s, long totalDur) {
        long startTime = s.startTime;
        long endTime = s.endTime;
        // An open end takes the total duration, so a sector starting at 3000 ms with a total of
        // 10000 ms lasts 7000 ms.
        endTime = endTime == Long.MAX_VALUE ? totalDur : endTime;
        return endTime - startTime;
    }

    public static boolean isVideoTrack(Track track) {
        if (track == null) {
            return false;
        }
        // The handler "vide" is matched case-insensitively, and a null track is not video.
        return "vide".equalsIgnoreCase(track.getHandler());
    }

    public static boolean isHtcSlmAudioTrack(Track track) {
        return track.getTrackBox() instanceof HtcSlmAudioTrackBox;
    }

    public static boolean hasHtcSlmAudio(List<Track> tracks) {
        for (Track track : tracks) {
            if (isHtcSlmAudioTrack(track))
                return true;
        }
        return false;
    }

    public static List<VideoSector> convertTimeToHtcSlmAudioTime(List<Track> tracks, List<VideoSector> sectors, double timeScale) {
        List<VideoSector> slmSectors = new ArrayList<VideoSector>();
        // Without an HTC slow-motion audio track, or with a non-positive ratio, the list returned
        // is empty.
        if (hasHtcSlmAudio(tracks) && timeScale > 0) {
            Log.d("Got htc slow motion audio track ! ratio:" + timeScale);
            for (VideoSector sector : sectors) {
                // Times are multiplied by the ratio, so a start of 1000 ms at 0.25 becomes 250 ms.
                // An open end stays Long.MAX_VALUE.
                VideoSector slmAudioSector = new VideoSector(
                        (long)(sector.startTime * timeScale),
                        sector.endTime == Long.MAX_VALUE ? Long.MAX_VALUE : (long)(sector.endTime * timeScale),
                        sector.slowMotionScale);
                Log.d("VideoSector for slow motion audio track : " + slmAudioSector);
                slmSectors.add(slmAudioSector);
            }
        }
        return slmSectors;
    }

    public static boolean isAudioTrack(Track track) {
        if (track == null) {
            return false;
        }
        return "soun".equalsIgnoreCase(track.getHandler());
    }

    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        // The array holds the decode time of each sync sample, indexed by that sample's position
        // in the sync list, which binarySearch requires to be sorted ascending.
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
            for (int j = 0; j < entry.getCount(); j++) {
                if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                    // samples always start with 1 but we start with zero therefore +1
                    timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
                }
                currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
                currentSample++;

            }
        }
        double previous = 0;
        // The scan stops at the first sync time at or past cutHere. With sync samples at 0, 1 and
        // 2 s, a cut at 1.5 returns 2 when next is true or 1 otherwise, and a cut at 3 returns the
        // last time, 2.
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample == cutHere) {
                return cutHere;
            }
            if (timeOfSyncSample > cutHere) {
                return next ? timeOfSyncSample : previous;
            }
            previous = timeOfSyncSample;
        }
        // Callers pass only tracks with a non-empty sync list, so the last index exists.
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    public static Bundle getmdatOffsetSize(String srcFilePath, Movie mMovie)
    {
        // The Bundle comes back empty when the movie is null or has no media data box, so callers
        // must check for the keys.
        Bundle mdatInfo = new Bundle();
        if(mMovie != null)
        {
            MediaDataBox mediaDataBox = null;
            final Box mdatBox = mMovie.getBox(MediaDataBox.class);
            if(mdatBox instanceof  MediaDataBox)
            {
                mediaDataBox = (MediaDataBox)mdatBox;
                // The offset is the box's start position in the file, and the size is its content
                // size, both stored as longs.
                long mdatOffset = mediaDataBox.getMediaDataBoxStartPos();
                long mdatSize = mediaDataBox.getContentSize();

                mdatInfo.putLong("KEY_MDAT_OFFSET"  , mdatOffset);
                mdatInfo.putLong("KEY_MDAT_SIZE"    , mdatSize);
                Log.d("getmdatOffsetSize mdat info :" + CommonUtils.parseBundleInfo(mdatInfo));
            }
            else{
                Log.e("mdat mediaDataBox == null");
            }
        }
        return mdatInfo;
    }
}
