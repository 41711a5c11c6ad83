package com.htc.zero.fragment;

/**
 * Told by ProfileFragment when my followee list changed.
 */
public interface FolloweeListChangedListener {
    void onChanged();
}
