/*
 * Handles the outcome of the QQ SDK login UI. On completion it requires non-empty openid and
 * access_token values and passes both to the QQSignInListener. A missing or empty value, a parse
 * error or an SDK UI error shows the failure toast and finishes the activity. Cancellation
 * finishes the activity without a toast.
 */
package com.htc.cs.identity.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.htc.cs.R;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedQQException;
import com.htc.cs.logging.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleQQAuthCallbacks implements IUiListener {
	
	private Logger mLogger;
	
	private Activity mActivity;
	
	private QQSignInListener mListener;
	
	public SimpleQQAuthCallbacks(Activity activity, QQSignInListener listener) {
		super();
		mLogger = Logger.getLogger(this);
		if(null == activity) throw new IllegalArgumentException("'activity' is null.");
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public void onComplete(JSONObject values) {
		mLogger.debugS(values);
		try {
			if(null != mListener) {
				// Both keys are read before either is checked, so a missing access_token raises
				// JSONException even when openid is valid. Both cases lead to the same failure
				// handling.
				String openId = values.getString("openid");
				String accessToken = values.getString("access_token");
				if(TextUtils.isEmpty(openId)) {
					throw new UnexpectedQQException("'openid' is null or empty.");
				}
				
				if(TextUtils.isEmpty(accessToken)) {
					throw new UnexpectedQQException("'access_token' is null or empty.");
				}
				
				mListener.onQQSignInSuccess(openId, accessToken);
			}
		} catch (JSONException e) {
			mLogger.error(e);
			onAccessSocialNetworksFail();
		} catch (UnexpectedQQException e) {
			mLogger.error(e);
			onAccessSocialNetworksFail();
		}
	}

	@Override
	public void onError(UiError e) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onCancel() {
		mLogger.verbose();
		mActivity.finish();
	}
	
	private void onAccessSocialNetworksFail() {
		ToastUtils.showText(mActivity, R.string.toast_txt_error_access_social_networks_failed);
		mActivity.finish();
	}
}
