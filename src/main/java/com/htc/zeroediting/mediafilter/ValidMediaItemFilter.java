/*
 * Blocks items whose id was added to a set of invalid ids. The set only grows, and each id stays
 * blocked for as long as the filter exists.
 */
package com.htc.zeroediting.mediafilter;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;

import java.util.HashSet;

public class ValidMediaItemFilter extends BaseFilter {
    private final HashSet<String> mBlackList;

    public ValidMediaItemFilter() {
        mBlackList = new HashSet<String>();
    }

    @Override
    public SupportCode getSupportCode(Item item) {
        // Matches on the Item's getId, while ClipItem matches on getItemId.
        if (mBlackList.contains(item.getId())){
            return SupportCode.INVALID_MEDIA_ITEM;
        } else {
            return SupportCode.IS_SUPPORT;
        }
    }

    @Override
    public SupportCode getSupportCode(CollaborationViewerClipsFragment.ClipItem item) {
        if (mBlackList.contains(item.getItemId())) {
            return SupportCode.INVALID_MEDIA_ITEM;
        } else {
            return SupportCode.IS_SUPPORT;
        }
    }

    public void addInvalidItemId(String id) {

        // Null ids are not added, so the set never contains null.
        if (id != null){
            mBlackList.add(id);
        }
    }
}
