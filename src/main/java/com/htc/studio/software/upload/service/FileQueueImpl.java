/*
 * Backs the pending queue with an unbounded LinkedBlockingQueue. Adding files never blocks, and a
 * consumer calling nextPending waits on an empty queue until a file is added.
 */
package com.htc.studio.software.upload.service;

import com.htc.studio.software.upload.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FileQueueImpl implements FileQueue {
	private BlockingQueue<File> mPending = new LinkedBlockingQueue<File>();

	FileQueueImpl () {}

	public File nextPending() throws InterruptedException {		
		File f = mPending.take(); 
		LogUtil.informS("Took one file in pending queue: " + f.debug());
		// files in the queue are expected to be in the pending state (2)
		if (f.status() != 2)
			LogUtil.warningS("Wrong state in the queue: " + f.debug());
		return f;
	}

	public File nextPendingButNotRemove() {	
		// Returns null at once on an empty queue instead of waiting.
		return mPending.peek(); 
	}

	public boolean hasNextPending() {
		return !(mPending.isEmpty());
	}

	public boolean addPending(File f) {
		LogUtil.informS("New file in pending queue: " + f.debug());
		// The queue has no capacity limit, so add always succeeds and returns true.
		return mPending.add(f);
	}

	public boolean removePending(File f) {
		return mPending.remove(f);
	}

}
