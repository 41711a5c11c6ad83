/*
 * Drains a shared queue of ChunkTask objects, uploading each one and putting a ChunkResult on a
 * blocking queue for a consumer. run returns as soon as a poll finds the task queue empty, so
 * tasks added after that need another run.
 */
package com.htc.studio.software.upload.htcstorage;

import com.htc.studio.software.upload.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HtcChunkUpload implements Runnable {

    private final ConcurrentLinkedQueue<ChunkTask> mTaskQueue;
    private final BlockingQueue<ChunkResult> mResultQueue;

    public HtcChunkUpload(ConcurrentLinkedQueue<ChunkTask> taskQueue,
            BlockingQueue<ChunkResult> resultQueue) {
        mTaskQueue = taskQueue;
        mResultQueue = resultQueue;
    }

    @Override
    public void run() {
        ChunkTask task = mTaskQueue.poll();

        while (null != task) {

            LogUtil.inform("Take a task.");
            boolean isSuccess = task.uploadFile();
            ChunkResult result = new ChunkResult(isSuccess, task.getFileId(), task.getFileKey(),
                    task.getChunkId());

            try {
                mResultQueue.put(result);
            } catch (InterruptedException e) {
                LogUtil.error("Exception in HtcChunkUpload put: " + e.getMessage());
            } finally {
                // The next task is polled in finally, so an interrupt while putting a result drops
                // that result but keeps the loop going.
                task = mTaskQueue.poll();
            }
        }
        LogUtil.inform("Task terminated.");
    }
}
