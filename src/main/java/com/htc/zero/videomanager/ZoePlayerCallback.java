package com.htc.zero.videomanager;

import android.view.ViewGroup;

import com.htc.zero.modules.util.CacheFeedItem;

/**
 * What ZoePlayer asks of the list that hosts it (ZoePlayerHelper calls it the player callback):
 * the visible range, the view group of a row and the media of a row.
 */
public interface ZoePlayerCallback {
    float[] getVisibleRange(float ratio);

    ViewGroup getZoeViewGroup(int index);

    CacheFeedItem getMediaAt(int index);
}
