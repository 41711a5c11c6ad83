/*
 * Base class for background jobs. run() sets the result code from runTaskInBackground unless the
 * job is cancelled, then calls onTaskDone; it runs onPostProcessInBackground only if not
 * cancelled, and then calls onPostTaskDone. The codes set here are 2 while running, 1 when
 * cancelled, 3 for file not found, and 0 by default from runTaskInBackground.
 */
package com.htc.zero.modules.util;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TaskWorker<T> implements TaskResult<T>, Runnable {
	protected int mResult = 0;  
	private boolean mCancel = false;
	private boolean mFileNotFound = false;
	protected T mTask = null;	
	protected Bundle mExtras = null;
	protected String mCacheKey = null;  
	protected TaskCallback<T> mListener;
		
	protected TaskWorker() {}
    
	public TaskWorker(TaskCallback<T> listener){
		mListener = listener;
	}
	
	public void setTaskListner(TaskCallback<T> listener){
		mListener = listener;
	}
	
	public void setExtras (Bundle data) {
		mExtras = data;
	}

	@Override
	public final void run() {
		
		// in progress
		mResult = 2;

		if (!mCancel) {	
			mResult=runTaskInBackground();
		} else {
			// cancelled
			mResult = 1;
		}
		
		// With a null listener, both callbacks are skipped.
		if (mListener!=null) {
			mListener.onTaskDone(this);
		}
				
		// Post processing in background thread
		if (!mCancel) {	
			onPostProcessInBackground();
		}

		if (mListener!=null) {
			mListener.onPostTaskDone(this);
		}
	}
	
	protected void onPostProcessInBackground () {}
	
	/**
	 * If set before run() checks it, the background work is skipped; subclasses can poll
	 * isCancelled while working.
	 */
	public final void cancel () {
		mCancel = true;
		onCancel();
 	}

	public final boolean isCancelled () {
		return mCancel;
	}
	
	protected void onCancel () {
		mResult = 1;
	}
	
	/**
	 * Sets the flag, and through the default onFileNotFound sets the result to 3.
	 */
	public final void fileNotFound () {
		mFileNotFound = true;
		onFileNotFound();
	}
	
	public final boolean isFileNotFound () {
		return mFileNotFound;
	}
	
	protected boolean isInvalidBitmap (Bitmap bitmap) {
        return bitmap == null;
    }

    protected void onFileNotFound () {
        mResult = 3;
    }
	
	@Override
	public final int getResult() {
		return mResult;
	}
	
	protected int runTaskInBackground () {
		return 0;
	}

	@Override
	public T get() {
		return mTask;
	}

	@Override
	public Bundle getExtras() {
		return mExtras;
	}
	
	/**
	 * Null by default, and TaskPool cancels any TaskWorker whose ID is null before it runs.
	 */
	public String getTaskID () {
		return null;
	}

	public String getCacheKey() {
		return mCacheKey;
	}
	
	public void setCacheKey (String key) {
		mCacheKey = key;
	}	
}
