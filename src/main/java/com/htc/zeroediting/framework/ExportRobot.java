/*
 * Simulates an export on a background thread without encoding anything. After startExport, the
 * thread calls onStart, then every two seconds reports mProgress and adds 7, capped at 100.
 * pauseExport makes the loop block on mPauseLock until startExport is called again. stopExport
 * sets the stop flag, clears the pause and interrupts the thread, so onComplete fires only when
 * progress reaches 100 without a stop.
 */
package com.htc.zeroediting.framework;

import android.util.Log;

public class ExportRobot {

    static final String TAG = ExportRobot.class.getSimpleName();
    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_SPEED = 2000;
    private Thread mThread;
    private String mExportPath;
    boolean mStop;
    boolean mPause;
    Object mPauseLock = new Object();

    public ExportRobot(String exportPath, VideoEngine.ExportProgressListener listener) {
        mExportPath = exportPath;
        mListener = listener;
    }

    VideoEngine.ExportProgressListener mListener;

    int mProgress = 0;

    /**
     * Clears the pause and wakes a waiting thread first, so a later call acts as resume; the
     * worker thread is created only on the first call.
     */
    public void startExport() {
        synchronized (mPauseLock) {
            mPause = false;
            mPauseLock.notify();
        }
        if (mThread == null) {
            mThread = new Thread(TAG) {

                @Override
                public void run() {
                    try {
                        mListener.onStart();
                        while ((mProgress < PROGRESS_MAX) && (!mStop)) {
                            if (mPause) {
                                synchronized (mPauseLock) {
                                    while (mPause) {
                                        mPauseLock.wait();
                                    }
                                }
                            }
                            if (isInterrupted()) {
                                throw new InterruptedException();
                            }
                            Thread.sleep(PROGRESS_SPEED);
                            mListener.onProgress(mProgress);
                            // Progress is reported before it grows, so listeners see 0, 7, ..., 98
                            // (15 calls) and never 100; from 98 the step gives min(105, 100) = 100
                            // and the loop ends.
                            mProgress = Math.min(mProgress + 7, PROGRESS_MAX);
                        }
                    } catch (InterruptedException ex) {
                        Log.d(TAG, "interrupted");
                    }
                    if ((!mStop) && (mProgress >= PROGRESS_MAX)) {
                        mListener.onComplete();
                    }
                    Log.d(TAG, "leave loop");
                }
            };
            mThread.start();
        }
    }

    public void pauseExport() {
        synchronized (mPauseLock) {
            mPause = true;
        }
    }

    public void stopExport() {
        mStop = true;
        synchronized (mPauseLock) {
            // reset if it is pause, if the mStop value is false, it would be go to stop;
            // in case you pause, and stop process
            // then pause, it will trap inside mPauseLock.wait()
            mPause = false;
        }
        // The interrupt wakes the thread from sleep or wait so it exits promptly instead of after
        // up to two seconds.
        mThread.interrupt();
    }

    public int getProgress() {
        return mProgress;
    }
}
