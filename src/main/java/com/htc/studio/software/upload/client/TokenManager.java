/*
 * Contract for getting an access token, sending it to the upload service through the
 * UploadFactory, and telling registered listeners whether the request worked.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;
import android.content.Context;

public interface TokenManager {
	void checkToken();
	UploadFactory getFactory();
	void addListener(TokenManager$Listener l);
	void removeListener(TokenManager$Listener l);
	void newToken(Activity client);
	void newToken(Context context);
	void newToken();
	void newServerToken(Context context, String serverCode);
	String getToken();
    void invalidateToken();
}
