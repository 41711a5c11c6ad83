package com.htc.zero.gateway;

import com.htc.zero.cls.LikeItem;

import java.util.List;

/** Answer of CommentLikeGateway.getLikes: a page of likes and the next page's key. */
public interface LikesListener {

    void onComplete(List<LikeItem> likes, String nextKey);

    void onError(int errorCode, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
