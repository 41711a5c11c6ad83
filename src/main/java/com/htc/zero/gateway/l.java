package com.htc.zero.gateway;

/**
 * Short name the unfollow task uses for UnFollowListener.
 */
public interface l extends UnFollowListener {
}
