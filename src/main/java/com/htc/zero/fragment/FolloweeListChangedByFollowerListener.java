package com.htc.zero.fragment;

/**
 * Told by ProfileFragment when my followee list changed because of a change in the follower list.
 */
public interface FolloweeListChangedByFollowerListener {
    void onChanged();
}
