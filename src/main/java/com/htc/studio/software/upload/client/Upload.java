/*
 * Handle on one upload held by the service. Control calls return whether the request could be
 * sent, and the getters return the last reported state.
 */
package com.htc.studio.software.upload.client;

import android.os.Bundle;

public interface Upload {
	boolean start();
	boolean pause();
	boolean cancel();

	int status();
	String statusText();
	int progress();
	String filename();
	String url();
	Bundle extras();

	void addListener(Upload$Listener l);
	void removeListener(Upload$Listener l);

	String debug();
}
