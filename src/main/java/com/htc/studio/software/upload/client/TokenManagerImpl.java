/*
 * Links a TokenProvider to the upload service. The constructor registers a factory whose messenger
 * receives requests from the service, and checkToken runs the first token check once. Each
 * provider result comes back through silentListener into reportTokenStatus. A success goes to the
 * service through UploadFactory.newToken and then to the listeners, while a failure goes only to
 * the listeners. A TOKEN_FAILED message makes the main-thread handler invalidate the provider
 * token and request a new one on a background thread.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.htc.studio.software.upload.LogUtil;

import java.util.ArrayList;

public class TokenManagerImpl implements TokenManager {
	private Messenger mMessenger;
	private UploadFactory mFactory;
	TokenProvider mTokenProvider;

	private ArrayList<TokenManager$Listener> mClients;
	final TokenManagerImpl$SilentTokenListener silentListener = new TokenManagerImpl$SilentTokenListener(this);

	private boolean hasChecked;

    /**
     * A failed registration is only logged, so the factory keeps a negative id and every later
     * message carries it.
     */
    public TokenManagerImpl(TokenProvider p, IBinder binder) throws RemoteException {
		mClients = new ArrayList<TokenManager$Listener>();
		mMessenger = new Messenger(new TokenManagerImpl$TokenManagerHander(this));
		mTokenProvider = p;
        mFactory = new UploadFactory(binder, p.type());
        if (!mFactory.register(mMessenger)) {
            LogUtil.error("Failed to register factory.");
        }
		hasChecked = false;
	}

	public synchronized void checkToken() {
		// The flag makes the check run once per instance, and synchronized stops two first calls
		// at the same time from both running it.
		if (hasChecked == false) {
			hasChecked = true;
			if (mTokenProvider.isValid()
			        && !TextUtils.isEmpty(mTokenProvider.getToken())) {
				reportTokenUpdate(mTokenProvider.getToken());
			} else {
				newToken();
			}
		}
	}

	public UploadFactory getFactory() {
		return mFactory;
	}

	public void addListener(TokenManager$Listener l) {
		mClients.add(l);
	}

	public void removeListener(TokenManager$Listener l) {
		mClients.remove(l);
	}

	private void reportTokenUpdate(String token) {
		LogUtil.informS("new token update");
		mFactory.newToken(token);
		// An empty token is still sent to the service but does not reach the listeners.
		if (!token.equals(""))
		for (int i=mClients.size()-1; i>=0; i--) {
			mClients.get(i).onTokenUpdate(token);
		}
	}

	private void reportTokenFailed(boolean needSilent) {
		LogUtil.inform("token reportly failed");
		for (int i=mClients.size()-1; i>=0; i--) {
			mClients.get(i).onTokenFailed(needSilent);
		}
	}

	final void newServiceToken() {
        mTokenProvider.invalidateToken();
        newToken();
	}

	final void reportTokenStatus(boolean success, boolean needSilent) {
		if (!success) {
			reportTokenFailed(needSilent);
		} else {
			reportTokenUpdate(getToken());
		}
	}

	public void newToken(Activity client) {
		LogUtil.inform("new token a");
		mTokenProvider.newToken(silentListener, client);
	}


	public void newToken(Context context) {
		LogUtil.inform("new token c");
        mTokenProvider.newToken(silentListener, context);
	}

	public void newServerToken(Context context, String serverCode) {
	    LogUtil.inform("new server token");
	    mTokenProvider.newServerToken(silentListener, context, serverCode);
	}

	public void newToken() {
		new TokenManagerImpl$NewTokenThread(this).start();
	}

	public String getToken() {
		return mTokenProvider.getToken();
	}

	public void invalidateToken() {
	    mTokenProvider.invalidateToken();
	}
}
