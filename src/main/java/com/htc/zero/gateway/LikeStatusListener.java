package com.htc.zero.gateway;

/** Answer of CommentLikeGateway.checkLikeStatus: whether I like the share. */
public interface LikeStatusListener {

    void onComplete(boolean liked);

    void onServerMessage(int serverCode, String serverMessage);
}
