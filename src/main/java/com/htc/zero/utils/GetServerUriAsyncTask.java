/*
 * Requests the server base URI with a GET and stores it in ZeroSettings, falling back to
 * AppValues.mServerUri when the request or its parsing fails.
 */
package com.htc.zero.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.task.ZeroRequestTask;
import com.htc.zero.utils.settings.ZeroSettings;

import org.json.JSONObject;

class GetServerUriAsyncTask extends AsyncTask<Void, Void, Void> {

	final AppUpdateReceiver receiver;

	GetServerUriAsyncTask(AppUpdateReceiver appUpdateReceiver) {
		receiver = appUpdateReceiver;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		ZeroSettings settings = ZeroSettings.getInstance(receiver.mContext);

		String URI_GET_BASE_URI = AppValues.SERVER_URI_FOR_GET_BASE_URI + "Memory/Base/"
				+ AppValues.VERSION_CODE_FOR_GET_BASE_URI + "/";
		ZeroRequestTask getBaseUri = new ZeroRequestTask.Builder(receiver.mContext, URI_GET_BASE_URI, null).setMethod(1)
				.build();
		String baseUri = AppValues.mServerUri;
		// Any failure, including a missing "base" field or a body that is not JSON, leaves the
		// default in place; the value is stored in either case.
		try {
			JSONObject responseBase = new JSONObject(getBaseUri.getResponse().getResponse());
			baseUri = responseBase.getString("base");
			Log.d(AppUpdateReceiver.TAG, "Get base uri success.");
		} catch (Exception e) {
			Log.d(AppUpdateReceiver.TAG, "Get base uri failed, fall back to default.");
		}
		Log.d(AppUpdateReceiver.TAG, "Base uri = " + baseUri);
		settings.setServerUri(baseUri);
		return null;
	}

}
