package com.htc.zero.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.studio.software.upload.client.Upload;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.ShareEvent;
import com.htc.zero.utils.LogHelper;

import java.util.List;

/**
 * This class extends to {@link UploadBroker} to perform upload specifically for Share Event. 
 * {@link Upload}
 */
public class SEUploadBroker extends UploadBroker {
    private ShareEvent mShareEvent = null;
    /**
     * Construct SEUploadBroker class to perform upload.
     *
     * @param context the context.
     * @param token   the binder.
     */
    public SEUploadBroker(Context context, IBinder token) {
        super(context, token); 
    }
    
    /**
     * This function is a overridden function from {@link UploadBroker}.
     * 
     * To check the input object of type ShareEvent, then callback.
     * 
     * {@link a} 
     * {@link ShareEvent} 
     */
    @Override
    public void upload(Object object, UploadProgressListener callback) {
        if (object instanceof ShareEvent) {
            uploadSE((ShareEvent) object, callback);
        } else {
            Log.d(TAG, LogHelper.getMethodName() + " input not instance of type ShareEvent");
        }
    }
    private void uploadSE(ShareEvent shareEvent, UploadProgressListener callback) {
        Log.d(TAG, LogHelper.getMethodName() + " input SE:" + new Gson().toJson(shareEvent));
        // A null event returns silently without calling the callback, unlike CEUploadBroker, which
        // reports 40001.
        if (shareEvent == null) {
            return;
        }
        
        // the music item, if any, is checked along with the shared media
        mShareEvent = shareEvent;
        List<MediaItem> shareList = shareEvent.getShareList();
        if (shareEvent.getMusic() != null) {
            // The music item is appended to the list returned by getShareList, so it is checked
            // together with the shared media.
            shareList.add(shareEvent.getMusic());
        }
        checkAvailability(shareList, callback);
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
        MediaItem item = updateFileId(mItemsToFileCreate, path, xid);
        // Called for every created file; only a path equal to the music item's path removes
        // anything.
        detachMusicMediaItem(item.getPath());
        return item;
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
        Log.d(TAG, LogHelper.getMethodName());
        Bundle extras = upload.extras(); 
        String fileXid = extras == null? null:(String)extras.get("file-xid");
        String storageName = extras == null? null:(String)extras.get("storage-name");
        String storageBucket = extras == null? null:(String)extras.get("storage-bucket");
        String storagePath = extras == null? null:(String)extras.get("storage-path");
        MediaItem uploadedItem = updateCollaboratorMediaItem(mItemsToFileCreate, 
                fileId, upload.url(), fileXid, storageName, storageBucket, storagePath);
        return getMediaItemList(uploadedItem, getHostItem(mItemsToFileCreate, uploadedItem));
    }
    
    // remove the music item from the file-create list once its file is created
    private void detachMusicMediaItem(String path) {
        if (mShareEvent.getMusic() == null) {
            return;
        }
        String musicPath = mShareEvent.getMusic().getPath();
        // Paths are compared by value, and an empty music path never matches.
        if (!TextUtils.isEmpty(musicPath) && musicPath.equals(path)) {
            mItemsToFileCreate.remove(mShareEvent.getMusic());
        } 
    }
}
