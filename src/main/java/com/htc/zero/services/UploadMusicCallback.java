/*
 * Receives progress for a music upload run on behalf of a MusicUploader and continues the share
 * flow from it. Progress updates are only logged. On an error, a
 * ShareService$UploadMusicErrorCallbackQueryListener is built from the uploader's notification ID,
 * share event, broker and clip paths, and the feed item for that notification is fetched with it.
 * On completion, progress is set to 85 and the share is posted. A collaborate event is posted when
 * one was supplied; otherwise the share event is posted directly.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.util.Log;

import com.htc.zero.exceptions.FormatException;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.upload.ListUploadBroker;
import com.htc.zero.upload.UploadProgressListener;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.LogHelper;

import java.util.List;

class UploadMusicCallback implements UploadProgressListener {
	final MusicUploader owner;
	final ListUploadBroker listBroker;
	final CollaborateEvent fileUploadedCE;
	
	UploadMusicCallback(MusicUploader owner, final ListUploadBroker listBroker, final CollaborateEvent fileUploadedCE) {
		this.owner = owner;
		this.listBroker = listBroker;
		this.fileUploadedCE = fileUploadedCE;
	}
	
    public void onUpdateProgress(int currentItemPos, int numberOfItems,
            int progress, MediaItem currentMediaItem) {
        Log.d(TAG, "onUpdateProgress:: music");
    }

    public void onError(int errorCode, String errorMessage) {
        Log.d(TAG, "onError:: upload music");
        Log.d(TAG, String.format("UploadBroker return error:: %s", errorMessage));
        ShareService$UploadMusicErrorCallbackQueryListener QueryListener = new ShareService$UploadMusicErrorCallbackQueryListener(
        		owner.shareService,
        		errorCode, 
                errorMessage, owner.notificationId,
                owner.shareEvent, owner.broker, owner.videoClipPaths);
        // The list broker that ran this music upload is handed over separately from the owner's
        // main broker.
        QueryListener.setBroker(listBroker);
        FeedManager.getFeedItemById(owner.shareService.getApplicationContext(), owner.notificationId, QueryListener);
    }

    public void onComplete(List<MediaItem> items) {
        Log.d(TAG, "onComplete:: upload music");
        // 85 is written both to the notification progress bar and to the status broadcast.
        owner.shareService.mNotificationManager.updateProgress(owner.notificationId, 85);
        owner.shareService.sendUploadingStatus(owner.notificationId,
                85, "",
                -1, null);
        // A non-null fileUploadedCE selects the collaborate-event post; a null one selects the
        // plain share post.
        if (fileUploadedCE != null) {
            owner.shareService.postCollaborateEventToServer(fileUploadedCE, owner.shareEvent,
            		owner.notificationId, owner.delayPostInfo);
        } else {
            try {
            	owner.shareService.postShareToServer(owner.shareEvent, owner.notificationId,
            			owner.delayPostInfo);
            } catch (FormatException ex) {
                LogHelper.logError(TAG, ex);
            }
        }
    }
}
