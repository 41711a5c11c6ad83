package com.htc.zero.adapter;

import com.htc.zero.cls.CountData;

import java.util.HashMap;

/**
 * Told by ShareListAdapter when the comment and like counts of the listed shares arrive.
 */
public interface UIUpdateListener {
    void onCommentLikeUIUpdate(HashMap<String, CountData> map);
}
