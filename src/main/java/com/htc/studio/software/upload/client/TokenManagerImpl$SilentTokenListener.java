/*
 * Carries provider callbacks back into TokenManagerImpl. On success the token argument is dropped
 * and the manager reads the token again from its provider.
 */
package com.htc.studio.software.upload.client;

public class TokenManagerImpl$SilentTokenListener implements TokenManager$Listener {
    final TokenManagerImpl manager;

    public TokenManagerImpl$SilentTokenListener(TokenManagerImpl _manager) {
        manager = _manager;
    }

    public void onTokenFailed(boolean needSilent) {
        manager.reportTokenStatus(false, needSilent);
    }

    public void onTokenUpdate(String token) {
        manager.reportTokenStatus(true, false);
    }

}
