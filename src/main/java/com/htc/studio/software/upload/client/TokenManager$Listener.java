/*
 * Callbacks for the result of a token request; TokenManagerImpl forwards needSilent unchanged to
 * its own listeners.
 */
package com.htc.studio.software.upload.client;

public interface TokenManager$Listener {
	void onTokenUpdate(String token);
	void onTokenFailed(boolean needSilent);
}
