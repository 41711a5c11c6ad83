/*
 * Handles the QQ SDK's answer to a user-info request. It pulls out the nickname and forwards it to
 * a QQNickNameListener. The SDK-reported failures handled here (network, timeout, HTTP status,
 * URL, JSON, unknown), plus a missing or empty nickname, all log the error, show one shared toast
 * and finish the hosting activity. When the listener is null, a successful response is only logged
 * and the activity stays open.
 */
package com.htc.cs.identity.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.htc.cs.R;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedQQException;
import com.htc.cs.logging.Logger;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQQNickNameCallbacks implements IRequestListener {
	
	private Logger mLogger;
	
	private Activity mActivity;
	
	/**
	 * May be null; onComplete then skips extracting the nickname.
	 */
	private QQNickNameListener mListener;
	
	public GetQQNickNameCallbacks(Activity activity, QQNickNameListener listener) {
		super();
		mLogger = Logger.getLogger(this);
		if(null == activity) throw new IllegalArgumentException("'activity' is null.");
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public void onComplete(JSONObject obj, Object state) {
		mLogger.debugS(obj);
		try {
			if(null != mListener) {
				// getString throws JSONException when the key is absent, so a missing nickname
				// takes the same failure path as an empty one.
				String nickName = obj.getString("nickname");
				if(!TextUtils.isEmpty(nickName)) {
					mListener.onGetQQNickNameSuccess(nickName);
				} else {
					// Thrown and caught within this method, so an empty nickname reaches the same
					// toast-and-finish handling as a parse error.
					throw new UnexpectedQQException("'nickname' is null or empty.");
				}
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
	public void onIOException(IOException e, Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();	
	}

	@Override
	public void onJSONException(JSONException e, Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onConnectTimeoutException(ConnectTimeoutException e,
			Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onHttpStatusException(HttpStatusException e, Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onUnknowException(Exception e, Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}

	@Override
	public void onNetworkUnavailableException(NetworkUnavailableException e,
			Object state) {
		mLogger.error(e);
		onAccessSocialNetworksFail();
	}
	
	/**
	 * Shows the toast before finish(), while the activity is still usable as the context. The user
	 * is then returned from the flow.
	 */
	private void onAccessSocialNetworksFail() {
		ToastUtils.showText(mActivity, R.string.toast_txt_error_access_social_networks_failed);
		mActivity.finish();
	}
}
