/*
 * Collects a ZeroRequestAysncTask's arguments, with defaults of method 1, three token renewals and
 * no auto-finish, and passes them to its constructor in build(); each setter returns the builder
 * so calls can chain.
 */
package com.htc.zero.task;

import android.app.Activity;
import android.content.Context;

public class ZeroRequestAysncTask$Builder {

	private Activity mActivity = null;
	private ResponseHandler mHandler = null;
	private String mApi = null;
	private String mRequestBody = null;
	private boolean mDoFinish = false;
	private int mRetry = 3;
	private int mMethod = 1;
	private Context mContext;

	public ZeroRequestAysncTask$Builder(Context context, String api, String requestBody, ResponseHandler handler) {
		mApi = api;
		mHandler = handler;
		mRequestBody = requestBody;
		mContext = context;
		// Only an Activity context fills mActivity; otherwise it stays null and the task works
		// from the plain context alone.
		if (mContext instanceof Activity) {
			mActivity = (Activity) mContext;
		}
	}

	public ZeroRequestAysncTask build() {
		return new ZeroRequestAysncTask(mActivity, mContext, mApi, mMethod, mRequestBody, mHandler, mDoFinish, mRetry);
	}

	public ZeroRequestAysncTask$Builder setMethod(int method) {
		mMethod = method;
		return this;
	}

	public ZeroRequestAysncTask$Builder setAutoFinishActivityIfFail(boolean needFinish) {
		mDoFinish = needFinish;
		return this;
	}

}
