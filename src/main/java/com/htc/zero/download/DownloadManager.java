/*
 * Entry point for media downloads. Video requests become AsyncDownloadVideoTask instances: at most
 * three run at once, each with a different URL, and the rest wait in order. As each task reports
 * done, the next eligible waiting tasks start. Image requests become DownloadImageRunnable jobs on
 * the shared thread pool, which use the Volley queue owned by this manager. The running-task queue
 * also serves as the lock guarding both video queues. release stops the image queue.
 */
package com.htc.zero.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.htc.zero.library.collaborate.MediaItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements AsyncDownloadVideoTask.TaskDoneListener {

    /**
     * Shared by video tasks, image lookups and image cache writes. A cached pool grows as needed,
     * so the limit on running videos comes only from the queue checks.
     */
    public static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Holds at most three tasks; always accessed while holding its own monitor.
     */
    private Queue<AsyncDownloadVideoTask> mVideoRunningTasks = new LinkedList<AsyncDownloadVideoTask>();
    /**
     * Tasks that could not start because the limit was reached or their URL was already
     * downloading. They are started in insertion order.
     */
    private Queue<AsyncDownloadVideoTask> mVideoWaitingTasks = new LinkedList<AsyncDownloadVideoTask>();
    private Context mContext;
    private RequestQueue mImageQueue;

    /**
     * Arguments are checked when the runnable is created, so a bad listener, URL or path fails on
     * the calling thread rather than later on the handler's thread.
     */
    public static class NotifySuccessRunnable implements Runnable {

        private DownloadListener mListener;
        private String mFid;
        private String mUrl;
        private String mMediaUri;

        public NotifySuccessRunnable(DownloadListener listener, String fid,
                String url, String mediaUri) {
            if (listener == null) {
                throw new IllegalArgumentException("'listener' is null.");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty.");
            }
            if (TextUtils.isEmpty(mediaUri)) {
                throw new IllegalArgumentException(
                        "'mediaUri' is null or empty.");
            }

            mListener = listener;
            mFid = fid;
            mUrl = url;
            mMediaUri = mediaUri;
        }

        @Override
        public void run() {
            mListener.onSuccess(mFid, mUrl, mMediaUri);
        }
    }

    /**
     * Created by both download paths to deliver a failure, either through a handler or run
     * directly.
     */
    public static class NotifyErrorRunnable implements Runnable {

        private DownloadListener mListener;
        private String mUrl;
        private Exception mException;

        public NotifyErrorRunnable(DownloadListener listener, String url,
                Exception e) {
            if (listener == null) {
                throw new IllegalArgumentException("'listener' is null.");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty.");
            }
            if (e == null) {
                throw new IllegalArgumentException("'e' is null.");
            }

            mListener = listener;
            mUrl = url;
            mException = e;
        }

        @Override
        public void run() {
            mListener.onError(mUrl, mException);
        }
    }

    public interface DownloadListener {
        /**
         * Downloaded successfully.
         * 
         * @param fid
         *            The fid given to the download call.
         * @param url
         *            The url of the media item.
         * @param mediaUri
         *            The url of the downloaded media item.
         */
        void onSuccess(String fid, String url, String mediaUri);

        /**
         * Error occurs.
         * 
         * @param url
         *            The url of the media item.
         * @param e
         *            The exception of error.
         */
        void onError(String url, Exception e);
    }

    public DownloadManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        mContext = context;
        // Volley.newRequestQueue starts its worker threads at once; release or finalize stops
        // them.
        mImageQueue = Volley.newRequestQueue(mContext);
    }

    public void downloadVideo(String fid, String url, DownloadListener listener, Handler handler, boolean forceDownload) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("'url' is null or empty.");
        }

        // Videos started from here always use the non-preview cache type.
        AsyncDownloadVideoTask videoTask = new AsyncDownloadVideoTask(mContext, false, this, fid,
                url, listener, handler, forceDownload);
        addVideoTaskToQueue(videoTask);
    }

    public void downloadImage(String fid, String url, DownloadListener listener, Handler handler, boolean forceDownload) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("'url' is null or empty.");
        }

        DownloadImageRunnable downloadImageRunnable = new DownloadImageRunnable(
                mContext, fid, url, listener, handler, mImageQueue,
                DOWNLOAD_EXECUTOR, forceDownload);
        DOWNLOAD_EXECUTOR.execute(downloadImageRunnable);
    }

    public void cancelDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // A running task is cancelled with interruption and then reports done through onCancelled.
        // Waiting tasks are removed silently, and their listeners get no callback.
        synchronized (mVideoRunningTasks) {
            for (AsyncDownloadVideoTask task : mVideoRunningTasks) {
                if (url.equals(task.getUrl())) {
                    task.cancel(true);
                }
            }
        
            for (Iterator<AsyncDownloadVideoTask> iterator
                    = mVideoWaitingTasks.iterator(); iterator.hasNext();) {
                AsyncDownloadVideoTask task = iterator.next();
                if (url.equals(task.getUrl())) {
                    iterator.remove();
                }
            }
        }

        // Matches the tag DownloadImageRequest sets, so only image requests for this URL are
        // cancelled.
        mImageQueue.cancelAll(url);
    }

    /**
     * Downloads one shared item by its type: videos through the video queue, anything else as
     * an image. The item's xid is the id the listener gets back.
     */
    public void downloadMedia(MediaItem item, DownloadListener listener, Handler handler) {
        // Only the VIDEO type goes to the video queue; every other type is downloaded as an image.
        // Forced download is always off.
        if (MediaItem.VIDEO.equals(item.getItemType())) {
            downloadVideo(item.getXid(), item.getUrl(), listener, handler, false);
        } else {
            downloadImage(item.getXid(), item.getUrl(), listener, handler, false);
        }
    }

    /**
     * Cancels every running video download, drops the waiting ones and the image requests.
     */
    public void cancelAllDownloads() {
        synchronized (mVideoRunningTasks) {
            for (AsyncDownloadVideoTask task : mVideoRunningTasks) {
                task.cancel(true);
            }
            mVideoWaitingTasks.clear();
        }
        // A filter that accepts every request, so all pending image requests are cancelled.
        mImageQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
    }

    /**
     * The callback method when AsyncDownloadVideoTask finished.
     * 
     * @param task Finished task.
     */
    @Override
    public void onAsyncDownloadVideoTaskDone(AsyncDownloadVideoTask task) {
        synchronized (mVideoRunningTasks) {
            // For example, with three running and two waiting: the finished task frees a slot, the
            // first waiting task whose URL is not running starts, and the other stays queued
            // because the limit is reached again.
            mVideoRunningTasks.remove(task);
            for (Iterator<AsyncDownloadVideoTask> iterator
                    = mVideoWaitingTasks.iterator(); iterator.hasNext();) {
                AsyncDownloadVideoTask nextTask = iterator.next();
                // This calls back into a method that takes the same monitor, which works because
                // Java monitors are re-entrant. It also keeps two waiting tasks for the same URL
                // from starting together.
                if (!isVideoDownloading(nextTask.getUrl())
                        && mVideoRunningTasks.size() < 3) {
                    nextTask.executeOnExecutor(DOWNLOAD_EXECUTOR);
                    mVideoRunningTasks.add(nextTask);
                    iterator.remove();
                }
            }
        }
    }

    private void addVideoTaskToQueue(AsyncDownloadVideoTask task) {
        synchronized (mVideoRunningTasks) {
            // A duplicate URL waits even when a slot is free, so two tasks never write the same
            // cache entry at once.
            if (!isVideoDownloading(task.getUrl())
                    && mVideoRunningTasks.size() < 3) {
                task.executeOnExecutor(DOWNLOAD_EXECUTOR);
                mVideoRunningTasks.add(task);
            } else {
                mVideoWaitingTasks.add(task);
            }
        }
    }

    private boolean isVideoDownloading(String url) {
        synchronized (mVideoRunningTasks) {
            for (AsyncDownloadVideoTask task : mVideoRunningTasks) {
                if (url.equals(task.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the image queue is stopped; running video tasks continue and their callbacks still
     * fire.
     */
    public void release() {
        if (mImageQueue != null) {
            mImageQueue.stop();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (mImageQueue != null) {
            mImageQueue.stop();
        }
        super.finalize();
    }
}
