package com.htc.zero.services;

import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.R;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.gateway.CollaborationDataListener;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.List;

/**
 * Handles the server reply to a collaborate-event post. On success it replaces the temporary id
 * with the server's id everywhere, then posts the share.
 */
class ShareService$8
  implements CollaborationDataListener
{
  final ShareService this$0;
  final int val$notificationId;
  final ShareEvent val$se;
  final String val$tempId;
  final DelayPostHelper.PostInfo val$delayPostInfo;

  ShareService$8(ShareService service, int notificationId, ShareEvent se, String tempId, DelayPostHelper.PostInfo delayPostInfo)
  {
    this.this$0 = service;
    this.val$notificationId = notificationId;
    this.val$se = se;
    this.val$tempId = tempId;
    this.val$delayPostInfo = delayPostInfo;
  }

  public void onComplete(String serverData)
  {
    try
    {
      CollaborateEvent collaborateEvent = CollaborateUtils.getCollaborateFromServerData(this.this$0.mContext, serverData);
      // An unparsable reply sends notification kind 107 and status 900 with -2. The share is not
      // posted.
      if (collaborateEvent == null)
      {
        Log.d(ShareService.TAG, "CE is null::" + serverData);
        String title = this.this$0.mContext.getString(R.string.share_error_title);
        String text = this.this$0.mContext.getString(R.string.share_error_text);
        this.this$0.mNotificationManager.issueErrorNotification(title, text, this.val$notificationId, 107);
        this.this$0.sendUploadingStatus(this.val$notificationId, 900, "", -2, null);
        return;
      }
      Log.d(ShareService.TAG, "[sendCollaborateEventToServer][response]::" + new Gson().toJson(collaborateEvent));
      String collaborateId = collaborateEvent.getCollaborateId();
      // Read the old id before the entry is overwritten on the next line, because the not-my-items
      // list is keyed by it.
      String oldCollaborateId = this.this$0.mCollaborateIdMap.get(this.val$notificationId);
      this.this$0.mCollaborateIdMap.put(this.val$notificationId, collaborateId);
      // The not-my-items list moves from the old id to the new id. The put has to come before the
      // remove.
      List notMyItems = (List)this.this$0.mNotMyItemsMap.get(oldCollaborateId);
      this.this$0.mNotMyItemsMap.put(collaborateId, notMyItems);
      this.this$0.mNotMyItemsMap.remove(oldCollaborateId);
      this.val$se.setCollaborateId(collaborateId);
      // The helper's record is still stored under tempId, so it is renamed by that key.
      this.this$0.mCollaborationHelper.replaceCollaborateId(this.val$tempId, collaborateId);
      this.this$0.mCollaborationHelper.saveCollaborateEvent(collaborateEvent);
      // An exception here or in postShareToServer still leaves the new ids in the maps.
      this.this$0.mMyUserXid = CollaborateUtils.getMyself(collaborateEvent).getId();
      this.this$0.postShareToServer(this.val$se, this.val$notificationId, this.val$delayPostInfo);
    }
    catch (Exception exception)
    {
      // A JSON error (thrown unchecked by the parser) and any other exception get notification
      // kind 101 and status 900.
      this.this$0.mNotificationManager.issueErrorNotification(ShareUtils.getErrorNotificationTitle(this.this$0.mContext, this.val$se), this.this$0.mContext.getString(R.string.share_upload_error_text), this.val$notificationId, 101);
      this.this$0.sendUploadingStatus(this.val$notificationId, 900, "", -1, null);
      com.htc.zero.utils.LogHelper.logError(ShareService.TAG, exception);
    }
  }

  /**
   * Transport failure sends notification kind 101 and status 900, and records the failure for
   * BiUtils and ApptentiveUtils.
   */
  public void onError(int errorCode, String response)
  {
    this.this$0.mNotificationManager.issueErrorNotification(ShareUtils.getErrorNotificationTitle(this.this$0.mContext, this.val$se), this.this$0.mContext.getString(R.string.share_upload_error_text), this.val$notificationId, 101);
    this.this$0.sendUploadingStatus(this.val$notificationId, 900, "", -1, null);
    BiUtils.sendUploadFailLog("server", "sendCollaborationToServer onError, errorCode = " + errorCode + ", response = " + response);
    ApptentiveUtils.updatePreferencePostFail(this.this$0.mContext);
  }

  /**
   * Every server message is recorded as a post failure. Only codes 4, 5 and 6 raise a notification
   * and a dialog. Unlike ShareService$9, no status 900 is sent here.
   */
  public void onServerMessage(int errorCode, String response)
  {
    BiUtils.sendUploadFailLog("server", "sendCollaborationToServer onServerMessage, errorCode = " + errorCode + ", response = " + response);
    ApptentiveUtils.updatePreferencePostFail(this.this$0.mContext);
    // Codes 4 to 6 share the same title and text. They differ only in notification kind (301 to
    // 303) and the DialogHelper call.
    if (4 == errorCode)
    {
      String title = this.this$0.mContext.getString(R.string.share_upload_failed_title);
      String text = this.this$0.mContext.getString(R.string.share_upload_failed_text);
      this.this$0.mNotificationManager.issueErrorNotification(title, text, this.val$notificationId, 301);
      DialogHelper.showServerErrorDialog(this.this$0.mContext);
    }
    else if (5 == errorCode)
    {
      String title = this.this$0.mContext.getString(R.string.share_upload_failed_title);
      String text = this.this$0.mContext.getString(R.string.share_upload_failed_text);
      this.this$0.mNotificationManager.issueErrorNotification(title, text, this.val$notificationId, 302);
      DialogHelper.showVersionUpgradeDialog(this.this$0.mContext);
    }
    else if (6 == errorCode)
    {
      String title = this.this$0.mContext.getString(R.string.share_upload_failed_title);
      String text = this.this$0.mContext.getString(R.string.share_upload_failed_text);
      this.this$0.mNotificationManager.issueErrorNotification(title, text, this.val$notificationId, 303);
      DialogHelper.showAccountBannedDialog(this.this$0.mContext);
    }
  }
}
