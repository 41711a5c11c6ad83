/*
 * Handles a failed item upload after the feed record for the notification has been looked up.
 * Unless the record has status 4 or the notification has no collaborate id, it logs the failure,
 * cancels the broker's upload, deletes the temporary video clips and raises an error notification,
 * then reports status 900 with detail 101. If any of those steps throws, the notification is
 * cancelled and status 1000 is reported instead. Its fields are protected so that the music
 * variant can reuse the code, message and share event.
 */
package com.htc.zero.services;

import com.htc.zero.R;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.logdata.FeedRecordListener;
import com.htc.zero.upload.UploadBroker;
import com.htc.zero.utils.MediaFileUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;

public class ShareService$UploadItemErrorCallbackQueryListener
  implements FeedRecordListener
{
  final ShareService shareService;
  protected int code;
  protected String message;
  protected ShareEvent se;
  private UploadBroker broker;
  protected int notificationId;
  protected ArrayList<String> videoClipPaths;

  /**
   * The raw ArrayList is stored as ArrayList<String> through an unchecked conversion.
   */
  ShareService$UploadItemErrorCallbackQueryListener(ShareService service, int code, String message, int notificationId, ShareEvent se, UploadBroker broker, ArrayList videoClipPaths)
  {
    this.shareService = service;
    this.code = code;
    this.message = message;
    this.se = se;
    this.broker = broker;
    this.notificationId = notificationId;
    this.videoClipPaths = videoClipPaths;
  }

  public void onQueryResult(FeedItem item)
  {
    if (item == null)
    {
      com.htc.zero.utils.LogHelper.logWarning(ShareService.TAG, "onQueryResult : item is null");
      return;
    }
    // Status 4 skips everything: no log, no failure report, no notification. So does an upload
    // the user cancelled (CANCEL_UPLOAD removed its collaborate id).
    if (item.getStatus() == 4 || this.shareService.mCollaborateIdMap.get(this.notificationId) == null)
      return;
    com.htc.zero.utils.LogHelper.logWarning(ShareService.TAG, "[UploadItemErrorCallbackQueryListener][onQueryResult] item.getStatus(): " + item.getStatus());
    BiUtils.sendUploadFailLog("server", "UploadBroker onError, code = " + this.code + ", message = " + this.message);
    ApptentiveUtils.updatePreferencePostFail(this.shareService.mContext);
    try
    {
      // Cancel and cleanup run inside the try, so a failure in them leads to the
      // cancelled-notification path below.
      this.broker.cancelUpload();
      MediaFileUtils.deleteTempVideoFiles(this.videoClipPaths);
      // Code 20001 gets its own title and text and notification kind 102; every other code uses
      // the share's error title and kind 101.
      if (this.code == 20001)
      {
        String title = this.shareService.mContext.getString(R.string.upload_item_error_title);
        String text = this.shareService.mContext.getString(R.string.upload_item_error_text);
        this.shareService.mNotificationManager.issueErrorNotification(title, text, this.notificationId, 102);
      }
      else
      {
        String title = ShareUtils.getErrorNotificationTitle(this.shareService.mContext, this.se);
        String text = this.shareService.mContext.getString(R.string.share_upload_error_text);
        this.shareService.mNotificationManager.issueErrorNotification(title, text, this.notificationId, 101);
      }
      // Detail 101 is sent after both branches, including the kind-102 case.
      this.shareService.sendUploadingStatus(this.notificationId, 900, "", 101, null);
      return;
    }
    catch (Exception exception)
    {
      com.htc.zero.utils.LogHelper.logError(ShareService.TAG, "[onQueryResult]" + exception.toString());
      // On exception the notification is withdrawn and status 1000 with detail -1 is reported, not
      // 900.
      this.shareService.mNotificationManager.cancel(this.notificationId);
      this.shareService.sendUploadingStatus(this.notificationId, 1000, "", -1, null);
    }
  }
}
