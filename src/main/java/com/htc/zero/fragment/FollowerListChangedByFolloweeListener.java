package com.htc.zero.fragment;

/**
 * Told by ProfileFragment when the follower list changed because of a change in the followee list.
 */
public interface FollowerListChangedByFolloweeListener {
    void onChanged();
}
