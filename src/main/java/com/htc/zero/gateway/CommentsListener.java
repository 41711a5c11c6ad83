package com.htc.zero.gateway;

import com.htc.zero.cls.CommentItem;

import java.util.List;

/** Answer of CommentLikeGateway.getComments: a page of comments of the share with this key, and the next page's key. */
public interface CommentsListener {

    void onComplete(String key, List<CommentItem> comments, String nextKey);

    void onError(String key, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
