/*
 * Merges the file at mOriFilePath with the file at mFilePath into one MP4 on a background
 * conversion task, using SlowMotionMp4Builder to combine the two parsed Movie objects.
 * convertInTask opens both inputs, parses them, builds the combined IsoFile, then streams it to
 * mDstPath, either by path or through a content-resolver descriptor, and reports progress in
 * stages. mError is moved forward at each stage, so whatever exception ends the task returns the
 * code for the stage it had reached. cancel() also reaches into the builder, so a long build can
 * stop.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.PropertyBoxParserImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.SlowMotionMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.FileChannelAdapter;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MergeHtcBox extends BaseVideoConverter {
    private static final String TAG = MergeHtcBox.class.getSimpleName();
    private volatile String mOriFilePath = null;
    /**
     * Static so convertInTask can reach the content resolver; each constructor call overwrites it
     * with the application context.
     */
    private static Context sAppContext = null;
    /**
     * Cleared at the end of convertInTask, which is why cancel() checks it for null.
     */
    private SlowMotionMp4Builder builder = new SlowMotionMp4Builder();

    @Override
    protected ErrorCode convertInTask() {
        ErrorCode ret = ErrorCode.NO_ERROR;
        FileChannel oriChannel = null;
        FileChannel myChannel = null;
        FileOutputStream out = null;
        FileChannel outchannel = null;
        ParcelFileDescriptor pfd = null;
        boolean isFileOnEXternalDevice = CommonUtils.isInExtStorage(mFilePath);
        try {
            // Stage code: any exception other than an IOException while opening or parsing the
            // inputs returns FILE_FORMAT_NOT_SUPPORT.
            mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
            oriChannel = new FileInputStream(mOriFilePath).getChannel();
            myChannel = new FileInputStream(mFilePath).getChannel();
            onProgress(1);
            Movie oriMovie = MovieCreator.build(oriChannel);
            Movie myMovie = MovieCreator.build(myChannel);
            onProgress(5);
            onProgress(20);
            // From here on the stage code is SOURCE_VIDEO_BROKEN; a cancellation throws
            // RuntimeException, which the generic catch leaves unchanged, so a cancelled task
            // returns this code.
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            if(isCancelled()) throw new RuntimeException();
            // Size of the mFilePath input, not of the built output, used as the denominator for
            // write progress.
            final long contentSize = myChannel.size();
            long startTime = System.currentTimeMillis();
            IsoFile isoFile = builder.build(oriMovie, myMovie);
            long endTime = System.currentTimeMillis();
            if (isCancelled()) throw new RuntimeException();
            if (CommonUtils.isInExtStorage(mDstPath) || Build.VERSION.SDK_INT <= 26) {
                //On API 26 and lower, or on external storage, write straight to the path; otherwise go through the document Uri
                out = new FileOutputStream(mDstPath);
            } else {
                // Relies on sAppContext from the constructor; the descriptor is opened read-write
                // and closed in finally.
                Uri uri = FileUtils.getDocumentFileByPath(mDstPath).getUri();
                pfd = sAppContext.getContentResolver().openFileDescriptor(uri, "rw");
                out = new FileOutputStream(pfd.getFileDescriptor());
            }
            outchannel = out.getChannel();
            isoFile.getBox(new FileChannelAdapter(outchannel, new FileChannelAdapter.FcListener() {
                @Override
                public void onWrite(long alreadyWrite) {
                    // Maps write progress onto the range after 20: writing half of contentSize
                    // gives 0.5 * 80 + 20 = 60.
                    int p = (int) (((double) alreadyWrite / (double) contentSize) * 80.0) + 20;
                    onProgress(p);
                }
            }));
            onProgress(100);
            long startTime2 = System.currentTimeMillis();
            // Math.max keeps the divisor at least 1 ms, and bytes per millisecond divided by 1000
            // gives the logged MB/s figure.
            Log.i(TAG, "Building IsoFile took : " + (endTime - startTime) + "ms" + "\nWriting IsoFile took  : " + (startTime2 - endTime) + "ms" + "\nWriting IsoFile speed : " + (new File(mDstPath).length() / Math.max(startTime2 - endTime, 1) / 1000) + "MB/s");
            mError = ErrorCode.NO_ERROR;
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            mError.setErrorMsg(e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.IO_EXCEPTION;
            mError.setErrorMsg(e.getMessage());
            Log.i(TAG, "check storage status in IOException:" + checkStorage(isFileOnEXternalDevice, mFilePath));
        } catch (Exception e) {
            Log.w(TAG, "End in Exception: " + e.getMessage(), e);
        } finally {
            // Every close runs however the try ended; pfd is closed on its own because its close
            // throws a checked IOException.
            CommonUtils.close(outchannel);
            CommonUtils.close(out);
            CommonUtils.close(myChannel);
            CommonUtils.close(oriChannel);
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            builder = null;
            // The result is whatever stage code mError holds, which is NO_ERROR only after the
            // write completed.
            ret = mError;
        }
        return ret;
    }

    /**
     * If the bundle lacks KEY_ORI_FILE_PATH the path is null, opening it throws, and the task
     * returns FILE_FORMAT_NOT_SUPPORT.
     */
    public MergeHtcBox(Context context, Bundle inData) {
        super(context, inData);
        sAppContext = context.getApplicationContext();
        PropertyBoxParserImpl.setAppContext(context);
        mOriFilePath = mBundle.getString("KEY_ORI_FILE_PATH");
    }

    @Override
    public void cancel() {
        // The null check covers a cancel that arrives after convertInTask has cleared builder.
        super.cancel();
        if (builder != null) {
            builder.cancel();
        }
    }
}
