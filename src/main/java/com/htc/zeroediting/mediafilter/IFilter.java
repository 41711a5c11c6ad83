/*
 * One check that any media filter must offer for both item types it is given.
 */
package com.htc.zeroediting.mediafilter;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment;

public interface IFilter {
    SupportCode getSupportCode(CollaborationViewerClipsFragment.ClipItem clipItem);
    SupportCode getSupportCode(Item item);
}
