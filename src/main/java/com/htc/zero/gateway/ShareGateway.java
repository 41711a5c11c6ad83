package com.htc.zero.gateway;

import com.htc.zero.library.feed.ShareFeed;

import java.util.HashMap;
import java.util.List;

/**
 * Blocking lookups of shares by id.
 */
public interface ShareGateway {

    List<ShareFeed> getShares(List<String> shareIds);

    HashMap<String, Integer> getShareStatus(List<String> shareIds);
}
