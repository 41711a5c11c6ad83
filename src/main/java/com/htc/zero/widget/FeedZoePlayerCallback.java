/*
 * Answers the Zoe video player's questions about the feed list: which visible rows show enough of
 * their video area to play, which view group hosts a row's video, and which cached feed item sits
 * at a position. Each method reads the fragment's list view, adapter or feed manager when it is
 * called and returns null when the one it needs is not set. Rows are found by offsetting the
 * position from the first visible one plus the header count. Only rows that are ShareItemView
 * instances take part.
 */
package com.htc.zero.widget;

import android.view.View;
import android.view.ViewGroup;

import com.htc.zero.adapter.ShareListAdapter;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.videomanager.ZoePlayerCallback;
import com.htc.zero.view.ShareItemView;

import java.util.ArrayList;

class FeedZoePlayerCallback implements ZoePlayerCallback {
    /**
     * Scratch list reused by getVisibleRange and cleared at the start of each call, so its
     * contents hold only until the next call.
     */
    ArrayList<Float> mVisibleRatioOfPlayableItem;
    final /* synthetic */ GenericFeedBaseFragment fragment;

    FeedZoePlayerCallback(GenericFeedBaseFragment fragment) {
        this.fragment = fragment;
        this.mVisibleRatioOfPlayableItem = new ArrayList<>();
    }

    // Result layout: [firstPlayable, lastPlayable, visibleStart, visibleEnd, ratios of each playable item...]
    public float[] getVisibleRange(float pRatio) {
        // Null means no list or an empty list, so callers get no range rather than an array of -1
        // values.
        if (this.fragment.mListView == null || this.fragment.mListView.getCount() <= 0) {
            return null;
        }
        int vrFirstVisibleItem = this.fragment.mListView.getFirstVisiblePosition();
        int vrLastVisibleItem = this.fragment.mListView.getLastVisiblePosition();
        int vListViewTop = this.fragment.mListView.getTop();
        int vListViewBottom = this.fragment.mListView.getBottom();
        // Both stay -1 when no visible row meets the ratio, and the array then has only its four
        // leading entries.
        int vrFirstPlayableItem = -1;
        int vrLastPlayableItem = -1;
        this.mVisibleRatioOfPlayableItem.clear();
        int visibleStart = vrFirstVisibleItem;
        int visibleEnd = vrLastVisibleItem;
        for (int i = vrFirstVisibleItem; i <= vrLastVisibleItem; i++) {
            int headerViewsCount = this.fragment.mListView.getHeaderViewsCount();
            if (headerViewsCount < 0) {
                headerViewsCount = 0;
            }
            View vItemView = this.fragment.mListView.getChildAt(headerViewsCount + (i - vrFirstVisibleItem));
            if (vItemView instanceof ShareItemView) {
                View vSpV = ((ShareItemView) vItemView).getVideoPreViewHolder();
                if (vSpV != null) {
                    int vVideoItemHeight = vSpV.getHeight();
                    // Example: a 400-pixel video holder with pRatio 0.5 needs at least 200 visible
                    // pixels to count as playable.
                    int vrVisiblePatternHeight = (int) (((float) vVideoItemHeight) * pRatio);
                    int vSpvTop = vItemView.getTop();
                    int vssH = vVideoItemHeight + vSpvTop;
                    // The row's span is clamped to the list bounds. Example: row top -150, list 0
                    // to 800, height 400 gives the span 0 to 250, visible height 250 and ratio 250
                    // / 400 = 0.625.
                    if (vSpvTop < vListViewTop) {
                        vSpvTop = vListViewTop;
                    }
                    if (vssH > vListViewBottom) {
                        vssH = vListViewBottom;
                    }
                    int vVisibleHeight = vssH - vSpvTop;
                    // Ratios are appended in position order, so f[4] belongs to the first playable
                    // row and f[4 + k] to the k-th playable row after it.
                    if (vVisibleHeight >= vrVisiblePatternHeight) {
                        if (vrFirstPlayableItem == -1) {
                            vrFirstPlayableItem = i;
                        }
                        vrLastPlayableItem = i;
                        this.mVisibleRatioOfPlayableItem.add(Float.valueOf(((float) vVisibleHeight) / ((float) vVideoItemHeight)));
                    } else if (vVisibleHeight <= 0) {
                        if (vssH < vListViewTop) {
                            visibleStart++;
                        } else if (vSpvTop > vListViewBottom) {
                            visibleEnd--;
                        }
                    }
                }
            }
        }
        float[] f = new float[(this.mVisibleRatioOfPlayableItem.size() + 4)];
        f[0] = (float) vrFirstPlayableItem;
        f[1] = (float) vrLastPlayableItem;
        f[2] = (float) visibleStart;
        f[3] = (float) visibleEnd;
        for (int idx = 0; idx < this.mVisibleRatioOfPlayableItem.size(); idx++) {
            f[idx + 4] = this.mVisibleRatioOfPlayableItem.get(idx).floatValue();
        }
        return f;
    }

    public ViewGroup getZoeViewGroup(int pIndex) {
        ViewGroup zoeViewGroup = null;
        if (this.fragment.mListView != null) {
            int headerViewsCount = this.fragment.mListView.getHeaderViewsCount();
            if (headerViewsCount < 0) {
                headerViewsCount = 0;
            }
            // An off-screen position yields no child, so null is returned.
            View vTemp = this.fragment.mListView.getChildAt(headerViewsCount + (pIndex - this.fragment.mListView.getFirstVisiblePosition()));
            if (vTemp instanceof ShareItemView) {
                // The preview holder is cast to ViewGroup, so a holder of any other view type
                // would make this cast throw.
                zoeViewGroup = (ViewGroup) ((ShareItemView) vTemp).getVideoPreViewHolder();
            }
        }
        return zoeViewGroup;
    }

    public CacheFeedItem getMediaAt(int pIndex) {
        CacheFeedItem vTempItem = null;
        ShareListAdapter vShareListAdapter = this.fragment.mAdapter;
        FeedManager mFeedManager = this.fragment.mFeedManager;
        if (vShareListAdapter != null && mFeedManager != null) {
            vTempItem = vShareListAdapter.getCacheFeedItem(pIndex);
            if (vTempItem != null) {
                // The item is stamped with the feed manager's current page name on every lookup
                // before the player receives it.
                vTempItem.setPageName(mFeedManager.getPageName());
            }
        }
        return vTempItem;
    }
}
