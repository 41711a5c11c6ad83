package com.htc.zero.gateway;

import com.htc.zero.cls.CountData;

import java.util.HashMap;

/** Answer of CommentLikeGateway.getCommentLikeCount: share id to its comment and like counts. */
public interface ShareCountsListener {

    void onComplete(HashMap<String, CountData> counts);

    void onError(String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
