package com.htc.videohighlights.widget;

import android.view.View;

/**
 * Item click callback of a VHGridView (see VHGridView.OnItemClickListenerWrapper).
 */
public interface GridItemClickListener {
    void onItemClick(VHGridView parent, View view, int position, long id);
}
