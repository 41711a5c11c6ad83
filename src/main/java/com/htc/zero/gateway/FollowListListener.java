package com.htc.zero.gateway;

import com.htc.zero.cls.FollowItem;

import java.util.List;

/**
 * Answer to a follow-list request: the accounts, whether the list may be seen, and the key of the
 * next page.
 */
public interface FollowListListener {

    void onComplete(List<FollowItem> list, boolean isAccessRightValid, String nextKey);

    void onError(String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
