/*
 * Holds the shared state of a multi-connection download: the source URL, the target path, the
 * total size and the bytes received so far. Subclasses supply run(), which download() starts on a
 * new thread. Workers report progress through the synchronized downloaded method. Every state or
 * progress change calls setChanged before notifyObservers, so Observable observers are actually
 * notified.
 */
package com.htc.zero.download;

import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

/**
 * A download of one URL into mOutputFolder + mFileName by mNumConnections worker threads.
 * States: 0 downloading, 1 paused, 2 complete, 3 cancelled, 4 error. Observers are told of
 * every size or state change.
 */
public abstract class Downloader extends Observable implements Runnable {
    public static final int DOWNLOADING = 0;
    public static final int PAUSED = 1;
    public static final int COMPLETED = 2;
    public static final int CANCELLED = 3;
    public static final int ERROR = 4;

    protected URL mURL;
    protected String mOutputFolder;
    protected String mFileName;
    /**
     * -1 means the size is not known yet.
     */
    protected int mFileSize = -1;
    protected int mDownloaded;
    protected int mNumConnections;
    /**
     * volatile because worker threads read the state that UI callers change through cancel or
     * download.
     */
    protected volatile int mState;
    protected final ArrayList<DownloadThread> mListDownloadThread = new ArrayList<DownloadThread>();

    protected Downloader() {
    }

    protected Downloader(URL url, String outputFolder, int numConnections) {
        mURL = url;
        mOutputFolder = outputFolder;
        mNumConnections = numConnections;
        String file = url.getFile();
        // The file name is the last path segment; for example "/media/a/clip.mp4" gives
        // "clip.mp4". A URL path ending in "/" gives an empty name.
        mFileName = file.substring(file.lastIndexOf('/') + 1);
        mState = DOWNLOADING;
    }

    public int getState() {
        return mState;
    }

    public String getLocalPath() {
        // Plain concatenation, so mOutputFolder must end with a path separator.
        return mOutputFolder + mFileName;
    }

    public void download() {
        setState(DOWNLOADING);
        new Thread(this).start();
    }

    public void cancel() {
        setState(CANCELLED);
    }

    protected void setState(int state) {
        mState = state;
        stateChanged();
    }

    /**
     * synchronized because several workers add their byte counts at the same time. Without it,
     * increments to mDownloaded could be lost.
     */
    protected synchronized void downloaded(int count, int threadId) {
        mDownloaded += count;
        stateChanged();
    }

    protected void stateChanged() {
        // Without setChanged, notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers();
    }

    /**
     * One worker: the inclusive byte range mStartByte..mEndByte of the file.
     */
    protected abstract class DownloadThread implements Runnable {
        protected final int mThreadID;
        protected final URL mURL;
        protected final String mOutputFile;
        protected int mStartByte;
        protected final int mEndByte;
        protected boolean mIsFinished;
        protected Thread mThread;

        /**
         * Constructing a worker starts its thread at once, so the caller does not call download
         * separately.
         */
        public DownloadThread(int threadID, URL url, String outputFile, int startByte, int endByte) {
            mThreadID = threadID;
            mURL = url;
            mOutputFile = outputFile;
            mStartByte = startByte;
            mEndByte = endByte;
            mIsFinished = false;
            download();
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        public void download() {
            mThread = new Thread(this);
            mThread.start();
        }

        /**
         * Blocks until this worker's run returns. mThread is always set, because the constructor
         * starts the thread.
         */
        public void waitFinish() throws InterruptedException {
            mThread.join();
        }
    }
}
