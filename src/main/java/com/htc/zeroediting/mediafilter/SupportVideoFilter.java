/*
 * Lets through only video MIME types found in a fixed list, and lets every non-video type pass. A
 * null item or null MIME type is reported as UNKNOWN_MIME_TYPE.
 */
package com.htc.zeroediting.mediafilter;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;
import com.htc.zeroediting.util.MediaItemUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class SupportVideoFilter extends BaseFilter{

    private static final HashSet<String> SUPPORT_VIDEO_MIME_TYPE = new HashSet<String>(Arrays.asList(
            "video/mp4",
            "video/m4v",
            "video/mkv",
            "video/x-matroska",
            "video/3gp",
            "video/3gpp"
    ));

    @Override
    public SupportCode getSupportCode(CollaborationViewerClipsFragment.ClipItem item) {
        if (item == null) {
            return SupportCode.UNKNOWN_MIME_TYPE;
        } else {
            return isSupport(item.getMimeType(), item.getDuration(),  item.getLocalPath());
        }
    }

    @Override
    public SupportCode getSupportCode(Item item) {
        if (item == null) {
            return SupportCode.UNKNOWN_MIME_TYPE;
        } else {
            return isSupport(item.getMimeType(), item.getDuration(),  item.getLink());
        }
    }

    private SupportCode isSupport(String mimeType, double duration, String localPath) {

        if (mimeType == null){
            return SupportCode.UNKNOWN_MIME_TYPE;
        }

        // The type is lowercased with Locale.ENGLISH before both checks, so "VIDEO/MP4" is matched
        // as "video/mp4".
        if (! MediaItemUtils.isVideoMimeType(mimeType.toLowerCase(Locale.ENGLISH))) {
            return SupportCode.IS_SUPPORT;
        }

        if (SUPPORT_VIDEO_MIME_TYPE.contains(mimeType.toLowerCase(Locale.ENGLISH))) {
            return SupportCode.IS_SUPPORT;
        }

        // A video type missing from the list, such as "video/avi", ends up here.
        return SupportCode.UNSUPPORT_VIDEO_TYPE;
    }
}
