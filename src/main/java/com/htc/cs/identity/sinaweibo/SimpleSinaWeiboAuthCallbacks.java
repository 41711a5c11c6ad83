/*
 * Bridges the Sina Weibo SDK's authorization callbacks to a sign-in listener and to the hosting
 * activity. On completion the returned bundle is parsed into an access token and checked for a
 * valid session and a non-empty uid and token, and only then passed to the listener. Every
 * failure, whether an SDK exception or a failed check, goes through one path that shows an error
 * toast and finishes the activity. Cancel finishes the activity without a toast.
 */
package com.htc.cs.identity.sinaweibo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.R;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedSinaException;
import com.htc.cs.logging.Logger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SimpleSinaWeiboAuthCallbacks implements WeiboAuthListener {

    private Activity mActivity;
    private SinaWeiboSignInListener mListener;

    private Logger mLogger = Logger.getLogger(this);

    public SimpleSinaWeiboAuthCallbacks(Activity activity, SinaWeiboSignInListener callback) {
        if (activity == null) {
            throw new IllegalArgumentException("'activity' is null.");
        }
        mActivity = activity;
        // The listener may be null; then onComplete only validates and logs, and leaves the
        // activity open on success.
        mListener = callback;
    }

    @Override
    public void onCancel() {
        mLogger.verbose();
        mActivity.finish();
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        try {
            // An invalid session is turned into the same exception as the field checks, so all
            // three cases share the failure handling below.
            if (!accessToken.isSessionValid()) {
                String code = values.getString("code");
                throw new UnexpectedSinaException("Sina Weibo API returns an error code: " + code);
            }
            mLogger.debugS("accessToken: ", accessToken);
            if (mListener != null) {
                String uid = accessToken.getUid();
                String token = accessToken.getToken();
                if (TextUtils.isEmpty(uid)) {
                    throw new UnexpectedSinaException("'uid' is null or empty.");
                } else if (TextUtils.isEmpty(token)) {
                    throw new UnexpectedSinaException("'token' is null or empty.");
                }
                mListener.onSinaWeiboSignInSuccess(uid, token);
            }
        } catch (UnexpectedSinaException e) {
            mLogger.error(e);
            onAccessSocialNetworksFail();
        }
    }

    @Override
    public void onWeiboException(WeiboException weiboException) {
        mLogger.error(weiboException);
        onAccessSocialNetworksFail();
    }

    private void onAccessSocialNetworksFail() {
        ToastUtils.showText(mActivity, R.string.toast_txt_error_access_social_networks_failed);
        mActivity.finish();
    }

}
