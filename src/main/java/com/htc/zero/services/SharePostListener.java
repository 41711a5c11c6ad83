/*
 * Receives the result of posting a share to the server for one notification. Success hands the raw
 * response and the delayed-post info to ShareService.shareCreated. A failure or a server message
 * reports uploading status 900 with detail -1, logs the failure through BiUtils and records a post
 * failure through ApptentiveUtils.
 */
package com.htc.zero.services;

import com.htc.zero.R;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.gateway.ShareChangeListener;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

class SharePostListener
  implements ShareChangeListener
{
  final ShareService shareService;
  final int notificationId;
  final DelayPostHelper.PostInfo delayPostInfo;
  final ShareEvent se;

  SharePostListener(ShareService service, int notificationId, DelayPostHelper.PostInfo delayPostInfo, ShareEvent se)
  {
    this.shareService = service;
    this.notificationId = notificationId;
    this.delayPostInfo = delayPostInfo;
    this.se = se;
  }

  public void onComplete(String response)
  {
    // The stored share event is not passed on; shareCreated works from the response text.
    this.shareService.shareCreated(response, this.notificationId, this.delayPostInfo);
  }

  public void onFail(int statusCode, String response)
  {
    // Same handling as CollaborateEventPostListener.onError: notification kind 101 with the
    // share's error title, then status 900.
    this.shareService.mNotificationManager.issueErrorNotification(ShareUtils.getErrorNotificationTitle(this.shareService.mContext, this.se), this.shareService.mContext.getString(R.string.share_upload_error_text), this.notificationId, 101);
    this.shareService.sendUploadingStatus(this.notificationId, 900, "", -1, null);
    BiUtils.sendUploadFailLog("server", "postShareToServer onFail, statusCode = " + statusCode + ", response = " + response);
    ApptentiveUtils.updatePreferencePostFail(this.shareService.mContext);
  }

  public void onServerMessage(int errorCode, String response)
  {
    BiUtils.sendUploadFailLog("server", "postShareToServer onServerMessage, errorCode = " + errorCode + ", response = " + response);
    ApptentiveUtils.updatePreferencePostFail(this.shareService.mContext);
    // Status 900 is sent for every server message before the code is examined, so it is reported
    // even for codes that raise no notification.
    this.shareService.sendUploadingStatus(this.notificationId, 900, "", -1, null);
    // Codes 4, 5 and 6 choose notification kinds 301, 302 and 303 and the matching dialog; the
    // title and text strings are the same for all three.
    if (4 == errorCode)
    {
      String title = this.shareService.mContext.getString(R.string.share_upload_failed_title);
      String text = this.shareService.mContext.getString(R.string.share_upload_failed_text);
      this.shareService.mNotificationManager.issueErrorNotification(title, text, this.notificationId, 301);
      DialogHelper.showServerErrorDialog(this.shareService.mContext);
    }
    else if (5 == errorCode)
    {
      String title = this.shareService.mContext.getString(R.string.share_upload_failed_title);
      String text = this.shareService.mContext.getString(R.string.share_upload_failed_text);
      this.shareService.mNotificationManager.issueErrorNotification(title, text, this.notificationId, 302);
      DialogHelper.showVersionUpgradeDialog(this.shareService.mContext);
    }
    else if (6 == errorCode)
    {
      String title = this.shareService.mContext.getString(R.string.share_upload_failed_title);
      String text = this.shareService.mContext.getString(R.string.share_upload_failed_text);
      this.shareService.mNotificationManager.issueErrorNotification(title, text, this.notificationId, 303);
      DialogHelper.showAccountBannedDialog(this.shareService.mContext);
    }
  }
}
