/*
 * Follow state of one listed person, which picks the icon and action of the row button.
 */
package com.htc.zero.fragment;

public enum FindFriendsFragment$ViewData$FollowStatus {
        You, Unfollowing, Requested, Following
    }
