/*
 * Downloads one HTTP resource into a local file, splitting large files into byte ranges that
 * worker threads fetch in parallel. run() opens a first connection to learn the size. On the first
 * call it then creates the workers, and on later calls it restarts only the unfinished ones. It
 * then blocks until each worker is done. Workers write into their own slice of the shared file and
 * report progress through downloaded(). All threads share mState: setting ERROR ends every other
 * worker's read loop at its next check.
 */
package com.htc.zero.download;

import android.util.Log;

import com.htc.zero.app.AppValues;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;

public class HttpDownloader extends Downloader {
    /**
     * Builds a tag of the form "[app tag][HttpDownloader]" so log lines from this class can be
     * filtered together.
     */
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, HttpDownloader.class.getSimpleName());

    /**
     * Set only when run() catches an unexpected exception; it stays unset for a bad status code or
     * an unusable content length.
     */
    public String mErrorMsg;

    /**
     * Called by run() and by the workers; moving to ERROR is what makes every worker loop stop.
     */
    final void error() {
        System.out.println("ERROR");
        setState(ERROR);
    }

    public void run() {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) this.mURL.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();

            // Integer division groups status codes by their first digit: 206 / 100 = 2 passes,
            // while 301 / 100 = 3 and 404 / 100 = 4 fail.
            if ((connection.getResponseCode() / 100) != 2) {
                error();
                return;
            }

            int contentLength = connection.getContentLength();
            // getContentLength gives -1 when the length is unknown, and byte ranges cannot be
            // planned without it, so that case fails like a zero-length body.
            if (contentLength < 1) {
                error();
                return;
            }

            // -1 marks a size not yet learned; only the first run sets it, so a restarted run
            // keeps the size its existing ranges were cut from.
            if (mFileSize == -1) {
                mFileSize = contentLength;
                stateChanged();

                System.out.println("File size: " + mFileSize);
            }

            // If the state changed while the first connection was open, no worker is created or
            // restarted.
            if (mState == DOWNLOADING) {

                // create thread(s) to download this file
                if (mListDownloadThread.size() == 0) {
                    // Files above 400 KiB are split; smaller ones get a single worker.
                    if (mFileSize > 400 * 1024) {
                        // The part size is rounded to a multiple of 4096: for 1,000,000 bytes over
                        // 4 connections, 250000 / 4096 ≈ 61.04, rounded to 61, gives 249,856 bytes
                        // per part.
                        int partSize = (Math.round(((float) mFileSize / mNumConnections) / 4096)) * 4096;
                        System.out.println("Part size: " + partSize);

                        int threadID = 1;
                        int startByte = 0;
                        int endByte = partSize - 1;
                        HttpDownloadThread thread = new HttpDownloadThread(threadID, this.mURL, getLocalPath(), startByte, endByte);
                        mListDownloadThread.add(thread);
                        threadID++;

                        // This adds ranges until one reaches the last byte. With the example
                        // above, that gives 0-249855 through 749568-999423 and then
                        // 999424-1249279, five workers in all; the last range can run past the
                        // end, which HTTP range requests allow.
                        while (endByte < mFileSize - 1) {
                            startByte = endByte + 1;
                            endByte += partSize;
                            thread = new HttpDownloadThread(threadID, this.mURL, getLocalPath(), startByte, endByte);
                            mListDownloadThread.add(thread);
                            threadID++;
                        }

                    } else {
                        HttpDownloadThread thread = new HttpDownloadThread(1, this.mURL,
                                mOutputFolder + mFileName, 0, mFileSize);
                        mListDownloadThread.add(thread);
                    }
                } else {
                    // for recreation
                    for (int i = 0; i < mListDownloadThread.size(); i++) {
                        if (!(mListDownloadThread.get(i).isFinished())) {
                            mListDownloadThread.get(i).download();
                        }
                    }
                }

                // wait for finishing of download thread(s)
                Log.d(TAG, mFileName + " started at " + (new Timestamp((new Date()).getTime())));
                // Joins the workers in list order, so the wait lasts as long as the slowest one.
                for (int i = 0; i < mListDownloadThread.size(); i++) {
                    mListDownloadThread.get(i).waitFinish();
                }
                Log.d(TAG, mFileName + " ended at " + (new Timestamp((new Date()).getTime())));

                // A worker error, or a pause or cancel from outside during the wait, changes
                // mState, so COMPLETED is set only if nothing did.
                if (mState == DOWNLOADING) {
                    setState(COMPLETED);
                }
            }
        } catch (InterruptedException e) {
            // An interrupted wait is treated as a cancel request, not as an error.
            Log.d(TAG, "cancel downloading [" + mFileName + "]: " + e.getMessage());
            cancel();
        } catch (Exception e) {
            mErrorMsg = e.getMessage();
            e.printStackTrace();
            Log.d(TAG, "error in downloading [" + mFileName + "]: " + e.getMessage());
            error();
        } finally {
            // Runs on every path, including the early returns, so the first connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches the inclusive byte range from mStartByte to mEndByte and writes it at the same
     * offsets in the output file.
     */
    class HttpDownloadThread extends DownloadThread {

        public HttpDownloadThread(int threadID, URL url, String outputFile, int startByte, int endByte) {
            super(threadID, url, outputFile, startByte, endByte);
        }

        public void run() {
            BufferedInputStream is = null;
            RandomAccessFile file = null;

            try{
                HttpURLConnection connection = (HttpURLConnection) this.mURL.openConnection();

                // mStartByte advances as data is written, so a restarted worker asks only for the
                // bytes it still lacks.
                String byteRange = mStartByte + "-" + mEndByte;
                connection.setRequestProperty("Range", "bytes=" + byteRange);
                connection.connect();

                if ((connection.getResponseCode() / 100) != 2) {
                    HttpDownloader.this.error();
                    return;
                }

                // A full 200 body is only usable when this worker covers the whole file from byte 0.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        && (mStartByte != 0 || mEndByte < HttpDownloader.this.mFileSize - 1)) {
                    HttpDownloader.this.error();
                    return;
                }

                is = new BufferedInputStream(connection.getInputStream());
                // Each worker opens its own handle and seeks to its own offset, so workers write
                // to separate slices of one file.
                file = new RandomAccessFile(mOutputFile, "rw");
                file.seek(mStartByte);

                byte buffer[] = new byte[4096];

                // The state is checked before each read, so a pause, cancel or error elsewhere
                // stops this loop after the current chunk.
                for (int size = 0; (HttpDownloader.this.mState == DOWNLOADING && (size = is.read(buffer, 0, buffer.length)) != -1); ) {
                    file.write(buffer, 0, size);
                    mStartByte += size;
                    HttpDownloader.this.downloaded(size, mThreadID);
                }

                // A worker counts as finished only if end of stream ended the loop; one stopped by
                // a state change stays unfinished so a later run() restarts it.
                if (HttpDownloader.this.mState == DOWNLOADING) {
                    this.mIsFinished = true;
                }
            }catch(IOException e){
                Log.d(TAG, "error in downloading child [" + HttpDownloader.this.mFileName + "]: " + e.getMessage());
                // A read or write failure in one worker fails the whole download, not just this
                // range.
                HttpDownloader.this.error();
            }finally {
                // Close failures are only logged, so they can neither change the state nor hide an
                // earlier error.
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        Log.d(TAG, this.mThreadID + "# " + e.getMessage());
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(TAG, this.mThreadID + "# " + e.getMessage());
                    }
                }
            }
        }
    }

}
