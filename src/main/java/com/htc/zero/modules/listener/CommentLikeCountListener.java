package com.htc.zero.modules.listener;

import com.htc.zero.cls.CountData;

import java.util.HashMap;

/**
 * Receives the comment and like counts, and the like status, of the shares a list shows.
 */
public interface CommentLikeCountListener {
    void onAllCountsUpdate(HashMap<String, CountData> list);

    void onLikesStatusUpdate(HashMap<String, Boolean> statusList);
}
