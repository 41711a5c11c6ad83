package com.htc.videohighlights.widget;

/**
 * Scroll callback of a VHGridView (see VHGridView.OnScrollListenerWrapper).
 */
public interface GridScrollListener {
    void onScroll(VHGridView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onScrollStateChanged(VHGridView view, int scrollState);
}
