/*
 * Caches one MultiProcessLock per Token, built from that token's in-process ReentrantLock and a
 * lock file named after the constant under FileUtils.getFileLockRootDir(). releaseAll releases
 * each cached lock and empties the map, so the next getInstance builds a new one.
 */
package com.htc.zeroediting.service;

import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MultiProcessLock;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class MultiProcessLockManager
{
	public enum Token
	{
		EXTRACT_OBB,
		SAVE_VIDEO_PROJECT,
		SAVE_VIDEO_EDITOR,
		DOWNLOAD_OBB,
		;
		/**
		 * Held by the enum constant, so locks rebuilt after releaseAll still share it.
		 */
		private final ReentrantLock threadLock = new ReentrantLock();

		final String getLockFilePath() throws FileNotFoundException {
			// The file name is the constant's name, e.g. SAVE_VIDEO_PROJECT.
			return FileUtils.getFileLockRootDir().getAbsolutePath()+File.separator+toString();
		}

		final ReentrantLock getThreadLock() {
			return threadLock;
		}

	};

	private static Map<Token, MultiProcessLock> lockMap =
		Collections.synchronizedMap(new HashMap<Token, MultiProcessLock>());


	public static synchronized MultiProcessLock getInstance(final Token token) throws FileNotFoundException
	{
		MultiProcessLock lock;
		if (lockMap.containsKey(token)) {
			lock = lockMap.get(token);
		} else {
			lock = new MultiProcessLock(token.getThreadLock(), token.getLockFilePath());
			lockMap.put(token, lock);
		}
		return lock;
	}

	public static synchronized void releaseAll(){
		for(Token key : lockMap.keySet()){
			MultiProcessLock lock = lockMap.get(key);
			lock.release();
		}
		lockMap.clear();
	}

}
