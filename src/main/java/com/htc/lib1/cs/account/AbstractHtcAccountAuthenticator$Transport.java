/*
 * Binder-side stub that receives remote authenticator calls and forwards each one to its owning
 * AbstractHtcAccountAuthenticator. Each call first checks the caller's permission, then wraps the
 * raw callback in an HtcAccountAuthenticatorResponse and invokes the matching authenticator
 * method. A non-null returned Bundle is sent back at once through onResult. A null return leaves
 * the reply to the authenticator, which answers later through the wrapped response. Exceptions
 * thrown by the authenticator become error callbacks through handleException.
 */
package com.htc.lib1.cs.account;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Arrays;

class AbstractHtcAccountAuthenticator$Transport extends IHtcAccountAuthenticator$Stub {
	/**
	 * Owner whose logger, permission check, operations and error mapping every forwarded call
	 * uses.
	 */
	final AbstractHtcAccountAuthenticator authenticator;

	AbstractHtcAccountAuthenticator$Transport(AbstractHtcAccountAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public void addAccount(IHtcAccountAuthenticatorResponse iresponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws RemoteException {
		// A null features array is logged as "[]" instead of being passed to Arrays.toString.
		this.authenticator.mLogger.verboseS(new Object[]{
				"accountType=", accountType, ", authTokenType=", authTokenType, ", features=", requiredFeatures == null ? "[]" : Arrays.toString(requiredFeatures), ", options=", options});
		// This sits outside the try, so a SecurityException reaches the binder caller directly and
		// is not turned into an onError reply.
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.addAccount(new HtcAccountAuthenticatorResponse(iresponse), accountType, authTokenType, requiredFeatures, options);
			// Null means the authenticator will reply later through the wrapped response, so
			// nothing is sent here.
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			// The method name and account type become the log context and part of the error
			// message.
			this.authenticator.handleException(iresponse, "addAccount", accountType, e);
		}

	}

	public void confirmCredentials(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account, Bundle options) throws RemoteException {
		this.authenticator.mLogger.verboseS(new Object[]{"htcAccount=", account, ", options=", options});
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.confirmCredentials(new HtcAccountAuthenticatorResponse(iresponse), account, options);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "confirmCredentials", account.toString(), e);
		}

	}

	public void getAuthTokenLabel(IHtcAccountAuthenticatorResponse iresponse, String authTokenType) throws RemoteException {
		this.authenticator.mLogger.verboseS(new Object[]{"authTokenType=", authTokenType});
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = new Bundle();
			// The label comes back as a plain String, so this method always builds the reply
			// Bundle itself under "authTokenLabelKey" and replies synchronously.
			result.putString("authTokenLabelKey", this.authenticator.getAuthTokenLabel(authTokenType));
			iresponse.onResult(result);
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "getAuthTokenLabel", authTokenType, e);
		}

	}

	public void getAuthToken(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account, String authTokenType, Bundle loginOptions) throws RemoteException {
		this.authenticator.mLogger.verboseS(new Object[]{"htcAccount=", account, ", authTokenType=", authTokenType, ", loginOptions=", loginOptions});
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.getAuthToken(new HtcAccountAuthenticatorResponse(iresponse), account, authTokenType, loginOptions);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			// The context joins account and token type with a comma. An account printing as "a"
			// with type "t" gives "a,t".
			this.authenticator.handleException(iresponse, "getAuthToken", account.toString() + "," + authTokenType, e);
		}

	}

	public void updateCredentials(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account, String authTokenType, Bundle loginOptions) throws RemoteException {
		this.authenticator.mLogger.verboseS(new Object[]{"htcAccount=", account, ", authTokenType=", authTokenType, ", loginOptions=", loginOptions});
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.updateCredentials(new HtcAccountAuthenticatorResponse(iresponse), account, authTokenType, loginOptions);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "updateCredentials", account.toString() + "," + authTokenType, e);
		}

	}

	/**
	 * This method and the ones below skip the verbose argument logging that the earlier methods
	 * do.
	 */
	public void editProperties(IHtcAccountAuthenticatorResponse iresponse, String accountType) throws RemoteException {
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.editProperties(new HtcAccountAuthenticatorResponse(iresponse), accountType);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "editProperties", accountType, e);
		}

	}

	public void hasFeatures(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account, String[] features) throws RemoteException {
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.hasFeatures(new HtcAccountAuthenticatorResponse(iresponse), account, features);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "hasFeatures", account.toString(), e);
		}

	}

	public void getAccountRemovalAllowed(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account) throws RemoteException {
		this.authenticator.checkBinderPermission();

		try {
			Bundle result = this.authenticator.getAccountRemovalAllowed(new HtcAccountAuthenticatorResponse(iresponse), account);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "getAccountRemovalAllowed", account.toString(), e);
		}

	}

	public void getAccountCredentialsForCloning(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account) throws RemoteException {
		this.authenticator.checkBinderPermission();

		try {
			// The base implementation returns null and replies on its own thread, so the null
			// check leaves the reply to that thread.
			Bundle result = this.authenticator.getAccountCredentialsForCloning(new HtcAccountAuthenticatorResponse(iresponse), account);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "getAccountCredentialsForCloning", account.toString(), e);
		}

	}

	public void addAccountFromCredentials(IHtcAccountAuthenticatorResponse iresponse, HtcAccount account, Bundle options) throws RemoteException {
		this.authenticator.checkBinderPermission();

		try {
			// As with cloning, the default returns null after starting a thread that replies with
			// booleanResult false.
			Bundle result = this.authenticator.addAccountFromCredentials(new HtcAccountAuthenticatorResponse(iresponse), account, options);
			if(result != null) {
				iresponse.onResult(result);
			}
		} catch (Exception e) {
			this.authenticator.handleException(iresponse, "addAccountFromCredentials", account.toString(), e);
		}

	}
}
