/*
 * Callback for a feed-record lookup. It copies the user's profile details onto the pending feed
 * item and stores it through FeedManager under the notification id. A null result stops it without
 * saving anything.
 */
package com.htc.zero.services;

import android.text.TextUtils;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.logdata.FeedRecordListener;
import com.htc.zero.utils.FeedManager;

class ShareService$MyProfileCallbackQueryListener
  implements FeedRecordListener
{
  final ShareService shareService;
  private int notificationId;
  private FeedItem feedItem;
  private ProfileItem profile;

  ShareService$MyProfileCallbackQueryListener(ShareService service, ProfileItem profile, int notificationId, FeedItem feedItem)
  {
    this.shareService = service;
    this.profile = profile;
    this.notificationId = notificationId;
    this.feedItem = feedItem;
  }

  public void onQueryResult(FeedItem item)
  {
    if (item == null)
    {
      com.htc.zero.utils.LogHelper.logWarning(ShareService.TAG, "onQueryResult : item is null");
      return;
    }
    // Status 5 from the stored record is not copied, so the pending item keeps its own status in
    // that case; any other status replaces it.
    if (item.getStatus() != 5)
      this.feedItem.setStatus(item.getStatus());
    com.htc.zero.utils.LogHelper.logWarning(ShareService.TAG, "[MyProfileCallbackQueryListener][onQueryResult] item.getStatus(): " + item.getStatus());
    try
    {
      // The thumbnail URL is preferred; the full profile picture is the fallback when the
      // thumbnail is null or empty.
      String avatarUrl = this.profile.getThumbnailUrl();
      if (TextUtils.isEmpty(avatarUrl))
        avatarUrl = this.profile.getProfilePicture();
      this.feedItem.setAvatar(avatarUrl);
      this.feedItem.setFirstName(this.profile.getFirstName());
      this.feedItem.setLastName(this.profile.getLastName());
      ShareFeed shareFeed = this.feedItem.getShareFeed();
      // The avatar and names also go onto the nested share feed when one exists.
      if (shareFeed != null)
      {
        shareFeed.setAvatar(avatarUrl);
        shareFeed.setFirstName(this.profile.getFirstName());
        shareFeed.setLastName(this.profile.getLastName());
      }
      FeedManager.addFeedRecord(this.shareService.mContext, this.notificationId, this.feedItem);
      return;
    }
    catch (Exception exception)
    {
      // Any exception here skips addFeedRecord and is only logged.
      com.htc.zero.utils.LogHelper.logError(ShareService.TAG, "[onQueryResult]" + exception.toString());
    }
  }
}
