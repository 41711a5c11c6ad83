/*
 * Runs one authenticated REST call off the main thread and routes the outcome to a ResponseHandler
 * on the main thread. doInBackground fetches an account token through AccountHelper, builds app
 * and device headers, and sends a GET or POST through RestClient. A 400 whose JSON body has code
 * 200 forces a token renewal and a repeated call, up to mRetry times. Every path records a status
 * in mResponseCode, which onPostExecute maps to onSuccess, onError or onServerMessage. Instances
 * come from the nested Builder, which fills in defaults.
 */
package com.htc.zero.task;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.exceptions.AuthException;
import com.htc.zero.exceptions.GatewayException;
import com.htc.zero.exceptions.GeneralRestException;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.LogUtil;
import com.htc.zero.utils.RestClient;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeroRequestAysncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "[" + AppValues.TAG + "][" + ZeroRequestAysncTask.class.getSimpleName() + "]";

	private Activity mActivity = null;
	private ResponseHandler mHandler = null;
	/**
	 * HTTP status of the last call, or a code set here on failure: 0 when the account step is
	 * cancelled, 600 on an auth failure, -1 on any other exception.
	 */
	private int mResponseCode;
	private String mApi;
	private String mAuthToken;
	private String mRequestBody;
	/**
	 * 1 sends a GET and 0 a POST; for any other value callService sends nothing and returns an
	 * empty string.
	 */
	private int mMethod;
	/**
	 * Upper bound on token renewals after a 400 whose body reports code 200.
	 */
	private int mRetry;
	private RestClient mRestClient;
	/**
	 * When true, a failure fetching the token is logged and the call goes ahead with the previous
	 * token; the constructor sets it false.
	 */
	private boolean mIgnoreAuthenToken;
	private boolean mDoFinish;
	private Context mContext;

	protected ZeroRequestAysncTask(Activity activity, Context context, String api, int method, String requestBody,
			ResponseHandler handler, boolean doFinish, int retry) {

		mRestClient = new RestClient();
		mIgnoreAuthenToken = false;
		mAuthToken = null;
		mResponseCode = 200;

		mActivity = activity;
		mApi = api;
		mMethod = method;
		mRequestBody = requestBody;
		mHandler = handler;
		mDoFinish = doFinish;
		mRetry = retry;
		mContext = context;
	}

	/**
	 * Defaults are GET (method 1), 3 token renewals, and no auto-finish. (The nested form the
	 * callers spell; ZeroRequestAysncTask$Builder.java is the same class as a top-level file.)
	 */
	public static class Builder {

		private Activity mActivity = null;
		private ResponseHandler mHandler = null;
		private String mApi = null;
		private String mRequestBody = null;
		private boolean mDoFinish = false;
		private int mRetry = 3;
		private int mMethod = 1;
		private Context mContext;

		public Builder(Context context, String api, String requestBody, ResponseHandler handler) {
			mApi = api;
			mHandler = handler;
			mRequestBody = requestBody;
			mContext = context;
			if (mContext instanceof Activity) {
				mActivity = (Activity) mContext;
			}
		}

		public ZeroRequestAysncTask build() {
			return new ZeroRequestAysncTask(mActivity, mContext, mApi, mMethod, mRequestBody, mHandler, mDoFinish, mRetry);
		}

		public Builder setMethod(int method) {
			mMethod = method;
			return this;
		}

		public Builder setAutoFinishActivityIfFail(boolean needFinish) {
			mDoFinish = needFinish;
			return this;
		}
	}

	@Override
	public ZeroRequestAysncTask clone() {
		// Builds a fresh task for the same request, since an AsyncTask instance can be executed
		// only once.
		return new Builder(mContext, mApi, mRequestBody, mHandler).setMethod(mMethod)
				.setAutoFinishActivityIfFail(mDoFinish).build();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String result = null;
		try {
			result = callServiceWithTokenRenew(false, 0);
		} catch (OperationCanceledException e) {
			mResponseCode = 0;
			LogUtil.logError(TAG, e);
		} catch (AuthException e) {
			mResponseCode = 600;
			LogUtil.logError(TAG, e);
			if (mDoFinish && mActivity != null) {
				mActivity.finish();
			}
		} catch (Exception e) {
			mResponseCode = -1;
			LogUtil.logError(TAG, e);
		}
		// result stays null for each caught failure; onPostExecute still reports it through the
		// code set above.
		return result;
	}// end of doInBackground

	private String callService() throws GeneralRestException, GatewayException {

		// Reset before each attempt, so a renewed call that succeeds reports 200 rather than the
		// earlier 400.
		mResponseCode = 200;
		String result = "";
		// defined header
		String packageStr = mContext.getPackageName();
		int versionCode = ZeroSettings.getInstance(mContext).getVersionCode();
		String versionName = ZeroSettings.getInstance(mContext).getVersionName();
		// if app upgrade, update value defined header
		PackageInfo myPackageInfo = null;
		try {
			myPackageInfo = mContext.getPackageManager().getPackageInfo(packageStr, PackageManager.GET_META_DATA);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Couldn't find my package info: packageName=" + packageStr);
		}
		// The installed package's version takes precedence over the stored one, and it is written
		// back on every call so the stored copy follows app upgrades.
		if (versionCode != myPackageInfo.versionCode || versionName != myPackageInfo.versionName) {

			versionCode = myPackageInfo.versionCode;
			versionName = myPackageInfo.versionName;
		}
		if (TextUtils.isEmpty(versionName)) {
			versionName = "<unknown>";
		}
		ZeroSettings.getInstance(mContext).setVersionCode(versionCode);
		ZeroSettings.getInstance(mContext).setVersionName(versionName);

		// Package name, versionName and versionCode joined with semicolons, e.g. "pkg;1.2;12".
		String appVersion = String.format("%s;%s;%s", new Object[] { packageStr, versionName, Integer.valueOf(versionCode) });
		String deviceSN = Build.SERIAL;
		String deviceID = "ANDID:" + Settings.Secure.getString(mContext.getContentResolver(), "android_id");
		String userAgent = String.format("Zoe/%s (%s; %s; Android %s)", new Object[] { versionName, Build.MANUFACTURER,
				Build.MODEL, Build.VERSION.RELEASE });

		Hashtable<String, String> headerHashtable = new Hashtable<String, String>();
		headerHashtable.put("X-HTC-App-Version", appVersion);
		headerHashtable.put("X-HTC-Device-SN", deviceSN);
		headerHashtable.put("X-HTC-PD-ID", deviceID);
		headerHashtable.put("User-Agent", userAgent);
		mRestClient.setHeaders(headerHashtable);
		if (1 == mMethod) {
			// For GET the token is its own argument to RestClient; for POST it travels in the data
			// table under AuthKey, alongside copies of the headers.
			result = mRestClient.getWithRetry(mApi, mAuthToken, 2);
		} else if (0 == mMethod) {
			Hashtable<String, String> dataHashtable = new Hashtable<String, String>();
			dataHashtable.put("AuthKey", mAuthToken);
			dataHashtable.put("X-HTC-App-Version", appVersion);
			dataHashtable.put("X-HTC-Device-SN", deviceSN);
			dataHashtable.put("X-HTC-PD-ID", deviceID);
			dataHashtable.put("User-Agent", userAgent);
			result = mRestClient.postWithRetry(mApi, mRequestBody, dataHashtable, 2);
		}
		return result;
	}// end of callService()

	private String callServiceWithTokenRenew(boolean isTokenRenew, int retryCount) throws OperationCanceledException,
			AuthException {
		String result = "";

		try {
			Log.d(TAG, "API::" + mApi);
			LogUtil.logDebug(TAG, "Body::" + mRequestBody);
			try {
				mAuthToken = getAuthToken(isTokenRenew, mAuthToken);
			} catch (Exception e) {
				if (mIgnoreAuthenToken) {
					Log.d(TAG, "mIgnoreAuthenToken", e);
				} else {
					throw e;
				}
			}
			Log.d(TAG, "Token::" + (TextUtils.isEmpty(mAuthToken) ? "empty" : "present"));
			result = callService();

		} catch (GeneralRestException e) {
			mResponseCode = e.getResponseCode();
			// A 400 whose error body parses as JSON with code 200 is treated as a stale token, and
			// the request is repeated with renewal forced. With mRetry 3 a request can run four
			// times, at retryCount 0, 1, 2 and 3; at 3 the check fails and the 400 body is
			// returned as the result.
			if (mResponseCode == 400) {
				String err = e.getErrorMessage();
				try {
					JSONObject json = new JSONObject(err);
					int responseCode = json.optInt("code");
					if (responseCode == 200 && retryCount < mRetry) {
						Log.d(TAG, "[Token renew]");
						return callServiceWithTokenRenew(true, retryCount + 1);
					}
				} catch (JSONException exception) {
					Log.e(TAG, "[ParsingResponseError]::" + exception, exception);
				}
			}
			// The error body becomes the result so the handler can inspect it.
			result = e.getErrorMessage();
		} catch (GatewayException e) {
			mResponseCode = e.getResponseCode();
			result = e.getErrorMessage();
		}
		return result;
	} // end of callServiceWithTokenRenew()

	/**
	 * Passes the Activity to the account service when there is one, else uses the context-only
	 * variant. A null or empty token becomes AuthException, which doInBackground turns into code
	 * 600.
	 */
	private String getAuthToken(boolean isTokenRevoke, String oldToken) throws OperationCanceledException, AuthException {
		AccountHelper accountHelper = new AccountHelper(mContext);
		String authToken = null;
		if (mActivity != null) {
			authToken = accountHelper.getHtcAuthToken(mActivity, isTokenRevoke, oldToken);
		} else {
			authToken = accountHelper.getHtcAuthToken(isTokenRevoke, oldToken);
		}
		if (TextUtils.isEmpty(authToken)) {
			throw new AuthException("Authtoken Error");
		}
		return authToken;
	}// end of getAuthToken()

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			// Integer division picks the hundreds digit: 502 gives 5 and goes to
			// onServerMessage(4); 600 gives 6 and -1 gives 0, and both reach the switch's default.
			int errorLevel = (int) Math.floor(mResponseCode / 100);
			if (errorLevel == 5) {
				Log.e(TAG, "Server error");
				mHandler.onServerMessage(4, result);
			} else {
				Log.d(TAG, "api = " + mApi);
				Log.d(TAG, "code = " + mResponseCode);
				Log.d(TAG, "result = " + result);
				switch (mResponseCode) {

				case 200:
					mHandler.onSuccess(result);
					break;
				case 503:
					Log.e(TAG, "Server error");
					mHandler.onServerMessage(4, result);
					break;
				// The body's "Code" field picks the message: 301 gives onServerMessage(5), 201
				// gives onServerMessage(6), and anything else, including a body that is not JSON,
				// gives onError(3).
				case 400:
					// parsing the code of message to decide how to handle the error
					try {
						JSONObject object = new JSONObject(result);
						if (object.optInt("Code") == 301) {
							Log.d(TAG, "client upgrade required");
							mHandler.onServerMessage(5, result);
						} else if (object.optInt("Code") == 201) {
							Log.e(TAG, "Account banned");
							mHandler.onServerMessage(6, result);
						} else {
							mHandler.onError(3, result);
						}

					} catch (JSONException exception) {
						Log.e(TAG, "[ParsingResponseError]::" + exception, exception);
						mHandler.onError(3, result);
					}
					break;
				case 441:
					Log.e(TAG, "account changed! all action in failed status.");
					mHandler.onError(1, result);
					break;
				// 440 is reported as success, with the body passed through.
				case 440:
					Log.e(TAG, "share id doesn't exist!");
					mHandler.onSuccess(result);
					break;
				case 0:
					mHandler.onError(2, result);
					break;
				default:
					mHandler.onError(mResponseCode, result);
					break;
				}
			}
		}
	}
}
