package com.htc.zero.gateway;

import java.util.List;

/**
 * Follow requests to the app server: follow one account, unfollow several.
 */
public interface FollowGateway {

    void postFollowRequest(FollowRequestListener listener, String profileCode, String targetCode);

    void postUnFollow(UnFollowListener listener, String profileCode, List<String> targetCodes);
}
