/*
 * Declares the comment and like operations on shares. Each method takes its listener first and
 * returns nothing, so every result arrives later through that listener.
 */
package com.htc.zero.gateway;

import com.htc.zero.library.feed.ShareFeed;

import java.util.List;

/**
 * The comment-like API of shares: likes, comments and their counts. CommentLikeGatewayImpl
 * serves it.
 */
public interface CommentLikeGateway {

    /**
     * count is the page size. nextKey is the key handed back with the previous page.
     */
    void getLikes(LikesListener listener, ShareFeed share, int count, String nextKey);

    void checkLikeStatus(LikeStatusListener listener, ShareFeed share);

    /**
     * All share ids go in one request. An empty clsServer makes the implementation fall back to
     * the app server.
     */
    void getCommentLikeCount(ShareCountsListener listener, List<String> shareIds, String clsServer);

    void checkAllLikesStatus(LikeStatesListener listener, List<String> shareIds, String clsServer);

    void getComments(CommentsListener listener, ShareFeed share, int count, String nextKey);

    void postComment(CommentLikeUpdateListener listener, ShareFeed share, String userId, String message);

    void deleteComment(CommentLikeUpdateListener listener, ShareFeed share, String commentKey);

    void postLike(CommentLikeUpdateListener listener, ShareFeed share);

    void deleteLike(CommentLikeUpdateListener listener, ShareFeed share);
}
