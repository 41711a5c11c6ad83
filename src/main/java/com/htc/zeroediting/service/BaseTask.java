/*
 * Base for the units of work that ApiService runs: execute() runs on the service thread, checks
 * for cancellation, then calls the subclass's taskExecute. submitResult stores and logs the
 * result, then posts postTaskExecute to the main looper, so results are handled on the main thread
 * after the work. An exception from taskExecute becomes an ERROR result. A canceled task, or one
 * whose taskExecute never calls submitResult, never reaches postTaskExecute.
 */
package com.htc.zeroediting.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * 1. execute() should be called on worker thread <br>
 * 2. postExecute() will be called on main thread
 * 
 */
public abstract class BaseTask {

	private final String TAG = getClass().getSimpleName();
	private Params mParams;
	private TaskResult mTaskResult;;

	protected ApiService mApiService;
	private long mStartTime;
	private boolean mCanceled;

	public BaseTask(ApiService apiService) {
		mApiService = apiService;
	}

	public void setParams(Params params) {
		mParams = params;
	}

	public Params getParams() {
		return mParams;
	}

	protected abstract void taskExecute() throws IOException;

	protected final void submitResult(TaskResultCode resultCode) {
		submitResult(resultCode, null);
	}

	protected final void submitResult(TaskResultCode resultCode, Exception e) {
		submitResult(resultCode, null, e, null);
	}

	protected final void submitResult(TaskResultCode resultCode, Object obj,
			Exception e, Bundle extra) {
		// postResult
		mTaskResult = new TaskResult.Builder().setResultCode(resultCode)
				.setObject(obj).setException(e).setExtra(extra).build();

		logResult();

		// A Handler on the main looper lets submitResult be called from any thread;
		// postTaskExecute can then read the stored result through getTaskResult.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				postExecute();
			}
		});

	};

	public final void execute() {
		try {
			logStart();

			// Cancellation is checked only before the work starts, so a task canceled while
			// running must poll isCanceled itself.
			if (isCanceled()) {

				// We don't post result if task is canceled.
				Log.d(TAG, "task is canceled");
				return;
			}

			taskExecute();

		} catch (Exception e) {
			submitResult(TaskResultCode.ERROR, e);
		} finally {
			// Runs after cancellation or an error as well, and logs the seconds elapsed since
			// logStart.
			logExecute();
		}
	}

	public void cancel() {
		mCanceled = true;
	}

	protected boolean isCanceled() {
		return mCanceled;
	}

	protected abstract void postTaskExecute();

	/**
	 * @return the TaskResult result
	 */
	public TaskResult getTaskResult() {
		return mTaskResult;
	}

	final void postExecute() {
		postTaskExecute();
	}

	/**
	 * Queue a runnable on the service thread;
	 * 
	 * @param runnable
	 */
	protected final void postRunnable(final Runnable runnable){
		mApiService.submitRunnable(runnable);
	}


	private void logStart() {
		Log.d(TAG, "############### ApiServiceTask Start ###############");
		mStartTime = System.currentTimeMillis();
	}

	private void logExecute() {
		long elp = System.currentTimeMillis() - mStartTime;
		Log.d(TAG, "##### taskExecute() cost: " + elp / 1000.0 + " sec #####");
	}

	private void logResult() {
		Log.d(TAG, "#################### Task Result ####################");
		Log.d(TAG, "" + mTaskResult);
		if (mTaskResult.ex != null)
			Log.d(TAG, "ex: " + mTaskResult.ex.getMessage(), mTaskResult.ex);
	}

	public abstract class Params {
		protected Params() {
		}
	}
}
