package com.htc.zero.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.htc.studio.software.upload.client.Upload;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.utils.LogHelper;

import java.util.List;

/**
 * This class extends {@link UploadBroker} to perform file creation and upload at runtime. 
 * {@link Upload}
 */
public class ListUploadBroker extends UploadBroker {
    private String mCollaborateId = null;
    /**
     * Construct ListUploadBroker class.
     *
     * @param context the context.
     * @param token   the binder.
     */
    public ListUploadBroker(Context context, IBinder token) {
        super(context, token);
    }
    
    /**
     * This function is a overridden function from {@link UploadBroker}.
     * 
     * Send the CollaborateId to check the items availability, then callback.
     * 
     * @param collaborateId the CollaborateId
     * @param mediaItems the {@link MediaItem} list.
     * @param callback {@link a} the instance.
     * {@link MediaItem} 
     * {@link a} 
     */
    @Override
    public void uploadItems(String collaborateId, List<MediaItem> mediaItems, UploadProgressListener callback) {
        Log.d(TAG, LogHelper.getMethodName());
        // Empty or null items, or a null id, return without calling the callback.
        if (mediaItems == null || mediaItems.size() == 0 || collaborateId == null) {
            return;
        }
        
        setUploadType(11);
        mCollaborateId = collaborateId;
        checkAvailability(mediaItems, callback); 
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
        // Items are looked up in the broker's file-create list, not in an event.
        return updateFileId(mItemsToFileCreate, path, xid);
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
        // If the upload has no extras, every storage field is passed on as null.
        String fileXid = extras == null? null:(String)extras.get("file-xid");
        String storageName = extras == null? null:(String)extras.get("storage-name");
        String storageBucket = extras == null? null:(String)extras.get("storage-bucket");
        String storagePath = extras == null? null:(String)extras.get("storage-path");
        MediaItem uploadedItem = updateCollaboratorMediaItem(mItemsToFileCreate, fileId, upload.url(), 
                fileXid, storageName, storageBucket, storagePath);
        // Both the uploaded item and its host are looked up in the file-create list.
        return getMediaItemList(uploadedItem, getHostItem(mItemsToFileCreate, uploadedItem));
    } 
}
