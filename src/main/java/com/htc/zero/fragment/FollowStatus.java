package com.htc.zero.fragment;

/**
 * Follow relationship state
 */
public enum FollowStatus {
    /**
     * Declaration order fixes ordinal(), so reordering changes any stored or compared ordinals.
     */
    NA,
    Unfollowing,
    Requested,
    Following
}
