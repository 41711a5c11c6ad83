package com.htc.zero.gateway;

/**
 * Answer of posting or deleting a comment or a like; it answers as an unfollow request does.
 */
public interface CommentLikeUpdateListener extends UnFollowListener {
}
