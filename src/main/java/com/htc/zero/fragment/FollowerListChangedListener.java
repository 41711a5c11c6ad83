package com.htc.zero.fragment;

/**
 * Told by ProfileFragment when the follower list changed.
 */
public interface FollowerListChangedListener {
    void onChanged();
}
