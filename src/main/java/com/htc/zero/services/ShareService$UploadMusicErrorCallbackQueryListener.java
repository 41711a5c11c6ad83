/*
 * Music-upload variant of the item-error handler. It reuses the inherited code, message,
 * notification id and share event. It cancels a ListUploadBroker supplied later through setBroker
 * rather than the inherited UploadBroker, and it deletes no temporary video clips. Only status 4
 * suppresses handling, since the collaborate-id check is not repeated.
 */
package com.htc.zero.services;

import com.htc.zero.R;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.upload.ListUploadBroker;
import com.htc.zero.upload.UploadBroker;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.LogHelper;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;

class ShareService$UploadMusicErrorCallbackQueryListener extends ShareService$UploadItemErrorCallbackQueryListener
{
  /**
   * Set after construction; if setBroker is never called it stays null and no upload is cancelled.
   */
  private ListUploadBroker mListBroker;
  /**
   * Holds the same service as the inherited field of the same name, which it hides.
   */
  final ShareService shareService;

  ShareService$UploadMusicErrorCallbackQueryListener(ShareService service, int code, String message, int notificationId, ShareEvent se, UploadBroker broker, ArrayList videoClipPaths)
  {
    super(service, code, message, notificationId, se, broker, videoClipPaths);
    this.shareService = service;
  }

  public void setBroker(ListUploadBroker listBroker)
  {
    this.mListBroker = listBroker;
  }

  public void onQueryResult(FeedItem item)
  {
    if (item == null)
    {
      LogHelper.logWarning(ShareService.TAG, "onQueryResult : item is null");
      return;
    }
    // Unlike the parent, a missing collaborate id does not stop handling here.
    if (item.getStatus() == 4)
      return;
    LogHelper.logWarning(ShareService.TAG, "[UploadMusicErrorCallbackQueryListener][onQueryResult] item.getStatus(): " + item.getStatus());
    BiUtils.sendUploadFailLog("server", "upload music onError, code = " + this.code + ", message = " + this.message);
    ApptentiveUtils.updatePreferencePostFail(this.shareService.mContext);
    try
    {
      if (this.mListBroker != null)
        this.mListBroker.cancelUpload();
      // Same choice as the parent: code 20001 gives kind 102, any other code gives kind 101, and
      // status 900 with detail 101 follows either way.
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
      this.shareService.sendUploadingStatus(this.notificationId, 900, "", 101, null);
      return;
    }
    catch (Exception exception)
    {
      LogHelper.logError(ShareService.TAG, "[onQueryResult]" + exception.toString());
      this.shareService.mNotificationManager.cancel(this.notificationId);
      this.shareService.sendUploadingStatus(this.notificationId, 1000, "", -1, null);
    }
  }
}
