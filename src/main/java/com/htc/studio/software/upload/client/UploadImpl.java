/*
 * Tracks one upload for the client. The constructor asks the factory for a service-side id tied to
 * this object's messenger. Control calls pass that id to the factory, and the handler updates the
 * state fields and fires listener callbacks.
 */
package com.htc.studio.software.upload.client;

import android.os.Bundle;
import android.os.Messenger;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

import java.util.ArrayList;

public class UploadImpl implements Upload {
	private String mFileName;
	final Messenger mMessenger;
	private UploadFactory mFactory;
	private int mId;
	
	/**
	 * These fields are package-private so UploadImpl$UploadHander can write them when reports
	 * arrive.
	 */
	String mUrl;
	Bundle mExtras;
	int mStatus;
	int mProgress;
	private ArrayList<Upload$Listener> mClients;
	
	public UploadImpl(String filename, UploadFactory factory) {
		mProgress = 0;
		mStatus = Protocol.STATUS_READY;
		mId = -1;
		mClients = new ArrayList<Upload$Listener>();
		// The messenger must exist before newUploadId, which gives its binder to the service as
		// the channel for reports.
		mMessenger = new Messenger(new UploadImpl$UploadHander(this));
		mUrl = "";
		mExtras = null;
		
		mFactory = factory;

		mFileName = filename;
		mId = mFactory.newUploadId(mFileName, mMessenger);
		// A negative id marks the upload cancelled, and start, pause and cancel then return false
		// without contacting the service.
		if (mId < 0) {
		    LogUtil.error("Can not create upload: service not yet connected.");
		    mStatus = Protocol.STATUS_CANCEL;
		}
	}
	
	public boolean start() {
		return mFactory.start(mId);
	}

	public boolean pause() {
		return mFactory.pause(mId);
	}
	
	public boolean cancel() {
		return mFactory.cancel(mId);
	}

	public int status() {
		return mStatus;
	}
	
	public String statusText() {
	    return Protocol.statusText(status());
	}
	
	public int progress() {
		return mProgress;
	}
	
	public String filename() {
	    return mFileName;
	}
	
	public String url() {
		return mUrl;
	}
	
	public Bundle extras() {
	    return mExtras;
	}

	public void addListener(Upload$Listener l) {
		mClients.add(l);
	}
	
	public void removeListener(Upload$Listener l) {
		mClients.remove(l);
	}

	final void reportStatus() {
		for (int i=mClients.size()-1; i>=0; i--) {
			mClients.get(i).onStatusChange(this);
		}
	}

	final void reportProgress() {
		for (int i=mClients.size()-1; i>=0; i--) {
			mClients.get(i).onProgressChange(this);
		}
	}

	public String debug() {
	    return mFileName + ": " + statusText() + "(" + progress() + ")";
	}
}
