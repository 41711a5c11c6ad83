/*
 * Source of tokens for TokenManagerImpl. The request methods answer through the given listener,
 * getToken, isValid and invalidateToken act on the current token, and type is sent to the service
 * when the factory registers.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;
import android.content.Context;

public interface TokenProvider {
    public int type();

    public boolean hasAccount();

    public String getAccount();

    public void newToken(TokenManager$Listener listener, Activity client);

    public void newToken(TokenManager$Listener listener, Context client);
    
    public void newServerToken(TokenManager$Listener listener, Context context, String serverCode);

    public void newToken(TokenManager$Listener listener);

    public void invalidateToken();
    public boolean isValid();

    public String getToken();
}
