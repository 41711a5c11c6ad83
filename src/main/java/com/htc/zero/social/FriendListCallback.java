package com.htc.zero.social;

import java.util.List;

/**
 * Result of FacebookWrapper.getFriendList: the friends' Facebook ids.
 */
public interface FriendListCallback {
    void onComplete(List<String> friends, boolean ret);
}
