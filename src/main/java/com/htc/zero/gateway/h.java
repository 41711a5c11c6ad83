package com.htc.zero.gateway;

/** Answer of f.checkLikeStatus: whether I like the share. */
public interface h {

    void onComplete(boolean liked);

    void onServerMessage(int serverCode, String serverMessage);
}
