/*
 * Turns the media items chosen for a share into a collaborate event and a share event, then starts
 * their upload. When trimmed video clips exist, the matching items are pointed at the clips. The
 * title is resolved from the bundle, and the cover falls back to the first item when it is missing
 * or is a video. The per-notification state is stored in ShareService's maps before
 * finalBroker.upload is called. If there are no items, the notification is cancelled, a
 * nothing-to-upload dialog is shown and status 1000 is sent.
 */
package com.htc.zero.services;

import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.upload.UploadBroker;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.MediaFileUtils;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.x;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;

class ShareMediaListener implements x {
	final ShareService shareService;
	final int notificationId;
	final ArrayList selectedList;
	final ArrayList origPlayList;
	final ArrayList newPlayList;
	/**
	 * origPlayList and newPlayList are index-aligned: each entry of newPlayList is either the same
	 * item or its trimmed clip. selectedPlayListIndexes maps the position of each selected item to
	 * that shared index.
	 */
	final ArrayList selectedPlayListIndexes;
	final String tempId;
	final ArrayList invitees;
	final Bundle bundle;
	final String privacy;
	final String coverPath;
	final boolean videoClipsCreated;
    final UploadBroker finalBroker;
    final DelayPostHelper.PostInfo delayPostInfo;
	final IBinder service;
	final ArrayList videoClipPaths;
	
	ShareMediaListener(
			ShareService shareService,
			int notificationId,
			ArrayList selectedList,
			ArrayList origPlayList,
			ArrayList newPlayList,
			ArrayList selectedPlayListIndexes,
			String tempId,
			ArrayList invitees,
			Bundle bundle,
			String privacy,
			String coverPath,
			boolean videoClipsCreated,
            UploadBroker finalBroker,
            DelayPostHelper.PostInfo delayPostInfo,
			IBinder service,
			ArrayList videoClipPaths
			) {
		this.shareService = shareService;
		this.notificationId = notificationId;
		this.selectedList = selectedList;
		this.origPlayList = origPlayList;
		this.newPlayList = newPlayList;
		this.selectedPlayListIndexes = selectedPlayListIndexes;
		this.tempId = tempId;
		this.invitees = invitees;
		this.bundle = bundle;
		this.privacy = privacy;
		this.coverPath = coverPath;
		this.videoClipsCreated = videoClipsCreated;
		this.finalBroker = finalBroker;
		this.delayPostInfo = delayPostInfo;
		this.service = service;
		this.videoClipPaths = videoClipPaths;
	}
	
    public void onComplete(ArrayList<MediaItem> selectedItems) {
        // A null or empty result goes to the else branch, which also sends a BI upload-failure
        // log.
        if (selectedItems != null && selectedItems.size() != 0) {
            ArrayList mediaList;
            // If the number of items returned differs from the number selected, the positions can
            // no longer be mapped to indexes. The original play list is used then, and clip
            // substitution is skipped.
            if (selectedItems.size() != selectedList.size()) {
                mediaList = origPlayList;
            } else {
                mediaList = newPlayList;
                // Example: selectedPlayListIndexes is [0, 2] and item 1 is a video, so index 2 is
                // looked up. If the two play lists hold different paths at index 2, a clip was
                // made, and the item takes the clip's path and duration.
                for(int i=0; i<selectedItems.size(); ++i) {
                    MediaItem item = selectedItems.get(i);
                    if(item.getItemType().equals("video")) {
                        int index = (int) selectedPlayListIndexes.get(i);
                        String origVideoPath = ((PlayListItem)origPlayList.get(index)).getPath();
                        String videoClipPath = ((PlayListItem)newPlayList.get(index)).getPath();
                        if(!origVideoPath.equals(videoClipPath)) {
                            item.setPath(videoClipPath);
                            // The duration in milliseconds is narrowed to int by the cast.
                            item.setDuration((int) MediaFileUtils.getMediaFileDurationInMs(videoClipPath));
                        }
                    }
                }
            }
            
            CollaborateEvent ce = CollaborateUtils.createCollaborateEvent(tempId, selectedItems);
            if (invitees != null && invitees.size() != 0) {
                ce.addCollaborators(invitees);
            }
            // The title is taken from "collaboration_title", then from "title", and is an empty
            // string if neither is set, so it is never null.
            String title = bundle.getString("collaboration_title");
            if (TextUtils.isEmpty(title)) {
                title = bundle.getString("title");
            }
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            ce.setTitle(title);
            ce.setPrivacy(privacy);

            ArrayList<MediaItem> selectedMediaItems = ShareUtils.getMediaItemListFromPlayList(shareService.mContext, mediaList, ce);

            // Nothing usable remains after conversion, so the share is aborted. Unlike the
            // empty-input branch, no BI log or Apptentive update is sent here.
            if (selectedMediaItems == null || selectedMediaItems.size() == 0) {
                shareService.mNotificationManager.cancel(notificationId);
                DialogHelper.showNothingToUploadDialog(shareService.mContext);
                shareService.sendUploadingStatus(notificationId, 1000,
                        "", -1, null);
                return;
            }

            // A missing cover, or one that is a video, falls back to the first media item.
            MediaItem coverItem = shareService.prepareCoverItem(coverPath);
            if (coverItem == null || coverItem.getItemType().equals("video")) {
                coverItem = selectedMediaItems.get(0);
            }

            ShareEvent se = shareService.prepareShareEventOnlyMyItems(ce, bundle, selectedMediaItems, origPlayList,
    				videoClipsCreated ? mediaList : origPlayList);
            // The share event gets the same cover fallback, because the event it returns may carry
            // its own cover.
            if (se.getCover() == null || se.getCover().getItemType().equals("video")) {
                se.setCover(selectedMediaItems.get(0));
            }
            
            //do upload
            shareService.mCollaborateIdMap.put(notificationId, ce.getCollaborateId());
            // All per-share state is stored under notificationId before the upload starts. The
            // cover is kept as a Gson JSON string.
            shareService.mProjectIdMap.put(notificationId, tempId);
            shareService.mShareCoverMap.put(notificationId, (new Gson()).toJson(se.getCover()));
            shareService.setupSqlWhereString(notificationId, origPlayList);
            shareService.mThemeMap.put(notificationId, se.getTheme());
            shareService.mDescriptionMap.put(notificationId, se.getDescription());

            // Status 1 announces that the upload has begun; the failure paths in this class send
            // 1000 instead.
            shareService.sendUploadingStatus(notificationId, 1, "", -1, bundle);
            finalBroker.upload(ce, shareService.getUploadBrokerProgressLitener(notificationId, se, finalBroker, delayPostInfo, service, videoClipPaths));
        } else {
            shareService.mNotificationManager.cancel(notificationId);
            DialogHelper.showNothingToUploadDialog(shareService.mContext);
            shareService.sendUploadingStatus(notificationId, 1000,
                    "", -1, null);
            BiUtils.sendUploadFailLog("client", "getMediaItems error");
            ApptentiveUtils.updatePreferencePostFail(shareService.mContext);
        }
    }
}
