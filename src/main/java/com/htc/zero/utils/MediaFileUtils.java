/*
 * Helpers for local media files: they read a file's duration and whether it has video through
 * MediaMetadataRetriever, name and delete temporary MP4 files with their ".cvr" cover thumbnails,
 * and trim a playlist clip. createTrimmedVideoFile decides whether a clip is too long and widens
 * the wanted range into a window of at most 15 or 60 seconds. It passes that window in a
 * CutAndExportInfo to cutMediaFileAndExportAsMp4UsingMp4Parser, which snaps it to the sync samples
 * of the one track that has them. That method then crops the other tracks to the same times with
 * mp4parser, writes the file and stores the actual times in the info object. The file counter and
 * the thumbnailer, built on first use, are static and shared by all callers.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.PropertyBoxParserImpl;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.htc.isoparser.utils.Mp4VideoUtil;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.upload.compression.MediaCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({ "PMD.PrematureDeclaration", "PMD.AssignmentInOperand", "PMD.AvoidCatchingGenericException", "PMD.EmptyCatchBlock",
    "PMD.CyclomaticComplexity", "PMD.SwitchStmtsShouldHaveDefault" })
public class MediaFileUtils
{
    private static final String TAG = "MediaFileUtils";

    // Appended to each temp file name so names made within the same millisecond still differ;
    // getAndIncrement is atomic, so two callers never get the same number.
    private static AtomicInteger mFileCounter = new AtomicInteger(1);

    // Created on first use by createMediaItemCoverThumbnail and kept for later calls.
    private static Thumbnailer sThumbnailer;

    // Returns true only when the retriever gives any value for the has-video key; any Throwable,
    // such as an unreadable path, yields false.
    public static boolean isVideoFile(String file)
    {
        boolean ret = false;

        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file);
            String empty = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            ret = (empty != null);
        }
        catch (Throwable t)
        {
            // ignored
        }

        return ret;
    }

    // Builds a path under the compressor's base directory as base + "zoevideo_" + current
    // milliseconds + "_" + counter + "_zoetmp.mp4"; no file is created here.
    public static String newTempVideoFilename(Context context)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(MediaCompressor.getBasePath(context));
        builder.append("zoevideo_");
        builder.append(new Date().getTime());
        builder.append("_");
        builder.append(mFileCounter.getAndIncrement());
        builder.append("_zoetmp.mp4");
        return builder.toString();
    }

    // Deletes each listed path and its sibling "<path>.cvr" cover, the name
    // createMediaItemCoverThumbnail uses; a null list or null entries are skipped and failed
    // deletes are ignored.
    public static void deleteTempVideoFiles(ArrayList<String> files)
    {
        if (files == null)
            return;
        Iterator<String> itr = files.iterator();
        while (itr.hasNext())
        {
            String path = itr.next();
            if (path == null)
                continue;
            File file = new File(path);
            file.delete();
            File cover = new File(path + ".cvr");
            cover.delete();
        }
    }

    // Gives the item a cover stored next to the renamed video as "<video>.cvr". A generated
    // thumbnail that is not empty wins; otherwise the existing cover file is copied to that path,
    // so the cover follows the renamed video.
    public static void createMediaItemCoverThumbnail(Context context, MediaItem item, String renamedVideoPath)
    {
        if (sThumbnailer == null)
            sThumbnailer = new Thumbnailer(context);

        String coverPath = renamedVideoPath + ".cvr";
        sThumbnailer.getVideoThumbs(renamedVideoPath, coverPath);
        File coverFile = new File(coverPath);
        if (coverFile.exists() && coverFile.length() > 0)
        {
            item.getCover().setPath(coverPath);
        }
        else
        {
            // copy from old cover to new cover
            try
            {
                // With no old cover path, or when opening or copying throws, the cover path is
                // left as it was.
                if (item.getCover() != null && !TextUtils.isEmpty(item.getCover().getPath()))
                {
                    String oldCover = item.getCover().getPath();
                    String newCover = coverPath;
                    FileInputStream fis = new FileInputStream(oldCover);
                    FileOutputStream fos = new FileOutputStream(newCover);
                    FileChannel inC = fis.getChannel();
                    FileChannel outC = fos.getChannel();
                    // Copies the whole old file through the channels; the item is pointed at the
                    // new cover only after the copy returns.
                    inC.transferTo(0, inC.size(), outC);
                    fis.close();
                    fos.close();
                    item.getCover().setPath(newCover);
                }
            }
            catch (FileNotFoundException e)
            {
                // ignored
            }
            catch (IOException e)
            {
                // ignored
            }
        }
    }

    // Returns the container duration in milliseconds, or -1 when the file can't be read, has no
    // duration entry, or the entry is not a number.
    public static long getMediaFileDurationInMs(String path)
    {
        long duration = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(ms))
            {
                try
                {
                    duration = Long.parseLong(ms);
                }
                catch (NumberFormatException e)
                {
                    duration = -1;
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "" + e, e);
        }
        finally
        {
            // The retriever is released on success and on failure alike.
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
        return duration;
    }

    // Returns an item for a shorter copy of the clip, or null when no copy is made: null item or
    // path, missing file, a clip within the limit (20000 ms, or 65000 for long clips), or a start
    // after the end. An unknown duration (-1) counts as too long. If the cut fails, the partial
    // output is deleted and the exception rethrown.
    public static PlayListItem createTrimmedVideoFile(Context context, PlayListItem item, boolean longClip) throws IOException
    {
        PlayListItem sliceVideo = null;

        // check1: video clip duration
        final int maxVideoClipLength = longClip ? 65000 : 20000;
        // Target length of the exported window: 15000 ms, or 60000 for long clips.
        final int maxVideoLength = longClip ? 60000 : 15000;

        Log.d(TAG, "maxVideoClipLength:" + maxVideoClipLength);
        if (item == null || item.getPath() == null)
        {
            Log.d(TAG, "null item path.");
            return sliceVideo;

        }

        File f = new File(item.getPath());
        if (!f.exists())
            return sliceVideo;

        long curDurationMs = getMediaFileDurationInMs(item.getPath());
        Log.d(TAG, "curDurationMs : " + curDurationMs);
        if (curDurationMs < 0 || curDurationMs > maxVideoClipLength)
        {
            int wantedStartTimeInMS = item.getStartTime();
            int wantedEndTimeInMS = item.getEndTime();

            if (wantedStartTimeInMS <= wantedEndTimeInMS)
            {
                // check2: video clip start/end time
                // make video slice not to be longer than (maxVideoLength) in duration
                final int sliceDuration = (wantedEndTimeInMS - wantedStartTimeInMS);
                // Padding that fills the window around the wanted range. Short clip, start 10000,
                // end 14000: slice 4000, leftClip 11000, start max(10000 - 5500, 0) = 4500, end
                // 14000 + 11000 - 5500 = 19500, a 15000 ms window. With start 1000, end 3000:
                // leftClip 13000, start clamps to 0, end 3000 + 13000 - 1000 = 15000.
                int leftClip = Math.max(maxVideoLength - sliceDuration, 0);
                int desiredStartTimeInMS = wantedStartTimeInMS;
                int desiredEndTimeInMS = wantedEndTimeInMS;
                if (leftClip > 0)
                {
                    // clip left/right side to video max supported length
                    desiredStartTimeInMS = Math.max(wantedStartTimeInMS - leftClip / 2, 0);
                    // Padding that could not go before the start because of the clamp at 0 is
                    // added after the end, so the window keeps its length.
                    desiredEndTimeInMS += leftClip - (wantedStartTimeInMS - desiredStartTimeInMS);

                    // A window past the file end is shifted left by the overshoot and ends at the
                    // duration; the start still stays at or above 0.
                    if (desiredEndTimeInMS > curDurationMs)
                    {
                        desiredStartTimeInMS = Math.max(desiredStartTimeInMS - (desiredEndTimeInMS - (int)curDurationMs), 0);
                        desiredEndTimeInMS = (int)curDurationMs;
                    }
                }

                String outVideofile = newTempVideoFilename(context);
                // The cutter works in microseconds, hence the factor 1000.
                CutAndExportInfo cutAndExportInfo = new CutAndExportInfo(item.getPath(), outVideofile, desiredStartTimeInMS * 1000L, desiredEndTimeInMS * 1000L);

                try
                {
                    cutMediaFileAndExportAsMp4UsingMp4Parser(cutAndExportInfo, context);

                    // The cut may begin earlier than asked, since it snaps back to a sync sample,
                    // so the new start is the wanted start's offset inside the output: wanted
                    // 10000 ms with an actual start of 4000000 us gives 6000. The end keeps the
                    // original clip length.
                    int sliceStartTime = wantedStartTimeInMS - (int)(cutAndExportInfo.getActualStartTimeUs() / 1000L);
                    sliceVideo = new PlayListItem(outVideofile, item.getRenderMode(), item.getDuration(), sliceStartTime, sliceStartTime + item.getEndTime()
                        - item.getStartTime());
                }
                catch (Exception e)
                {
                    new File(outVideofile).delete();
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        return sliceVideo;

    }

    // Carries a cut request into cutMediaFileAndExportAsMp4UsingMp4Parser: source, destination,
    // and the requested start and end in microseconds. It also carries the results back: the
    // snapped start and end in microseconds, and the output duration in milliseconds, -1 when it
    // can't be read.
    public static class CutAndExportInfo
    {
        String srcPath;

        String dstPath;

        long startTimeUs;

        long endTimeUs;

        long actualStartTimeUs;

        long actualEndTimeUs;

        long actualDurationMs;

        public CutAndExportInfo(String srcPath, String dstPath, long startTimeUs, long endTimeUs)
        {
            this.srcPath = srcPath;
            this.dstPath = dstPath;
            this.startTimeUs = startTimeUs;
            this.endTimeUs = endTimeUs;
        }

        public long getActualStartTimeUs()
        {
            return actualStartTimeUs;
        }
    }

    // Writes the part of srcPath between the requested times to dstPath as MP4. It throws
    // IllegalArgumentException for a negative or reversed range, for more than one or no track
    // with sync samples, and for a start past the last sync sample. An empty source path only logs
    // and returns, leaving the actual fields unset.
    public static void cutMediaFileAndExportAsMp4UsingMp4Parser(CutAndExportInfo info, Context context) throws IOException
    {
        if (info.startTimeUs < 0)
            throw new IllegalArgumentException("startTime must be >= 0");

        if (info.startTimeUs > info.endTimeUs)
            throw new IllegalArgumentException("startTime must be less than or equal to endTime");

        if (TextUtils.isEmpty(info.srcPath))
        {
            Log.e(TAG, "The srcPath is empty: " + info.srcPath);
            return;
        }

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        FileOutputStream dstStream = null;

        try
        {
            // Set before MovieCreator.build parses the source.
            PropertyBoxParserImpl.setAppContext(context);
            FileInputStream srcStreamF = new FileInputStream(info.srcPath);
            srcChannel = srcStreamF.getChannel();

            Movie movie = MovieCreator.build(srcChannel);
            List<Track> tracks = movie.getTracks();
            // Empties the movie so that only the cropped tracks added below are written, in the
            // original track order.
            movie.setTracks(new LinkedList<Track>());
            long[] syncSamplesArray;
            long preciseStartTime = 0, preciseEndTime = 0;
            boolean selectedRefTrack = false;
            int refTrack = -1;
            long earliestTrackEndTimeUs = 0;

            long startSyncSampleIndex = -1;
            long endSyncSampleIndex = -1;
            long actualStartTimeUs = 0;
            long actualEndTimeUs = 0;
            // First pass: find the single track with sync samples, the reference, and snap the
            // start and end to its sync samples.
            for (int trackIdx = 0; trackIdx < tracks.size(); trackIdx++)
            {
                Track readSampleTrack = tracks.get(trackIdx);
                syncSamplesArray = readSampleTrack.getSyncSamples();
                if (syncSamplesArray != null && syncSamplesArray.length > 0)
                {
                    if (selectedRefTrack)
                    {
                        throw new IllegalArgumentException("Found multiple sync tracks. Not Supported.");
                    }

                    selectedRefTrack = true;

                    long currentSample = 0;
                    long currentSyncSampleIndex = 0;
                    long earliestStartSyncTime = 0;

                    long timescale = readSampleTrack.getTrackMetaData().getTimescale();
                    double scaleFactor = 1d;
                    // Requested microseconds become track ticks. With timescale 90000, scaleFactor
                    // = 1000000 / 90000 ≈ 11.11, so 4500000 us becomes 405000 ticks.
                    if (timescale == 1000000L)
                    {
                        preciseStartTime = info.startTimeUs;
                        preciseEndTime = info.endTimeUs;
                    }
                    else if (timescale < 1000000L)
                    {
                        scaleFactor = 1000000d / timescale;
                        preciseStartTime = (long)(info.startTimeUs / scaleFactor);
                        preciseEndTime = (long)(info.endTimeUs / scaleFactor);
                    }
                    else
                    {
                        scaleFactor = timescale / 1000000d;
                        preciseStartTime = (long)(info.startTimeUs * scaleFactor);
                        preciseEndTime = (long)(info.endTimeUs * scaleFactor);
                    }

                    // One duration in track ticks for each sample, indexed by 0-based sample
                    // number.
                    long[] timeToSampleArray = TimeToSampleBox.blowupTimeToSamples(readSampleTrack.getDecodingTimeEntries());
                    int timeToSampleLength = timeToSampleArray.length;

                    long[] syncSamplesPreRr = syncSamplesArray;
                    int syncSamplesPreRrLength = syncSamplesPreRr.length;
                    long currentStartTime = 0;
                    int traceBackStartSyncIdx = 0;
                    // Sync sample numbers are 1-based, so t = number - 1 is the 0-based index;
                    // adding the durations of all earlier samples gives that sample's decode time
                    // in currentStartTime.
                    while (currentSyncSampleIndex < syncSamplesPreRrLength && currentSample < timeToSampleLength)
                    {
                        long currentSyncSample = syncSamplesPreRr[(int)currentSyncSampleIndex];
                        long t = currentSyncSample - 1L;
                        for (; currentSample < t && currentSample < timeToSampleLength; currentSample++)
                        {
                            currentStartTime += timeToSampleArray[(int)currentSample];
                        }
                        // Start: a sync sample whose time equals the start is taken; otherwise, at
                        // the first one past it, the previous sync sample held in
                        // traceBackStartSyncIdx and earliestStartSyncTime is used. If the very
                        // first sync sample is already past the start, both are still 0, so the
                        // cut begins at sample 0, time 0.
                        if (startSyncSampleIndex == -1)
                        {
                            // Find the sync sample number and start time closest to startPt
                            if (preciseStartTime == currentStartTime)
                            {
                                startSyncSampleIndex = currentSample;
                                actualStartTimeUs = currentStartTime;
                            }
                            else if (preciseStartTime < currentStartTime)
                            {
                                // fall back to the previous sync sample
                                startSyncSampleIndex = traceBackStartSyncIdx;
                                actualStartTimeUs = earliestStartSyncTime;
                            }
                        }
                        // Find the sample number and start time that is closest to end point
                        else if (endSyncSampleIndex == -1)
                        {
                            // End: the first sync sample at or after the end time, searched only
                            // from the sync sample after the one that fixed the start.
                            if (preciseEndTime <= currentStartTime)
                            {
                                endSyncSampleIndex = currentSample;
                                actualEndTimeUs = currentStartTime;
                            }
                        }
                        traceBackStartSyncIdx = (int)currentSample;
                        currentSyncSampleIndex++;
                        earliestStartSyncTime = currentStartTime;
                    }

                    if (startSyncSampleIndex == -1)
                    {
                        throw new IllegalArgumentException("Start time > media duration");
                    }

                    // No sync sample reaches the end: keep samples to the track end, record the
                    // full track duration, and use Integer.MAX_VALUE as the end so the min taken
                    // later yields a real time.
                    if (endSyncSampleIndex == -1)
                    {
                        for (; currentSample < timeToSampleLength; currentSample++)
                        {
                            currentStartTime += timeToSampleArray[(int)currentSample];
                        }

                        actualEndTimeUs = Integer.MAX_VALUE;
                        earliestTrackEndTimeUs = currentStartTime;
                        endSyncSampleIndex = timeToSampleLength;
                    }
                    else
                    {
                        earliestTrackEndTimeUs = actualEndTimeUs;
                    }
                    refTrack = trackIdx;
                    // Converts the snapped ticks back to microseconds with the same factor, the
                    // reverse of the earlier conversion.
                    if (timescale == 1000000L)
                    {
                        // already in microseconds
                    }
                    else if (timescale < 1000000L)
                    {
                        actualStartTimeUs = (long)(actualStartTimeUs * scaleFactor);
                        earliestTrackEndTimeUs = (long)(earliestTrackEndTimeUs * scaleFactor);
                        actualEndTimeUs = (long)(actualEndTimeUs * scaleFactor);
                    }
                    else
                    {
                        actualStartTimeUs = (long)(actualStartTimeUs / scaleFactor);
                        earliestTrackEndTimeUs = (long)(earliestTrackEndTimeUs / scaleFactor);
                        actualEndTimeUs = (long)(actualEndTimeUs / scaleFactor);
                    }
                }
            }

            if (!selectedRefTrack)
            {
                throw new IllegalArgumentException("No sync track found");
            }

            // Second pass: crop every other track to the reference track's snapped times,
            // converted into that track's timescale.
            for (int trackIdx = 0; trackIdx < tracks.size(); trackIdx++)
            {
                Track track = tracks.get(trackIdx);
                if (trackIdx != refTrack)
                {
                    long timescale = track.getTrackMetaData().getTimescale();
                    double scaleFactor = 1;

                    long startSampleTime = 0;
                    long startSample = -1;
                    long endSample = -1;

                    long currentTime = 0;
                    long endTime = 0;

                    if (timescale == 1000000L)
                    {
                        currentTime = actualStartTimeUs;
                        endTime = actualEndTimeUs;
                    }
                    else if (timescale < 1000000L)
                    {
                        scaleFactor = 1000000d / timescale;
                        currentTime = (long)(actualStartTimeUs / scaleFactor);
                        endTime = (long)(actualEndTimeUs / scaleFactor);
                    }
                    else
                    {
                        scaleFactor = timescale / 1000000d;
                        currentTime = (long)(actualStartTimeUs * scaleFactor);
                        endTime = (long)(actualEndTimeUs * scaleFactor);
                    }

                    long[] timeToSampleArray = TimeToSampleBox.blowupTimeToSamples(track.getDecodingTimeEntries());
                    int timeToSampleArrayLength = timeToSampleArray.length;

                    int curTrackSample = 0;
                    // startSampleTime is the decode time of sample i. startSample is the sample at
                    // the start time or, once a sample begins after it, the one before; endSample
                    // is the first later sample starting at or after the end time.
                    for (int i = 0; i < timeToSampleArrayLength; i++)
                    {
                        if (startSample == -1)
                        {
                            // Find the sample number and start time closest to startPt
                            if (currentTime == startSampleTime)
                            {
                                startSample = curTrackSample;
                            }
                            else if (currentTime < startSampleTime)
                            {
                                startSample = curTrackSample - 1;
                            }
                        }
                        // Find the sample number and start time that is closest to end point
                        else if (endSample == -1)
                        {
                            if (endTime <= startSampleTime)
                            {
                                endSample = curTrackSample;
                                break;
                            }
                        }
                        curTrackSample++;
                        startSampleTime += timeToSampleArray[i];
                    }

                    // No sample reaches the end, so the track is kept to its last sample.
                    if (endSample == -1)
                    {
                        endSample = timeToSampleArrayLength;
                    }

                    if (startSample == -1)
                    {
                        startSample = 0;
                    }

                    // This is the start time of endSample if the loop broke, else the track's
                    // total duration; it is converted to microseconds below.
                    long trackEarliestTime = startSampleTime;
                    if (timescale != 1000000L)
                    {
                        if (timescale < 1000000L)
                        {
                            trackEarliestTime = (long)(trackEarliestTime * scaleFactor);
                        }
                        else
                        {
                            trackEarliestTime = (long)(trackEarliestTime / scaleFactor);
                        }
                    }

                    // earliestTrackEndTimeUs ends as the largest end among the reference track and
                    // all other tracks.
                    if (trackEarliestTime > earliestTrackEndTimeUs)
                        earliestTrackEndTimeUs = trackEarliestTime;

                    CroppedTrack trackToAdd = new CroppedTrack(track, startSample, endSample);
                    movie.addTrack(trackToAdd);
                }
                else
                {
                    CroppedTrack selectedReadSampleTrack = new CroppedTrack(track, startSyncSampleIndex, endSyncSampleIndex);
                    movie.addTrack(selectedReadSampleTrack);
                }
            }

            info.actualStartTimeUs = actualStartTimeUs;
            // The reported end is capped by that value, which turns an Integer.MAX_VALUE end from
            // the first pass into a real time.
            info.actualEndTimeUs = Math.min(actualEndTimeUs, earliestTrackEndTimeUs);

            IsoFile isoFile = new DefaultMp4Builder().build(movie);

            dstStream = new FileOutputStream(info.dstPath);
            dstChannel = dstStream.getChannel();
            isoFile.getBox(dstChannel);

            // Reads the written file back for its real duration; it stays -1 when the entry is
            // missing or not a number.
            info.actualDurationMs = -1;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(info.dstPath);
            String timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(timeStr))
            {
                try
                {
                    info.actualDurationMs = Long.parseLong(timeStr);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        finally
        {
            // Closed in the finally block, on success and on any exception.
            Mp4VideoUtil.close(dstChannel);
            Mp4VideoUtil.close(dstStream);
            Mp4VideoUtil.close(srcChannel);
        }
    }
}
