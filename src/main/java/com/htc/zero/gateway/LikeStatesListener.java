package com.htc.zero.gateway;

import java.util.HashMap;

/** Answer of CommentLikeGateway.checkAllLikesStatus: share id to whether I like it. */
public interface LikeStatesListener {

    void onComplete(HashMap<String, Boolean> likeStates);

    void onError(String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
