/*
 * Reads basic properties of a video file into public fields when constructed: whether it has
 * video, bitrate, width, height, duration and rotation come from MediaMetadataRetriever, and the
 * frame rate comes from IFrameParser. Values that are absent keep their default, and any failure
 * leaves the constructor as the original throwable.
 */
package com.htc.trimslow.engine;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.htc.trimslow.utils.Log;
import com.galvetec.app.hyperlapse.utils.IFrameParser;

public class VideoInfoRetriever {
    private static final String TAG = VideoInfoRetriever.class.getSimpleName();
    public boolean mHasVideo = false;
    public int mBitrate   = 0;
    public int mWidth     = 0;
    public int mHeight    = 0;
    public int mDuration  = 0;
    public int mRotation  = 0;
    /**
     * Stays -1 when the frame-rate parse reports failure.
     */
    public int mFPS       = -1;

    public VideoInfoRetriever(String srcFile, Context context) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(srcFile);

            String hasVideo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String bitrate  = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String width    = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height   = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // Compared without case; any other value, including null, gives false.
            mHasVideo = "yes".equalsIgnoreCase(hasVideo);
            // A missing key parses as 0, while non-numeric text throws NumberFormatException,
            // which the catch below passes on.
            mBitrate  = Integer.parseInt(bitrate  != null ? bitrate  : "0");
            mWidth    = Integer.parseInt(width    != null ? width    : "0");
            mHeight   = Integer.parseInt(height   != null ? height   : "0");
            mDuration = Integer.parseInt(duration != null ? duration : "0");
            mRotation = Integer.parseInt(rotation != null ? rotation : "0");
            mmr.release();

            Log.d(TAG, "++++++++++++++++++++ IFrameParser");
            long start = System.currentTimeMillis();

            IFrameParser iFrameParser = new IFrameParser(srcFile, context);
            if (iFrameParser.parse()) {
                mFPS = iFrameParser.getFps();
                Log.i(TAG, "IFrameParser.getFps() = " + mFPS);
            } else {
                Log.e(TAG, "IFrameParser.parse fail!");
            }

            // Elapsed wall-clock milliseconds for the frame-rate parse, used only for logging.
            long spend = System.currentTimeMillis() - start;
            Log.d(TAG, "-------------------- IFrameParser spend: " + spend + "ms");
        } catch (Throwable t) {
            // Passes the original throwable on unchanged, checked or not, although the constructor
            // declares no checked exceptions.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type is never produced and only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }
}
