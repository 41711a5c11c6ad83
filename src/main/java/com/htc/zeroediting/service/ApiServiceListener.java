package com.htc.zeroediting.service;

/**
 * Every callback defaults to doing nothing, so subclasses override only what they need. The
 * service callbacks come from the service thread.
 */
public class ApiServiceListener {

	/**
	 * Called on the creation of an ApiService. Subclass might override on this
	 * event to initialize ApiService.
	 */
	public void onServiceCreated(ApiService service) {
	}

	/**
	 * Called on the destruction of an ApiService. Subclass might override on
	 * this event to release the internal components of ApiService.
	 * 
	 */
	public void onServiceDestroyed(ApiService service) {
	}
	
	/**
	 * Called when a video editor project is loaded.
	 * @param project
	 * @param requestId
	 * @param e
	 */
	public void onVideoEditorLoaded(VideoEditorProject project,long requestId, Exception e){};
	
	/**
	 * Called when the music time range is ready.
	 * @param musicStartTimeMs
	 * @param musicEndTimeMs
	 */
	public void onMusicTimeReady(long musicStartTimeMs,long musicEndTimeMs){};
}
