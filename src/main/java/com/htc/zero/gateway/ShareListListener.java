package com.htc.zero.gateway;

import com.htc.zero.library.feed.ShareFeed;

import java.util.List;

/** Answer of a share list request: the shares, or a failure. */
public interface ShareListListener {

    void onListReady(List<ShareFeed> shares);

    void onListFail();

    void onServerMessage(int serverCode, String serverMessage);
}
