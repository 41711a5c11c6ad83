/*
 * Callbacks UploadImpl fires when the service reports new progress or a new status.
 */
package com.htc.studio.software.upload.client;

public interface Upload$Listener {
	void onProgressChange(Upload u);
	void onStatusChange(Upload u);
}
