/*
 * Handles the server's answer after a collaborate event is posted for one share upload, keyed by
 * its notification id. On success it parses the response into a CollaborateEvent and moves the
 * ShareService state held under the old collaborate id onto the new one. It then saves the event,
 * records the current user's id and calls postShareToServer, so the share itself is posted next. A
 * null parse result, an exception, an error callback or a server message each end the chain
 * instead. All state it reads and writes lives on the owning ShareService.
 */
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
 * Carries what the follow-up share post needs: the service, the notification id that keys its
 * maps, the share event, the temporary id to replace and the delayed-post info.
 */
class CollaborateEventPostListener
  implements CollaborationDataListener
{
  final ShareService shareService;
  final int notificationId;
  final ShareEvent se;
  /**
   * Id that CollaborationHelper holds the event under before the server's response; on success it
   * is replaced by the returned collaborate id.
   */
  final String tempId;
  final DelayPostHelper.PostInfo delayPostInfo;

  CollaborateEventPostListener(ShareService service, int notificationId, ShareEvent se, String tempId, DelayPostHelper.PostInfo delayPostInfo)
  {
    this.shareService = service;
    this.notificationId = notificationId;
    this.se = se;
    this.tempId = tempId;
    this.delayPostInfo = delayPostInfo;
  }

  public void onComplete(String serverData)
  {
    try
    {
      CollaborateEvent collaborateEvent = CollaborateUtils.getCollaborateFromServerData(this.shareService.mContext, serverData);
      // A response that parses to null gets notification kind 107 and detail -2, not the -1 used
      // for exceptions and onError.
      if (collaborateEvent == null)
      {
        Log.d(ShareService.TAG, "CE is null::" + serverData);
        String title = this.shareService.mContext.getString(R.string.share_error_title);
        String text = this.shareService.mContext.getString(R.string.share_error_text);
        this.shareService.mNotificationManager.issueErrorNotification(title, text, this.notificationId, 107);
        this.shareService.sendUploadingStatus(this.notificationId, 900, "", -2, null);
        return;
      }
      Log.d(ShareService.TAG, "[sendCollaborateEventToServer][response]::" + new Gson().toJson(collaborateEvent));
      String collaborateId = collaborateEvent.getCollaborateId();
      // The old id is read before the put overwrites it, so the not-my-items list filed under it
      // can be moved to the new id. If no list was filed there, null is stored under the new id.
      String oldCollaborateId = this.shareService.mCollaborateIdMap.get(this.notificationId);
      this.shareService.mCollaborateIdMap.put(this.notificationId, collaborateId);
      List notMyItems = (List)this.shareService.mNotMyItemsMap.get(oldCollaborateId);
      this.shareService.mNotMyItemsMap.put(collaborateId, notMyItems);
      this.shareService.mNotMyItemsMap.remove(oldCollaborateId);
      // The share event must carry the new id before postShareToServer sends it.
      this.se.setCollaborateId(collaborateId);
      this.shareService.mCollaborationHelper.replaceCollaborateId(this.tempId, collaborateId);
      this.shareService.mCollaborationHelper.saveCollaborateEvent(collaborateEvent);
      // If getMyself returns null, the resulting exception lands in the catch block below and the
      // share is not posted.
      this.shareService.mMyUserXid = CollaborateUtils.getMyself(collaborateEvent).getId();
      // Posting the share is the last step, so it runs only after every id update above has
      // succeeded.
      this.shareService.postShareToServer(this.se, this.notificationId, this.delayPostInfo);
    }
    catch (Exception exception)
    {
      // A JSON error (thrown unchecked by the parser) and any other exception get notification
      // kind 101 and status 900.
      this.shareService.mNotificationManager.issueErrorNotification(ShareUtils.getErrorNotificationTitle(this.shareService.mContext, this.se), this.shareService.mContext.getString(R.string.share_upload_error_text), this.notificationId, 101);
      this.shareService.sendUploadingStatus(this.notificationId, 900, "", -1, null);
      com.htc.zero.utils.LogHelper.logError(ShareService.TAG, exception);
    }
  }

  public void onError(int errorCode, String response)
  {
    // Transport-level failure: notification kind 101 with the share-specific title, status 900
    // with detail -1, then a BiUtils failure log and the ApptentiveUtils post-fail update.
    this.shareService.mNotificationManager.issueErrorNotification(ShareUtils.getErrorNotificationTitle(this.shareService.mContext, this.se), this.shareService.mContext.getString(R.string.share_upload_error_text), this.notificationId, 101);
    this.shareService.sendUploadingStatus(this.notificationId, 900, "", -1, null);
    BiUtils.sendUploadFailLog("server", "sendCollaborationToServer onError, errorCode = " + errorCode + ", response = " + response);
    ApptentiveUtils.updatePreferencePostFail(this.shareService.mContext);
  }

  /**
   * Every server message is recorded as a post failure. Only codes 4, 5 and 6 raise a notification
   * and a dialog. Unlike SharePostListener, no status 900 is sent here.
   */
  public void onServerMessage(int errorCode, String response)
  {
    BiUtils.sendUploadFailLog("server", "sendCollaborationToServer onServerMessage, errorCode = " + errorCode + ", response = " + response);
    ApptentiveUtils.updatePreferencePostFail(this.shareService.mContext);
    // Codes 4, 5 and 6 map to notification kinds 301, 302 and 303 and to the server-error,
    // version-upgrade and account-banned dialogs, with the same title and text strings in each
    // case.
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
