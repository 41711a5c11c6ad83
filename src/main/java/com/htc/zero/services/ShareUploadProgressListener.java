/*
 * Tracks the file upload of one share and drives the steps that follow it. Progress updates become
 * a notification percentage scaled to 80 of the 100 points. A failed progress state, or any failed
 * portion, routes to onError, which looks up the feed record and lets
 * UploadItemErrorCallbackQueryListener do the cleanup. On completion it deletes the temporary
 * clips, stores the uploaded items in the share event and then uploads the music, posts the
 * broker's collaborate event or posts the share directly.
 */
package com.htc.zero.services;

import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.exceptions.FormatException;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.upload.ListUploadBroker;
import com.htc.zero.upload.UploadBroker;
import com.htc.zero.upload.UploadProgressListener;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.MediaFileUtils;
import com.htc.zero.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

class ShareUploadProgressListener
  implements UploadProgressListener
{
  final ShareService shareService;
  final int notificationId;
  final ShareEvent se;
  final UploadBroker broker;
  final ArrayList videoClipPaths;
  /**
   * Binder handed to the ListUploadBroker that uploads the music.
   */
  final IBinder bindService;
  final DelayPostHelper.PostInfo delayPostInfo;

  ShareUploadProgressListener(ShareService service, int notificationId, ShareEvent se, UploadBroker broker, ArrayList videoClipPaths, IBinder bindService, DelayPostHelper.PostInfo delayPostInfo)
  {
    this.shareService = service;
    this.notificationId = notificationId;
    this.se = se;
    this.broker = broker;
    this.videoClipPaths = videoClipPaths;
    this.bindService = bindService;
    this.delayPostInfo = delayPostInfo;
  }

  public void onUpdateProgress(int completedPercent, int failedPercent, int total, MediaItem item)
  {
    Log.d(ShareService.TAG, "[onUpdateProgress]");
    Log.d(ShareService.TAG, "completedPercent:: " + completedPercent);
    Log.d(ShareService.TAG, "failedPercent:: " + failedPercent);
    float fraction;
    // Status 900 in the progress map marks the upload as already failed, so a later progress
    // callback reports an error instead of progress.
    if (this.shareService.mProgressMap.get(this.notificationId) == 900)
    {
      Log.e(ShareService.TAG, String.format("upload file failed"));
      onError(40001, "general error");
    }
    else if (failedPercent > 0)
    {
      // Any failed portion, however small, fails the whole upload with error 40001.
      Log.e(ShareService.TAG, String.format("upload file failed do Fix 513."));
      onError(40001, "general error");
    }
    else
    {
      // Here failedPercent is 0, so only completedPercent counts. When it is also 0, the fraction
      // is forced to 1 and the bar shows 80 rather than 0.
      if (completedPercent + failedPercent > 0)
        fraction = (float)(completedPercent + failedPercent) / total;
      else
        fraction = 1.0F;
      // For example, 3 of 4 done gives 0.75 × 100 × 0.8 = 60, truncated to an int; the remaining
      // 20 points are left for later steps.
      int progress = (int)(fraction * 100.0F * 0.8F);
      this.shareService.mNotificationManager.updateProgress(this.notificationId, progress);
      this.shareService.sendUploadingStatus(this.notificationId, progress, "", -1, null);
    }
  }

  public void onError(int code, String message)
  {
    Log.d(ShareService.TAG, String.format("[onError]UploadBroker return error, code:: %s, message:: %s", new Object[] { Integer.valueOf(code), message }));
    // Error handling waits for the feed-record lookup; the query listener decides whether to
    // notify and uses the broker and clip paths for cleanup.
    FeedManager.getFeedItemById(this.shareService.getApplicationContext(), this.notificationId, new ShareService$UploadItemErrorCallbackQueryListener(this.shareService, code, message, this.notificationId, this.se, this.broker, this.videoClipPaths));
  }

  public void onComplete(List<MediaItem> uploadedItems)
  {
    Log.d(ShareService.TAG, "[onComplete]upload onComplete:: " + uploadedItems.size());
    // Temporary clips are deleted before the failure check, so they are removed on both paths.
    MediaFileUtils.deleteTempVideoFiles(this.videoClipPaths);
    // If the upload was already marked failed, the uploaded items are dropped and nothing is
    // posted.
    if (this.shareService.mProgressMap.get(this.notificationId) == 900)
    {
      Log.e(ShareService.TAG, String.format("upload file failed"));
    }
    else
    {
      this.se.setShareList(uploadedItems);
      CollaborateEvent collaborateEvent = this.broker.getCollaborateEvent();
      Log.d(ShareService.TAG, "[fileUploadedCE]::" + new Gson().toJson(collaborateEvent).toString());
      MediaItem music = this.se.getMusic();
      // Music with a path is uploaded separately first. The next step is left to UploadMusicCallback,
      // which receives the collaborate event.
      if ((music != null) && (!TextUtils.isEmpty(music.getPath())))
      {
        List<MediaItem> musicItems = new ArrayList<>();
        musicItems.add(music);
        ListUploadBroker musicBroker = new ListUploadBroker(this.shareService.mContext, this.bindService);
        musicBroker.uploadItems("", musicItems, new UploadMusicCallback(new MusicUploader(this), musicBroker, collaborateEvent));
      }
      else
      {
        // Without music, a collaborate event from the broker is posted first; if there is none,
        // the share is posted directly.
        if (collaborateEvent != null)
          this.shareService.postCollaborateEventToServer(collaborateEvent, this.se, this.notificationId, this.delayPostInfo);
        else
          try
          {
            this.shareService.postShareToServer(this.se, this.notificationId, this.delayPostInfo);
          }
          catch (FormatException formatException)
          {
            // A FormatException from postShareToServer is only logged; no error notification or
            // status is sent on this path.
            LogHelper.logError(ShareService.TAG, formatException);
          }
      }
    }
  }
}
