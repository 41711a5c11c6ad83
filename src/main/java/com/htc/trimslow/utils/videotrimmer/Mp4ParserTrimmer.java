/*
 * Trims an MP4 file to the range held in a VideoSectors object read from the bundle, using
 * mp4parser. beforeConvert must run first, because it creates the empty destination file and loads
 * mTrimSector, which convertInTask reads. convertInTask parses the source into a Movie, moves the
 * requested range onto sync samples for video and derives a matching audio range, then crops every
 * track. It then builds an IsoFile and streams it to mDstPath, reporting progress from 1 to 100.
 * mError is set ahead of each stage, so any exception, including the bare RuntimeException used
 * for cancellation, returns the error of the stage it stopped in.
 */
package com.htc.trimslow.utils.videotrimmer;

import android.content.Context;
import android.os.Bundle;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.PropertyBoxParserImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.BaseHtcMp4Builder;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.FileChannelAdapter;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.Mp4VideoUtil;
import com.htc.trimslow.utils.VideoSectors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class Mp4ParserTrimmer extends BaseVideoConverter {

    private static final String TAG = Mp4ParserTrimmer.class.getSimpleName();
    /**
     * Trim range loaded by beforeConvert; volatile so the value written there is seen by whichever
     * thread runs convertInTask.
     */
    private volatile VideoSectors mTrimSector = null;
    /**
     * Kept as a field so cancel() can reach a build in progress; the finally block of
     * convertInTask clears it, and after that cancel() no longer touches it.
     */
    private DefaultMp4Builder builder = new BaseHtcMp4Builder();

    public Mp4ParserTrimmer(Context context, Bundle bundleExtra) {
        super(context, bundleExtra);
        // Hands the context to the box parser statically, before any Movie is built.
        PropertyBoxParserImpl.setAppContext(context);
    }

    @Override
    protected ErrorCode convertInTask() {
        boolean isExtStorage = CommonUtils.isInExtStorage(mFilePath);
        FileChannel fc = null;
        FileOutputStream fos = null;
        FileChannel outChannel = null;
        String dstPath = null;
        try {
            // Default error for any failure while parsing and cropping; it is overwritten at the
            // space check and again before building.
            mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
            fc = new FileInputStream(mFilePath).getChannel();

            onProgress(1);
            Movie movie = MovieCreator.build(fc);

            onProgress(2);
            List<Track> tracks = movie.getTracks();
            double aVRatio = movie.getAVRatio();
            Log.d(TAG, "original tracks:" + tracks.size());

            final long totalDuration = movie.getDuration();
            // Duration covered by the trim sectors, in the same units as the movie duration; it
            // drives both the space check and the output size estimate.
            final long sectorDuration =
                    Mp4VideoUtil.getSectorDuration(mTrimSector.getTrimSectors(), totalDuration);
            if (!CommonUtils.isOutputSpaceEnough(mFilePath,totalDuration,sectorDuration)) {
                mError = ErrorCode.INSUFFICIENT_DISK_FREESPACE;
                // This exception only unwinds to the generic catch, which returns the
                // INSUFFICIENT_DISK_FREESPACE code set just above.
                throw new RuntimeException();
            }

            onProgress(5);
            // Video boundaries move to sync samples so each cropped track starts on a key frame,
            // and the audio sectors are then derived from those adjusted video times and the
            // movie's AV ratio rather than from the raw request.
            List<VideoSector> videoSectorList =
                    Mp4VideoUtil.convertTrimTimeToSyncSampleTime(tracks, mTrimSector.getTrimSectors());
            List<VideoSector> audioSectorList =
                    Mp4VideoUtil.convertTimeToHtcSlmAudioTime(tracks, videoSectorList, aVRatio);
            onProgress(10);
            // Empties the movie's track list; the originals stay in tracks, and the loop below
            // adds cropped copies in their place.
            movie.setTracks(new LinkedList<Track>());

            if (isCancelled()) {
                throw new RuntimeException();
            }

            for (Track track : tracks) {
                long startSample;
                long endSample;
                List<VideoSector> cropList;
                if (Mp4VideoUtil.isHtcSlmAudioTrack(track)) {
                    // HTC SLM audio track is cropped with its own converted sectors
                    cropList = Mp4VideoUtil.convertTimeToSample(track, audioSectorList, false);
                } else {
                    cropList = Mp4VideoUtil.convertTimeToSample(track, videoSectorList, true);
                }
                // Only the first crop range is applied, so each track keeps a single contiguous
                // span from startSample to endSample.
                startSample = cropList.get(0).startSample;
                endSample = cropList.get(0).endSample;
                movie.addTrack(new CroppedTrack(track, startSample, endSample));
            }
            onProgress(18);
            if (isCancelled()) {
                throw new RuntimeException();
            }
            // Parsing and cropping have succeeded by this point, so any later failure is reported
            // as a broken source.
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            // Estimated output bytes: the source size scaled by the kept fraction, e.g. a 100 MB
            // file with 15 of 60 duration units kept gives 25 MB. Multiplying before dividing
            // stops long arithmetic from truncating the fraction to zero.
            final long size = fc.size() * sectorDuration/ totalDuration;
            long t0 = System.currentTimeMillis();
            IsoFile out = builder.build(movie);
            long t1 = System.currentTimeMillis();
            if (isCancelled()) {
                throw new RuntimeException();
            }
            dstPath = mDstPath;
            fos = new FileOutputStream(dstPath);
            outChannel = fos.getChannel();

            FileChannelAdapter fca = new FileChannelAdapter(outChannel, new FileChannelAdapter.FcListener() {
                @Override
                public void onWrite(long finish) {
                    // Maps written bytes onto 20..100; with size 25 MB, 12.5 MB written gives 0.5
                    // * 80 + 20 = 60.
                    final int progress = (int) ((double) finish / size * 80) + 20;
                    onProgress(progress);
                }
            });
            onProgress(20);
            // Serialises the built file through the adapter so its listener can drive progress
            // while writing.
            out.getBox(fca);
            onProgress(100);
            long t2 = System.currentTimeMillis();
            // Math.max keeps the speed division off zero when the write takes under one
            // millisecond; bytes per millisecond divided by 1000 gives MB/s.
            Log.i(TAG, "Building IsoFile took : " + (t1 - t0) + "ms" + "\n" +
                    "Writing IsoFile took  : " + (t2 - t1) + "ms" + "\n" +
                    "Writing IsoFile speed : " + (new File(dstPath).length() / Math.max(1L, t2 - t1) / 1000)
                    + "MB/s");
            mError = ErrorCode.NO_ERROR;
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            mError.setErrorMsg(e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.IO_EXCEPTION;
            mError.setErrorMsg(e.getMessage());
            // isExtStorage was captured before the work started, so the storage check reports on
            // the location of the source path.
            Log.i(TAG, "check storage status :" + checkStorage(isExtStorage, mFilePath));
        } catch (Exception e) {
            // Cancellation and a failed space check land here and return the error already stored
            // in mError.
            Log.w(TAG, "End in Exception: " + e.getMessage(), e);
        } finally {
            CommonUtils.close(outChannel);
            CommonUtils.close(fos);
            CommonUtils.close(fc);
            // Dropping the builder makes later cancel() calls skip builder.cancel().
            builder = null;
        }
        return mError;
    }

    @Override
    public void cancel() {
        super.cancel();
        // builder is null once convertInTask has finished, so this check guards cancel() calls
        // made afterwards.
        if (null != builder) {
            builder.cancel();
        }
    }

    @Override
    protected ErrorCode beforeConvert(Bundle bundle) {
        // Creates the destination file before the sectors are checked, so the file exists even
        // when UNKNOWN_ERROR is returned.
        FileUtils.newEmptyFile(mDstPath);

        mTrimSector = (VideoSectors) bundle.getSerializable("KEY_SECTORS");

        ErrorCode code;
        if (mTrimSector == null) {
            // The message is stored on the static UNKNOWN_ERROR value, so it replaces any message
            // set on it earlier.
            ErrorCode.UNKNOWN_ERROR.setErrorMsg(" Cannot find video sector to trim video");
            code = ErrorCode.UNKNOWN_ERROR;
        } else {
            Log.i(TAG, mTrimSector.toString());
            code = super.beforeConvert(bundle);
        }
        return code;
    }
}
