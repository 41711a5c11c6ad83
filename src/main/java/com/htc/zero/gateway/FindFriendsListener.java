package com.htc.zero.gateway;

import com.htc.zero.cls.FollowItem;

import java.util.List;

/**
 * Answer to a friends look-up (contacts or a social network): the accounts the server matched.
 */
public interface FindFriendsListener {

    void onComplete(List<FollowItem> friendsList);

    void onError(String msg);

    void onServerMessage(int messageId, String msg);
}
