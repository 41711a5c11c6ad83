/*
 * Prompts authorization at a URL: a web view reports the code or a denial to a Listener, while a
 * browser gives no callback.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;

public interface Authorizer {

	void promptUserInWebView(Activity activity, String url, Listener listener);

	void promptUserInBrowser(Activity activity, String url);

	interface Listener {
		// Authorize granted
		void onUserAuthorized(String code);

		// Authorize denied
		void onUserDeny();
	}

}
