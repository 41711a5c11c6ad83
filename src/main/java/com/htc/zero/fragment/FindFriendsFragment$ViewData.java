/*
 * Holds one listed person's profile fields and follow state, copied from a FollowItem, as the data
 * behind one adapter row and one button tag.
 */
package com.htc.zero.fragment;

import com.htc.zero.cls.FollowItem;

class FindFriendsFragment$ViewData {

    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String avatar;
    FindFriendsFragment$ViewData$FollowStatus followStatus;
    public boolean isMe;

    public FindFriendsFragment$ViewData(FollowItem item) {
        // A null item leaves every field at its default, followStatus included.
        if (item != null) {
            this.id = item.getId();
            this.firstName = item.getFirstName();
            this.lastName = item.getLastName();
            this.avatar = item.getProfilePicture();
            this.email = item.getContactEmailAddress();
            this.isMe = item.isMe();
            setFollowStatus(item.getStatus());
        }
    }

    /**
     * isMe must be set first, as the constructor does, because it overrides any server status.
     * Otherwise 1 gives Following, 0 gives Requested, and 2 or -1 give Unfollowing.
     */
    final void setFollowStatus(int status) {
        if (this.isMe) {
            followStatus = FindFriendsFragment$ViewData$FollowStatus.You;
            return;
        }
        switch (status) {
            case 1:
                followStatus = FindFriendsFragment$ViewData$FollowStatus.Following;
                break;
            case 0:
                followStatus = FindFriendsFragment$ViewData$FollowStatus.Requested;
                break;
            default:
                followStatus = FindFriendsFragment$ViewData$FollowStatus.Unfollowing;
                break;
        }
    }
}
