/*
 * Fakes uploads synchronously on the calling thread. Each check takes one pending file, reports
 * progress 25, 50, 75, sets a fixed url, reports 100, and then recurses until the queue is empty
 * or the limit is reached.
 */
package com.htc.studio.software.upload.service;

import com.htc.studio.software.upload.LogUtil;

public class TestStorage implements Storage {
    private FileQueue mQueue;
    /**
     * -1 means no limit: canUpload decrements it to -2, -3 and so on, so it never reaches 0.
     */
    int mMax = -1;

    TestStorage() {
        mQueue = new FileQueueImpl();
        checkQueue();
    }

    public TestStorage setLimit(int n) {
        mMax = n;
        return this;
    }

    /**
     * Example: setLimit(2) allows two uploads, and the third call sees 0 and returns false.
     */
    public boolean canUpload() {
        if (mMax == 0) {
            return false;
        }
        mMax -= 1;
        return true;
    }

    @Override
    public FileQueue queue() {
        return mQueue;
    }

    private void checkQueue() {

        if (mQueue.hasNextPending()) {
            LogUtil.inform("Dequeue one element from queue");
            // The limit is checked before dequeuing, so a file that is refused stays in the queue.
            if (!canUpload()) {
                LogUtil.inform("Test upload hit upload limit");
                return;
            }
            File file;
            try {
                file = mQueue.nextPending();
                upload(file);
            } catch (InterruptedException e) {
                LogUtil.error("Failed to deque");
            }
            // Recursion handles one file per level and continues even after an
            // InterruptedException.
            checkQueue();
        } else {

            LogUtil.inform("Nothing more to dequeue");
        }
    }

    private void upload(File file) {
        // mock upload: only reports progress and a fixed url
        java.io.File java = file.getFile();
        // A file that is already dequeued but has no local file is dropped, not re-queued.
        if (java == null) {
            LogUtil.error("Failed to get java file");
            return;
        }
        file.setProgress(25);
        file.setProgress(50);
        file.setProgress(75);
        file.setUrl("https://demo/");
        file.setProgress(100);

    }

    @Override
    public void onToken(Token token) {

    }

    @Override
    public void onPause(File file) {

    }

    @Override
    public void onPending() {
        checkQueue();
    }

    @Override
    public void onCancel(File file) {

    }

    @Override
    public void onResume(File file) {

    }

    @Override
    public void destroy() {

    }
}
