/*
 * Uploads a profile photo once the upload service is bound, then makes it the account's profile
 * picture. The image URIs are read from the intent's EXTRA_STREAM extra and handed to a
 * ListUploadBroker built on the service binder. When the upload completes, the local file of the
 * first item is deleted, and that item's server file ID is sent to ServerApi.SetProfilePhoto. On
 * success, the update time is recorded and a local broadcast tells listeners that the upload has
 * finished.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ProfileUpdateListener;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.upload.ListUploadBroker;
import com.htc.zero.upload.UploadProgressListener;
import com.htc.zero.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PhotoUploadServiceConnection implements ServiceConnection {
	final ShareService shareService;
	final Intent intent;
	
	PhotoUploadServiceConnection(ShareService shareService, final Intent intent) {
		this.shareService = shareService;
		this.intent = intent;
	}

	
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    			
		// Any exception thrown while the upload is being set up is only logged, so the caller gets
		// no failure callback.
		try {
			// This is a raw cast: if the extra is a different Serializable type, a
			// ClassCastException is thrown and caught below.
			ArrayList uriList = (ArrayList) intent.getSerializableExtra(Intent.EXTRA_STREAM);
			int photo_source = intent.getIntExtra("photo_source", -1);
			
			final ListUploadBroker broker = new ListUploadBroker(shareService.mContext, binder);
	        broker.uploadItems("", uriList,
	        		new UploadProgressListener() {
	        			
	   					public void onUpdateProgress(int currentItemPos, int numberOfItems,int progress, MediaItem currentMediaItem) {
	   						Log.d(TAG, "onUpdateProgress:: photo");
	   					}
	   			
	   					public void onError(int errorCode, String errorMessage) {
	   						Log.e(TAG, "onError:: upload photo " + errorCode);
	    		            Log.e(TAG, String.format("UploadBroker return error:: %s", errorMessage));
	   		   				// An upload error cancels the rest of the upload. No status is
	   		   				// broadcast, so listeners never receive the finished action.
	   		   				broker.cancelUpload();
	   					}
	
	   					public void onComplete(List<MediaItem> items) {
	   						Log.d(TAG, "onComplete:: upload photo");
	   						// Only the first returned item is used. Its local file is deleted
	   						// before the server ID is read, and the ID comes from the MediaItem
	   						// object, not from the file.
	   						File tmp_file = new File(items.get(0).getPath());
	   						if(tmp_file.isFile()){
	   							tmp_file.delete();
	   						}
	   						Log.d(TAG, "onComplete:: tmpfile is deleted");
	   						Log.d(TAG,"items size:"+items.size());
	   						Log.d(TAG,"items width:"+items.get(0).getWidth());
	   						String id = items.get(0).getServerFileId();
	   						Log.e(TAG,"ididid:"+id);
	   						// The same server file ID is passed as both arguments to
	   						// SetProfilePhoto.
	   						String idid = id;
	   						ServerApi.getInstance(shareService.mContext).SetProfilePhoto(id, idid, new ProfileUpdateListener() {
					                @Override
					                public void onComplete() {
					                    Log.d(TAG, "SetProfileURL onComplete: current fragment is not resumed, return.");
					                    CommonUtils.setProfilePhotoUpdatedTime(System.currentTimeMillis());
					                    Intent intent = new Intent("com.htc.zero.ACTION_ON_UPLOAD_PROFILE_PHOTO_FINISHED");
					                    // The broadcast goes through LocalBroadcastManager, so it
					                    // reaches only receivers registered in this process at
					                    // runtime.
					                    intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					                    LocalBroadcastManager.getInstance(shareService.mContext).sendBroadcast(intent);
					                    return;
					                }
	
					                @Override
					                public void onServerMessage(int serverStatusCode,
					                        String statusMessage) {
					                    // Without a context no dialog can be shown, so server
					                    // messages are dropped in that case.
					                    if (null == shareService.mContext)
					                        return;
					                    if (4 == serverStatusCode) {
					                        DialogHelper.showServerErrorDialog(shareService.mContext);
					                    } else if (5 == serverStatusCode) {
					                        DialogHelper.showVersionUpgradeDialog(shareService.mContext);
					                    } else if (6 == serverStatusCode) {
					                        DialogHelper.showAccountBannedDialog(shareService.mContext);
					                    }
					                }
	
					                @Override
					                public void onError(String errorMessage) {
					                    Log.e(TAG, "errorMsg:" + errorMessage);
					                }
	       						});
	   					}
	        });
		} catch (Exception e) {
			Log.e(TAG, "[" + e.getClass().getSimpleName() + "]::" + e.getMessage(), e);
		}
     }

    /**
     * Disconnecting is only logged; an upload that is already running is not cancelled here.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "Disconnect from service " + name);
    }
}
