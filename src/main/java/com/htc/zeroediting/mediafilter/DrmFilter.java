/*
 * Rejects protected media: any non-zero DRM flag gives IS_DRM, and a null item gives
 * UNKNOWN_MIME_TYPE.
 */
package com.htc.zeroediting.mediafilter;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;

public class DrmFilter extends BaseFilter{
    @Override
    public SupportCode getSupportCode(CollaborationViewerClipsFragment.ClipItem item) {
        if (item == null){
            return SupportCode.UNKNOWN_MIME_TYPE;
        } else {
            return isDrm(item.getIsDrm());
        }
    }

    @Override
    public SupportCode getSupportCode(Item item) {
        if (item == null){
            return SupportCode.UNKNOWN_MIME_TYPE;
        } else {
            return isDrm(item.getIsDrm());
        }
    }

    private SupportCode isDrm(int isDrm) {
        // For example, a flag of 1 or -1 gives IS_DRM, and only 0 passes.
        return (isDrm != 0) ? SupportCode.IS_DRM : SupportCode.IS_SUPPORT;
    }
}
