/*
 * Registers the device with JPush and then with the push backend, and later updates or deletes
 * that backend client using an account auth token. register and update both start with
 * registerJPush, which waits up to a minute for the JPush id and reuses or creates a random alias
 * kept in the "jpushReg" preferences. That alias is sent to the backend with device profile data
 * and the manifest app key. If the backend rejects the token, the caller invalidates it, fetches a
 * new one and retries once. unregister deletes the backend client, unregisters JPush, disables the
 * JPush receiver component and clears the stored alias.
 */
package com.htc.cs.pns.registrator;

import android.accounts.AccountsException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.VersionHelper;
import com.htc.cs.comm.account.AuthenticationFailedException;
import com.htc.cs.comm.account.HtcAccountHelper;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.comm.app.ApplicationInfoHelper;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.ClientResource;
import com.htc.cs.pns.PushProvider;
import com.htc.cs.pns.RegistrationCredentials;
import com.htc.cs.pns.RegistrationInfoHelper;
import com.htc.cs.pns.dm2.PnsConfigModel;
import com.htc.cs.pns.exception.ReRegistrationNeeddedException;
import com.htc.cs.pns.exception.RegistrationFailedException;
import com.htc.cs.pns.exception.RestServiceException.InvalidAuthKeyException;
import com.htc.cs.pns.exception.RestServiceException.TargetNotFoundException;
import com.htc.cs.pns.exception.UnregistrationFailedException;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class JPushRegistrator implements PushRegistrator {

	private Logger mLogger = Logger.getLogger(this);
	
	private Context mContext;

	/**
	 * Holds only the "alias" entry, which unregister clears so the next registration creates a new
	 * alias.
	 */
	private SharedPreferences mPrefs;
	
	public JPushRegistrator(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		mContext = context;
		
		mPrefs = mContext.getSharedPreferences("jpushReg", Context.MODE_PRIVATE);
	}

	@Override
	public RegistrationCredentials register() throws RegistrationFailedException {
		mLogger.verbose();

		try {
			// The JPush receiver component is enabled before JPush starts so that it can take
			// broadcasts; unregister disables it again.
			AppComponentSettingUtils.enable(mContext, Class.forName("cn.jpush.android.service.PushReceiver"));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(
				"Component 'cn.jpush.android.service.PushReceiver' not found.");
		}

		// JPush registration must succeed first, because the alias it returns is part of the
		// backend request.
		String alias = registerJPush();
		
		HtcAccountHelper account = null;
		String at = null;
		try {
			account = new HtcAccountHelper(mContext);
			
			at = account.getAuthToken("default");
			try {
				// Only a rejected token is retried: the old token is invalidated so that the next
				// getAuthToken returns a fresh one, and a second rejection becomes
				// RegistrationFailedException. tryRegisterPNS has already wrapped any other
				// backend failure.
				return tryRegisterPNS(alias, at);
			} catch (InvalidAuthKeyException e) {
				// 1st try fail, retry again
				account.invalidateAuthToken(at);
				at = account.getAuthToken("default");
				try {
					return tryRegisterPNS(alias, at);
				} catch (InvalidAuthKeyException ex) {
					throw new RegistrationFailedException(ex.getMessage(), ex);
				}
			}
		} catch (com.htc.cs.comm.account.AuthenticationFailedException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (AccountsException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		}
	}

	@Override
	public void update() throws RegistrationFailedException {
		mLogger.verbose();
		
		String alias = registerJPush();
		
		HtcAccountHelper account = null;
		String at = null;
		try {
			account = new HtcAccountHelper(mContext);
			
			at = account.getAuthToken("default");
		} catch (com.htc.cs.comm.account.AuthenticationFailedException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (AccountsException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		}

		// The stored registration id and key identify the existing backend client to be updated.
		String regId = RegistrationInfoHelper.get(mContext).getRegId();
		String regSecret = RegistrationInfoHelper.get(mContext).getRegKey();
		try {
			tryUpdatePNS(regId, regSecret, alias, at);
		} catch (InvalidAuthKeyException e) {
			// 1st try fail, retry again
			account.invalidateAuthToken(at);
			
			// Fetched again after the rejected token was invalidated; failures here are wrapped
			// the same way as the first fetch.
			try {
				at = account.getAuthToken("default");
			} catch (com.htc.cs.comm.account.AuthenticationFailedException ex) {
				throw new RegistrationFailedException(ex.getMessage(), ex);
			} catch (AccountsException ex) {
				throw new RegistrationFailedException(ex.getMessage(), ex);
			} catch (IOException ex) {
				throw new RegistrationFailedException(ex.getMessage(), ex);
			}
			
			try {
				tryUpdatePNS(regId, regSecret, alias, at);
			} catch (InvalidAuthKeyException ex) {
				throw new RegistrationFailedException(ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void unregister() throws UnregistrationFailedException {
		mLogger.verbose();
		
		RegistrationInfoHelper regInfo = RegistrationInfoHelper.get(mContext);
		RegistrationCredentials regCredentails = regInfo.getRegCredentails();
		
		try {
			// The delete request is built with a null access token and uses only the stored client
			// id and key.
			new ClientResource(
				mContext,
				PnsConfigModel.get(mContext).getConfig().getBaseUri(getProvider()),
				null).deleteClient(regCredentails.getId(), regCredentails.getKey());
		} catch (IOException e) {
			throw new UnregistrationFailedException(e.getMessage(), e);
		} catch (HttpException e) {
			throw new UnregistrationFailedException(e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new UnregistrationFailedException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new UnregistrationFailedException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new UnregistrationFailedException(e.getMessage(), e);
		}
		
		// Runs only after the backend delete succeeds. If the delete throws, JPush registration,
		// the receiver component and the stored alias all stay as they are.
		JPushInterface.unRegister(mContext);
		
		try {
			AppComponentSettingUtils.disable(mContext, Class.forName("cn.jpush.android.service.PushReceiver"));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(
				"Component 'cn.jpush.android.service.PushReceiver' not found.");
		}
		
		// Clear local data
		mPrefs.edit().clear().apply();
	}

	@Override
	public PushProvider getProvider() {
		return PushProvider.JPUSH;
	}
	
	@SuppressLint("TrulyRandom")
	private String registerJPush() throws RegistrationFailedException {

		// JPush debug logging follows the device debug flag.
		JPushInterface.setDebugMode(HtcWrapHtcDebugFlag.Htc_DEBUG_flag);

		// The receiver is registered before init so that a registration broadcast sent during init
		// is not missed. It is unregistered after the wait whether or not an id arrived.
		JPushRegistrationReceiver receiver = new JPushRegistrationReceiver(mContext);
		JPushInterface.init(mContext.getApplicationContext());
		// 60 * 1000 = 60000 ms, so this blocks the calling thread for up to one minute.
		String registrationId = receiver.getResult(60 * 1000);
		mLogger.debugS("JPush registration id: ", registrationId);
		receiver.unregisterReceiver();
		
		// A null or empty id means the wait timed out or was interrupted before any broadcast
		// came.
		if (TextUtils.isEmpty(registrationId)) {
			throw new RegistrationFailedException("Registration to JPush was failed.");
		}

		// An alias that is already stored is reused, so re-registration and update send the same
		// alias.
		String alias = mPrefs.getString("alias", null);
		if (TextUtils.isEmpty(alias)) {
			try {
				SecureRandom random = new SecureRandom();
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				// The key bytes serve only as random alias material. Because Base64 turns each 3
				// bytes into 4 characters with no padding, 30 bytes become a 40-character URL-safe
				// string.
				generator.init(240, random); // 30 bytes 240 bits
				SecretKey secretKey = generator.generateKey();
				alias = Base64.encodeToString(secretKey.getEncoded(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
				mLogger.debugS("alias = ", alias);
				mPrefs.edit().putString("alias", alias).apply();
			} catch (NoSuchAlgorithmException e) {
				// A missing AES provider is raised as an unchecked error rather than a
				// registration failure.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		// Binds the alias to this device in JPush, so pushes can be addressed by alias.
		JPushInterface.setAliasAndTags(mContext, alias, null);
		
		return alias;
	}

	/**
	 * Builds a backend client from the configured base URI for JPUSH and sends the device uuid,
	 * profile, app version, app key and alias. It wraps the response as credentials.
	 * InvalidAuthKeyException passes through unwrapped so that callers can retry with a new token;
	 * every other listed failure becomes RegistrationFailedException.
	 */
	private RegistrationCredentials tryRegisterPNS(String alias, String accessToken)
		throws InvalidAuthKeyException, RegistrationFailedException {

		try {
			ClientResource client = new ClientResource(
				mContext,
				PnsConfigModel.get(mContext).getConfig().getBaseUri(getProvider()),
				accessToken);
			RegistrationInfoHelper regInfo = RegistrationInfoHelper.get(mContext);
			DeviceProfileHelper profileHelper = DeviceProfileHelper.get(mContext);
			return new RegistrationCredentials(client.addJPushClient(
				regInfo.getUuid(),
				profileHelper.getModelId(),
				profileHelper.getCustomerId(),
				profileHelper.getSenseVersion(),
				profileHelper.getRomVersion(),
				VersionHelper.get(mContext).getVersionName(),
				getAppKey(),
				alias));
		} catch (InvalidAuthKeyException e) {
			throw e;
		} catch (IOException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (HttpException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		}
	}
	
	/**
	 * Updates the existing client identified by clientId and clientKey. Unlike registration, it
	 * sends only the version fields, app key and alias, not the model or customer ids.
	 */
	private void tryUpdatePNS(String clientId, String clientKey, String alias, String accessToken)
		throws InvalidAuthKeyException, RegistrationFailedException {
		try {
			ClientResource client = new ClientResource(
				mContext,
				PnsConfigModel.get(mContext).getConfig().getBaseUri(getProvider()),
				accessToken);
			DeviceProfileHelper profileHelper = DeviceProfileHelper.get(mContext);
			client.updateJPushClient(
				clientId,
				clientKey,
				profileHelper.getSenseVersion(),
				profileHelper.getRomVersion(),
				VersionHelper.get(mContext).getVersionName(),
				getAppKey(),
				alias);
		} catch (InvalidAuthKeyException e) {
			throw e;
		} catch (TargetNotFoundException e) {
			// A missing client on the backend is reported as ReRegistrationNeeddedException so
			// that callers can tell it apart from a transient failure.
			throw new ReRegistrationNeeddedException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (HttpException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new RegistrationFailedException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads "JPUSH_APPKEY" from the application meta-data and requires exactly 24 characters. A
	 * null bundle, a missing key or, for example, a 23-character value throws
	 * IllegalStateException, which fails both register and update before any backend call.
	 */
	private String getAppKey() {
		Bundle metaData = ApplicationInfoHelper.get(mContext).getApplicationMetaData();
		String appKey = (metaData != null) ? metaData.getString("JPUSH_APPKEY") : null;
		if ((appKey == null) || (appKey.length() != 24))
			throw new IllegalStateException("Invalid JPush app key. Have you declared meta-data " +
				"'JPUSH_APPKEY' in AndroidManifest.xml?");
		return appKey;
	}
	
}
