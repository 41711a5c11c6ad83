package com.htc.zero.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.studio.software.upload.client.Upload;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.LogHelper;

import java.util.List;

/**
 * This class extends {@link UploadBroker} to perform upload specifically for
 * Collaborate Event.
 * {@link Upload}
 */
public class CEUploadBroker extends UploadBroker {
    /**
     * Replaced on every upload. The post-processing steps look up the current user's collaborator
     * in this event.
     */
    private CollaborateEvent mCollaborateEvent = null;
    /**
     * Construct CEUploadBroker class.
     *
     * @param context the context.
     * @param token   the binder.
     */
    public CEUploadBroker(Context context, IBinder token) {
        super(context, token);
    }
    
    /**
     * This function is a overridden function from {@link UploadBroker}.
     * 
     * To check the input object of type CollaborateEvent, then callback.
     * 
     * {@link a} 
     */
    @Override
    public void upload(Object object, UploadProgressListener callback) {
        // Any other input type is only logged, and the callback is never invoked.
        if (object instanceof CollaborateEvent) {
            uploadCE((CollaborateEvent) object, callback);
        } else {
            Log.d(TAG, LogHelper.getMethodName() + " input not instance of type CollaborateEvent");
        }
    }
    
    private void uploadCE(CollaborateEvent collaborateEvent, UploadProgressListener callback) {
        Log.d(TAG, LogHelper.getMethodName() + " input CE:" + new Gson().toJson(collaborateEvent));
        if (collaborateEvent == null) {
            callback.onError(40001, "CE is null");
            return;
        }
        setUploadType(10);
        
        // upload only the media files that are related to currently logged-in account
        mCollaborateEvent = collaborateEvent;
        Collaborator collaborator = CollaborateUtils.getMyself(mCollaborateEvent);
        // A missing collaborator or an empty share list both end with error 40001 and no upload.
        if (collaborator == null) {
            callback.onError(40001, 
                    String.format("CE is not found for the given account: %s", mAccount));
            return;
        }
        List<MediaItem> mediaList = collaborator.getShareList(); 
        if (mediaList == null || mediaList.size() == 0) { 
            callback.onError(40001, 
                    String.format("MediaItem is not found for the given account: %s", mAccount));
            return;
        }
        checkAvailability(mediaList, callback);
    }
    
    /**
     * This function is a overridden function from {@link UploadBroker}.
     *
     * @param path the upload path.
     * @param xid  the XID.
     * @return Media item which has been updated with the {@code fileId}.
     */
    @Override
    protected MediaItem fileCreatePostProcessing(String path, String xid) {
        Log.d(TAG, LogHelper.getMethodName() + " id:" + path + ", xid:" + xid);
        // The item is matched by path within the current user's share list.
        MediaItem mediaItem = updateFileId(mCollaborateEvent, path, xid);
        // upload cover image along with the photo of the same URI
        updateCoverMediaItem(mCollaborateEvent.getCover(), mediaItem);
        return mediaItem;

    }
    
    /**
     * This function is a overridden function from {@link UploadBroker}.
     * 
     * @param fileId the upload file path.
     * @param upload the upload obj.
     * @return the {@link MediaItem} list obj.
     * {@link Upload}
     * {@link MediaItem}
     */
    @Override
    protected List<MediaItem> fileUploadPostProcessing(String fileId, Upload upload) {
        Log.d(TAG, LogHelper.getMethodName() + " path:" + fileId);
        Bundle extras = upload.extras(); 
        // If the upload has no extras, every storage field is passed on as null.
        String fileXid = extras == null? null:(String)extras.get("file-xid");
        String storageName = extras == null? null:(String)extras.get("storage-name");
        String storageBucket = extras == null? null:(String)extras.get("storage-bucket");
        String storagePath = extras == null? null:(String)extras.get("storage-path");
        MediaItem uploadedItem = updateCollaboratorMediaItem(fileId, upload.url(), fileXid, 
                storageName, storageBucket, storagePath);
        // The result combines the uploaded item with the host item found in the same share list.
        return getMediaItemList(uploadedItem, getHostItem(mCollaborateEvent, uploadedItem));
    } 
    
    // get matched fileId and update the corresponding media item 
    private MediaItem updateCollaboratorMediaItem(String fileId, String url, String fileXid, 
            String storageName, String storageBucket, String storagePath) {
        MediaItem mediaItem = null;
        Collaborator collaborator = CollaborateUtils.getMyself(mCollaborateEvent);
        // Without a collaborator the result is null and the case is only logged.
        if (collaborator == null) {
            Log.d(TAG, "onStatusChange: CR is not found given the account:" + mAccount);
        } else {
            mediaItem = updateCollaboratorMediaItem(
                    collaborator.getShareList(), fileId, url, fileXid, 
                    storageName, storageBucket, storagePath);
        } 
        return mediaItem;
    }
    
    private MediaItem getHostItem(CollaborateEvent collaborateEvent, MediaItem mediaItem) {
        // Precondition: the event contains the current user's collaborator, as uploadCE checked.
        // There is no null check here.
        return getHostItem(CollaborateUtils.getMyself(collaborateEvent).getShareList(), mediaItem);
    }
    
    private void updateCoverMediaItem(MediaItem coverItem, MediaItem mediaItem) {
        // Cover and media item are matched by path. A cover with a null path is never updated.
        if (coverItem != null && coverItem.getPath() != null 
                && coverItem.getPath().equals(mediaItem.getPath())) {
            coverItem.setUrl(mediaItem.getUrl());
            coverItem.setXid(mediaItem.getXid());
            coverItem.setServerFileId(mediaItem.getServerFileId());
        } 
    }
    
    // update uploaded item with file id
    private MediaItem updateFileId(CollaborateEvent collaborateEvent, String path, String fileId) {
        Log.d(TAG, LogHelper.getMethodName() + " id:" + path + ", xid:" + fileId);
        return updateFileId(CollaborateUtils.getMyself(collaborateEvent).getShareList(), path, fileId); 
    }
    
    @Override
    public CollaborateEvent getCollaborateEvent() {
        return mCollaborateEvent;
    }
}
