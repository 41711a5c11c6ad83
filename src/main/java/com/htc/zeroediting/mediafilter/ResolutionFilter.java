/*
 * Rejects videos whose pixel area exceeds a limit set once in the constructor. The limit is the
 * camera's QUALITY_HIGH frame size when that is smaller than the fixed 1920x1088 cap, and
 * otherwise the cap itself. Both sizes are first rounded up to multiples of 16.
 */
package com.htc.zeroediting.mediafilter;

import android.content.Context;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;
import com.htc.zeroediting.util.MediaItemUtils;

public class ResolutionFilter extends BaseFilter {

    private static final String TAG = ResolutionFilter.class.getSimpleName();
    /**
     * The fixed cap's area is 1920 × 1088 = 2,088,960 pixels.
     */
    private static final SupportSize sKuatoLimitSize =  new SupportSize(1920, 1088);

    private SupportSize mSupportSize;

    ResolutionFilter(Context context) {
        SupportSize cameraSupportSize = getCameraSupportSize(context);
        // A camera size of 1280x720 has an area of 921,600, which is below the cap, so it is used.
        // A 3840x2160 camera, or no camera profile at all, falls back to the cap.
        if (cameraSupportSize == null || cameraSupportSize.size >= sKuatoLimitSize.size) {
            Log.d(TAG, "Use kuato limit size: " + sKuatoLimitSize);
            mSupportSize = sKuatoLimitSize;
        } else {
            Log.d(TAG, "Use camera support size: " + cameraSupportSize);
            mSupportSize = cameraSupportSize;
        }
    }

    @Override
    public SupportCode getSupportCode(Item item) {
        if (item == null) {
            return SupportCode.UNKNOWN_MIME_TYPE;
        }
        return isSupportedResolution(item.getMimeType(), (int)item.getWidth(), (int)item.getHeight());
    }

    @Override
    public SupportCode getSupportCode(CollaborationViewerClipsFragment.ClipItem item) {
        if (item == null) {
            return SupportCode.UNKNOWN_MIME_TYPE;
        }
        return isSupportedResolution(item.getMimeType(), item.getWidth(), item.getHeight());
    }

    /**
     * Returns null if no QUALITY_HIGH profile exists or if reading it throws, and the constructor
     * then uses the cap.
     */
    private static SupportSize getCameraSupportSize(Context context) {
        SupportSize cameraSupportSize = null;
            try {
                if (CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH) != null) {

                    CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    Log.d(TAG, "CamcorderProfile QUALITY_HIGH support size: " + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
                    cameraSupportSize = new SupportSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                    Log.d(TAG, "getCameraSupportSize: " + cameraSupportSize);
                }
            } catch (Exception e) {
            Log.w(TAG, "CamcorderProfile not found");
        }
        return cameraSupportSize;
    }

    /**
     * Any MIME type that is not a video passes. Only the area is compared, so a 1080x1920 portrait
     * clip (2,073,600 pixels) passes under the 1920x1088 cap even though its height exceeds 1088.
     */
    private SupportCode isSupportedResolution(String mimeType, int width, int height) {
        if (! MediaItemUtils.isVideoMimeType(mimeType)) {
            return SupportCode.IS_SUPPORT;
        }

        if (width * height <= mSupportSize.size) {
            return SupportCode.IS_SUPPORT;
        } else {
            Log.d(TAG, String.format("Unsupported resolution, (w,h) = (%d, %d), over support size " + mSupportSize, width, height));
            return SupportCode.UNSUPPORT_RESOLUTION;
        }
    }

    /**
     * A new Point is built on each call, so callers cannot change the stored size.
     */
    Point getSupportSize() {
        return new Point(mSupportSize.w, mSupportSize.h);
    }

    private static class SupportSize {

        private final int w;
        private final int h;
        private final int size;

        public SupportSize(int width, int height) {
            // Expand (width, height) to the closest pair of multiples of 16
            w = expandSize(width);
            h = expandSize(height);
            size = w * h;
        }

        @Override
        public String toString() {
            return "(" + w + " x " + h + " = " + size + ")";
        }

        private static int expandSize(int i) {
            double d = i / 16.0d;
            // For example, 1080 / 16 = 67.5, which rounds up to 68, and 68 × 16 gives 1088; 1920
            // stays 1920.
            return (int) (Math.ceil(d) * 16);
        }
    }
}
