/*
 * Client-side proxy to UploadService. The constructor unwraps the local binder, register gets a
 * factory id for the type and the reply messenger, and newUploadId asks the service for an upload
 * id tied to a per-upload messenger. Commands go to the service's messenger as Messages that carry
 * the factory id in arg1 and the upload id in arg2. The boolean results only say whether sending
 * worked, not whether the service acted on the command.
 */
package com.htc.studio.software.upload.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.studio.software.upload.service.UploadService.LocalBinder;

import java.util.ArrayList;

public class UploadFactory {
	private int mType;
	private UploadService mService;
	private Messenger mMessenger;
	private int mId;
	
	public UploadFactory(IBinder binder, int type) {
	    mType = type;
		// The binder must be UploadService's LocalBinder; any other binder makes this cast throw
		// ClassCastException.
		mService = ((LocalBinder) binder).getService();
        LogUtil.inform("Contected to upload service factory");
        mMessenger = new Messenger(mService.getMessengerBinder());
	}
	
	public Upload newUpload(String filename) {
	    return new UploadImpl(filename, this);
	}
	
	public GroupUpload newGroupUpload(ArrayList<String> filenames) {
	    return new GroupUploadImpl(filenames, this);
	}
	
	/**
	 * Message.obtain puts the factory id in arg1 and the upload id in arg2. For example, starting
	 * upload 3 of factory 2 sends arg1 = 2 and arg2 = 3.
	 */
	private Message newMessage(int message, int factoryId, int uploadId) {
		return Message.obtain(null, message, factoryId, uploadId);
	}
	
    public boolean register(Messenger messenger) {
        // Every later message carries this mId, which stays 0 until register runs. A negative id
        // means the service refused the factory.
        mId = mService.newFactory(mType, messenger.getBinder());
        
        boolean ok;
        if (mId < 0) {
            LogUtil.error("Failed to create factory");
            ok = false;
        } else {
            LogUtil.informS("New upload factory " + mId);
            ok = true;
        }

        return ok;
    }

    int newUploadId(String filename, Messenger reportMessenger) {
	    LogUtil.informS("factory id: " + mId);
	    LogUtil.informS("filename: " + filename);
	    if (mService == null) {
	        LogUtil.error("null service");
	    }
	    return mService.newUpload(mId, filename, reportMessenger.getBinder());
	}

	private boolean sendMessage(Message message) {
		boolean ok = true;
		try {
			mMessenger.send(message);
		} catch (RemoteException e) {
			LogUtil.error("Failed to send message");
			ok = false;
		}
		return ok;
	}
	
	boolean newToken(String token) {
	    LogUtil.informS("send new token");
		Message message = newMessage(Protocol.NEW_TOKEN, mId, 0);
		Bundle bundle = new Bundle();
		// The token goes in the data Bundle under token-string, and arg2 is 0 because the message
		// is not about any one upload.
		bundle.putString("token-string", token);
		message.setData(bundle);
		return sendMessage(message);
	}

	boolean start(int uploadId) {
		boolean ok;
		// A negative id, such as one returned by a failed newUploadId, is rejected without any
		// message to the service.
		if (uploadId < 0) {
			LogUtil.warningS("start negative upload id " + uploadId);
			ok = false;
		} else {
			ok = sendMessage(newMessage(Protocol.UPLOAD_START, mId, uploadId));
		}
		
		return ok;
	}
	
	boolean pause(int uploadId) {
		boolean ok;
		if (uploadId < 0) {
			LogUtil.warningS("pause negative upload id " + uploadId);
			ok = false;
		} else {
			ok = sendMessage(newMessage(Protocol.UPLOAD_PAUSE, mId, uploadId));
		}
		
		return ok;
	}

	boolean cancel(int uploadId) {
		boolean ok;
		if (uploadId < 0) {
			LogUtil.warningS("cancel negative upload id " + uploadId);
			ok = false;
		} else {
			ok = sendMessage(newMessage(Protocol.UPLOAD_CANCEL, mId, uploadId));
		}
		
		return ok;
	}
}
