/*
 * Prepares a share's play list on an AsyncTask background thread by replacing each video with a
 * trimmed clip where one can be made. The list is parsed from the bundle's EXTRA_STREAM string,
 * and a parallel newPlayList is built entry by entry. The path of each created clip is added to
 * videoClipPaths. When every item has been processed, ShareService.uploadFiles2 is posted to the
 * handler with both lists and a flag saying whether any clip was made.
 */
package com.htc.zero.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.htc.zero.bi.BiUtils;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.utils.MediaFileUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;

class VideoTrimTask extends AsyncTask<Void, Void, Void> {
	final ShareService shareService;
    final Bundle bundle;
    final ArrayList videoClipPaths;
    final int notificationId;
    final Handler handler;
    final IBinder service;
    final CollaborateEvent collaborateEvent ;
    
    VideoTrimTask(ShareService shareService, final Bundle bundle, final ArrayList videoClipPaths, final int notificationId, final Handler handler, final IBinder service, final CollaborateEvent collaborateEvent) {
    	this.shareService = shareService;
    	this.bundle = bundle;
    	this.videoClipPaths = videoClipPaths;
    	this.notificationId = notificationId;
    	this.handler = handler;
    	this.service = service;
    	this.collaborateEvent = collaborateEvent;
    }

	@Override
	protected Void doInBackground(Void... arg0) {
        final ArrayList<PlayListItem> playList = ShareUtils.getPlayList(bundle.getString(Intent.EXTRA_STREAM));
        final ArrayList<PlayListItem> newPlayList = new ArrayList<PlayListItem>();
        // The theme flag is passed to the trimming call and defaults to false.
        boolean isZeroTheme = bundle.getBoolean("is_zero_theme", false);
		// A one-element array lets the anonymous Runnable below read a value that is still set
		// inside the loop.
		final boolean[] videoClipsCreated = {false};
        for (int i = 0; i < playList.size(); i++) {
            PlayListItem item = playList.get(i);
            try {
                if (MediaFileUtils.isVideoFile(item.getPath()) == false) {
                    newPlayList.add(item);
                } else {
                    PlayListItem videoClipItem = MediaFileUtils.createTrimmedVideoFile(shareService.getApplicationContext(), item, isZeroTheme);
                    // When no clip is produced, the original item is kept. Either way, exactly one
                    // entry is added per item, so newPlayList stays index-aligned with playList.
                    if (videoClipItem != null) {
                        newPlayList.add(videoClipItem);
                        videoClipsCreated[0] = true;
                        // videoClipPaths is the caller's list and is filled from this background
                        // thread.
                        videoClipPaths.add(videoClipItem.getPath()); 
                    } else {
                        newPlayList.add(item);
                    }
                }
            } catch (Exception e) {
                // Any exception aborts the whole share. The notification is cancelled, the item's
                // path goes to DialogHelper.showFileFailedDialog, status 1000 is sent, and uploadFiles2 is never
                // reached. Clips created before the failure stay in videoClipPaths.
                e.printStackTrace();
                BiUtils.sendUploadFailLog("client", "createTrimmedVideoFile, " + e.toString());
                ApptentiveUtils.updatePreferencePostFail(shareService.mContext);
                shareService.mNotificationManager.cancel(notificationId);
                DialogHelper.showFileFailedDialog(shareService.mContext, item.getPath());
                shareService.sendUploadingStatus(notificationId, 1000, "",
                        -1, null);
                return null;
            }
        }

        // Posting to the handler runs uploadFiles2 on the handler's thread, and only after the
        // loop has finished without an exception.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareService.uploadFiles2(service, bundle, playList, newPlayList, videoClipPaths, videoClipsCreated[0] , notificationId, collaborateEvent);
            }
        });
        
		return null;
	}
}
