/*
 * Queue of upload items waiting to run; nextPending may block until an item arrives.
 */
package com.htc.studio.software.upload.service;

public interface FileQueue {
	public File nextPending() throws InterruptedException;
	public File nextPendingButNotRemove();
	public boolean addPending(File f);
	public boolean hasNextPending();
	public boolean removePending(File f);	
}
