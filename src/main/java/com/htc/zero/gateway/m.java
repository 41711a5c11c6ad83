package com.htc.zero.gateway;

/**
 * Short name the follow task uses for FollowRequestListener.
 */
public interface m extends FollowRequestListener {
}
