/*
 * Runs a media item through a fixed chain of filters and reports the first rejection, or
 * IS_SUPPORT when every filter passes. A single shared instance holds the chain, so invalid-item
 * ids added through it apply to all later checks. The string overload builds a clip item from raw
 * values and returns the code's enum name.
 */
package com.htc.zeroediting.mediafilter;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaFilter {

    private static final String TAG = MediaFilter.class.getSimpleName();

    private static MediaFilter sInst;

    private final Context mContext;
    private final Point mVideoSupportResolution;
    private final ValidMediaItemFilter mValidMediaItemFilter;
    private final List<BaseFilter> mFilterList;

    /**
     * Synchronized so that only one instance is ever created; the context passed on later calls is
     * ignored.
     */
    public static synchronized MediaFilter getInstance(Context context) {
        if (sInst == null) {
            sInst = new MediaFilter(context);
        }
        return sInst;
    }

    private MediaFilter(Context context) {
        mContext = context.getApplicationContext();
        // The order decides which code is reported. For example, a DRM file with an unlisted video
        // MIME type reports UNSUPPORT_VIDEO_TYPE, not IS_DRM.
        mFilterList = new ArrayList<BaseFilter>();
        mFilterList.add(new SupportVideoFilter());
        mFilterList.add(new DrmFilter());
        ResolutionFilter resFilter = new ResolutionFilter(mContext);
        mFilterList.add(resFilter);
        mFilterList.add(new SupportImageFilter());
        // A separate reference is kept so that addInvalidMediaItemId changes the same filter that
        // is in the chain.
        mValidMediaItemFilter = new ValidMediaItemFilter();
        mFilterList.add(mValidMediaItemFilter);
        // Taken from the resolution filter, so it matches the limit the chain enforces.
        mVideoSupportResolution = resFilter.getSupportSize();
    }

    public SupportCode getSupportCode(Item item) {
        for (BaseFilter filter : mFilterList) {
            SupportCode code = filter.getSupportCode(item);
            if (code != SupportCode.IS_SUPPORT) {
                Log.d(TAG, "Unsupported item by " + filter.getClass().getSimpleName() + "  code: " + code + " item: " + item);
                return code;
            }
        }

        return SupportCode.IS_SUPPORT;
    }

    public String getSupportCode(String mimeType, double duration, String localPath, int isDrm, int height, int width) {
        // Wraps the raw values in a ClipItem so they can go through the same filters as other clip
        // items.
        CollaborationViewerClipsFragment.ClipItem clipItem = new CollaborationViewerClipsFragment.ClipItem("", localPath, "", null);
        clipItem.setHeight(height);
        clipItem.setWidth(width);
        clipItem.setIsDrm(isDrm);
        clipItem.setMimeType(mimeType);
        clipItem.setDuration(duration);

        for (BaseFilter filter : mFilterList) {
            SupportCode code = filter.getSupportCode(clipItem);
            if (code != SupportCode.IS_SUPPORT) {
                // Returns the enum constant's name, for example "UNSUPPORT_RESOLUTION".
                return code.toString();
            }
        }

        return SupportCode.IS_SUPPORT.toString();
    }

    public Point getVideoSupportResolution() {
        return mVideoSupportResolution;
    }

    public void addInvalidMediaItemId(String mediaItemId) {
        mValidMediaItemFilter.addInvalidItemId(mediaItemId);
    }
}
