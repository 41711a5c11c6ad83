/*
 * Keeps one MultiProcessLock per Token. Each is backed by a lock file named after the constant
 * under FileUtils.getFileLockRootDir() and by a ReentrantLock stored in the enum constant.
 * getInstance creates the lock on first request and returns the cached one afterwards. releaseAll
 * closes every channel and empties the cache. Since the thread lock lives in the enum, locks
 * rebuilt after releaseAll still share it.
 */
package com.htc.zeroediting.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class MultiProcessLockManager {

    public enum Token {
        EXTRACT_OBB,
        DOWNLOAD_OBB;

        private final ReentrantLock threadLock = new ReentrantLock();

        private String getLockFilePath() throws FileNotFoundException {
            return FileUtils.getFileLockRootDir().getAbsolutePath() + File.separator + toString();
        }

        private ReentrantLock getThreadLock() {
            return threadLock;
        }
    }

    private static Map<Token, MultiProcessLock> lockMap = Collections.synchronizedMap(new HashMap<Token, MultiProcessLock>());

    public static synchronized MultiProcessLock getInstance(Token token) throws FileNotFoundException {
        MultiProcessLock multiProcessLock;
        if (lockMap.containsKey(token)) {
            multiProcessLock = lockMap.get(token);
        } else {
            multiProcessLock = new MultiProcessLock(token.getThreadLock(), token.getLockFilePath());
            lockMap.put(token, multiProcessLock);
        }
        return multiProcessLock;
    }

    public static synchronized void releaseAll() {
        for (Token token : lockMap.keySet()) {
            lockMap.get(token).release();
        }
        lockMap.clear();
    }
}
