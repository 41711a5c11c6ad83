/*
 * Base for an account authenticator served over Binder. It mirrors the platform authenticator
 * contract but uses HtcAccount and HtcAccountAuthenticatorResponse types. Subclasses implement the
 * abstract operations. The Transport stub held here receives remote calls, checks the caller with
 * checkBinderPermission, calls the subclass, and routes failures through handleException, which
 * maps exception types to AccountManager error codes. An operation either returns its result
 * Bundle directly or returns null and replies later through the response object.
 */
package com.htc.lib1.cs.account;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.lib1.cs.logging.CommLoggerFactory;
import com.htc.lib1.cs.logging.HtcLogger;

public abstract class AbstractHtcAccountAuthenticator {
	
	/**
	 * Package-private so the Transport stub can log with it.
	 */
	HtcLogger mLogger = new CommLoggerFactory(AbstractHtcAccountAuthenticator.class).create();
	private final Context mContext;
    /**
     * The stub keeps a reference back to this instance, and all remote calls enter through it.
     */
    private AbstractHtcAccountAuthenticator$Transport mTransport = new AbstractHtcAccountAuthenticator$Transport(this);
    
    public AbstractHtcAccountAuthenticator(Context context) {
        mContext = context;
    }

    /**
     * Maps a failure to an error code. Network errors, unsupported operations and bad arguments
     * are logged verbosely. Anything else, such as a NullPointerException, is logged as a warning
     * and reported as a remote exception with the message "<method> failed".
     */
    final void handleException(IHtcAccountAuthenticatorResponse response, String methodName, String methodParams, Exception e) 
    		throws RemoteException {
        if (e instanceof NetworkErrorException) {
        	mLogger.verboseS(methodName, "(", methodParams, "): ", e);
            response.onError(AccountManager.ERROR_CODE_NETWORK_ERROR, e.getMessage());
        } else if (e instanceof UnsupportedOperationException) {
        	mLogger.verboseS(methodName, "(", methodParams, "): ", e);
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    methodName + " not supported");
        } else if (e instanceof IllegalArgumentException) {
        	mLogger.verboseS(methodName, "(", methodParams, "): ", e);
            response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                    methodName + " not supported");
        } else {
        	mLogger.warning(methodName, "(", methodParams, "): ", e);
            response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION,
                    methodName + " failed");
        }
    }

    abstract public Bundle addAccount(HtcAccountAuthenticatorResponse response, String accountType, String authTokenType, 
    		String[] requiredFeatures, Bundle options);
    
    abstract public Bundle confirmCredentials(HtcAccountAuthenticatorResponse response, HtcAccount account, Bundle options);
    
    abstract public String getAuthTokenLabel(String authTokenType);
    
    abstract public Bundle getAuthToken(HtcAccountAuthenticatorResponse response, HtcAccount account, String authTokenType, Bundle options);
    
    abstract public Bundle updateCredentials(HtcAccountAuthenticatorResponse response, HtcAccount account, String authTokenType, Bundle options);
    
    abstract public Bundle editProperties(HtcAccountAuthenticatorResponse response, String accountType);
    
    abstract public Bundle hasFeatures(HtcAccountAuthenticatorResponse response, HtcAccount account, String[] features);
    
    /**
     * By default every account may be removed: the reply holds booleanResult true.
     */
    public Bundle getAccountRemovalAllowed(HtcAccountAuthenticatorResponse response, HtcAccount account) {
    	final Bundle result = new Bundle();
		result.putBoolean("booleanResult", true);
    	return result;
    }

    /**
     * By default this declines, answering booleanResult false from a new thread and returning null
     * so the Transport sends nothing itself.
     */
    public Bundle getAccountCredentialsForCloning(HtcAccountAuthenticatorResponse response, HtcAccount account) {
    	final HtcAccountAuthenticatorResponse resp = response;
		new Thread(new Runnable() {
			public void run() {
				Bundle result = new Bundle();
				result.putBoolean("booleanResult", false);
				resp.onResult(result);
			}
		}).start();
    	return null;
    }
    
    public Bundle addAccountFromCredentials(HtcAccountAuthenticatorResponse response, HtcAccount account, Bundle options) {
    	final HtcAccountAuthenticatorResponse resp = response;
		new Thread(new Runnable() {
			public void run() {
				Bundle result = new Bundle();
				result.putBoolean("booleanResult", false);
				resp.onResult(result);
			}
		}).start();
    	return null;
    }
    
    final void checkBinderPermission() {
    	int uid = Binder.getCallingUid();
    	// Calls from this app's own uid skip the check. Any other uid must hold the
    	// ACCOUNT_MANAGER permission or a SecurityException is thrown.
    	if (uid == mContext.getApplicationInfo().uid) {
    		mLogger.verboseS("Calling from the same uid. Skip permission checking.");
    	} else {
    		String perm = "android.permission.ACCOUNT_MANAGER";
    		if (mContext.checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
    			throw new SecurityException("caller uid " + uid + " lacks " + perm);
    		}
    	}
    }

    /**
     * The binder for the stub, through which remote callers reach this object's operations.
     */
    public final IBinder getIBinder() {
    	return mTransport.asBinder();
    }
}
