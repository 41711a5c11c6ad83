/*
 * Rejects image MIME types in a fixed list and lets every other type pass, including all videos. A
 * null item or null MIME type is reported as UNSUPPORT_IMAGE_TYPE.
 */
package com.htc.zeroediting.mediafilter;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;
import com.htc.zeroediting.util.MediaItemUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class SupportImageFilter extends BaseFilter {

    /**
     * Entries are lowercase, so isSupport lowercases the MIME type before looking it up.
     */
    private static final HashSet<String> UNSUPPORTED_IMAGE_TYPE = new HashSet<String>(Arrays.asList("image/gif",
            "image/bmp",
            "image/x-bmp",
            "image/x-bitmap",
            "image/x-xbitmap",
            "image/x-win-bitmap",
            "image/x-windows-bmp",
            "image/ms-bmp",
            "image/x-ms-bmp",
            "image/vnd.wap.wbmp",
            "image/x-adobe-dng"
    ));

    @Override
    public SupportCode getSupportCode(CollaborationViewerClipsFragment.ClipItem item) {
        if (item == null) {
            return SupportCode.UNSUPPORT_IMAGE_TYPE;
        } else {
            return isSupport(item.getMimeType());
        }
    }

    @Override
    public SupportCode getSupportCode(Item item) {
        if (item == null) {
            return SupportCode.UNSUPPORT_IMAGE_TYPE;
        } else {
            return isSupport(item.getMimeType());
        }
    }

    private SupportCode isSupport(String mimeType) {

        if (mimeType == null){
            return SupportCode.UNSUPPORT_IMAGE_TYPE;
        }

        // The type is lowercased with Locale.ENGLISH, so "IMAGE/GIF" matches "image/gif" whatever
        // the device locale.
        if (! MediaItemUtils.isImageMimeType(mimeType.toLowerCase(Locale.ENGLISH))) {
            return SupportCode.IS_SUPPORT;
        }
        // Any image type not on the list passes; for example, "image/jpeg" gives IS_SUPPORT and
        // "image/bmp" gives UNSUPPORT_IMAGE_TYPE.
        if (! (UNSUPPORTED_IMAGE_TYPE.contains(mimeType.toLowerCase(Locale.ENGLISH)))) {
            return SupportCode.IS_SUPPORT;
        }

        return SupportCode.UNSUPPORT_IMAGE_TYPE;
    }
}
