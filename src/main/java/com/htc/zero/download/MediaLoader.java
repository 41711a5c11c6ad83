package com.htc.zero.download;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.htc.zero.app.AppValues;

import java.util.HashMap;
import java.util.Map;

/**
 * This helper class downloads videos or images and reports the results to a {@link MediaLoadingListener}.
 *
 */
public class MediaLoader {
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, MediaLoader.class.getSimpleName());

    /**
     * Start and end wall-clock times, in milliseconds, for one URL.
     */
    private class timeInfo {
        private long mStartTime;

        private long mEndTime;
    }

    /**
     * Keyed by URL. Entries are added here and never removed, so a repeated URL reuses its entry
     * and overwrites its times.
     */
    private Map<String, timeInfo> mTimeInfo = new HashMap<String, timeInfo>();
    /**
     * Records the start time. An existing entry keeps its old end time until sveEndTime overwrites
     * it.
     */
    private void sveStartTime(String mstrUrl) {
        try {
            // HashMap allows null values. A key mapped to null is left as it is and gets no time.
            if (mTimeInfo.containsKey(mstrUrl)) {
                if (mTimeInfo.get(mstrUrl) != null) {
                    mTimeInfo.get(mstrUrl).mStartTime = System.currentTimeMillis();
                }
            } else {
                timeInfo time = new timeInfo();
                time.mStartTime = System.currentTimeMillis();
                mTimeInfo.put(mstrUrl, time);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * With no prior start, the new entry keeps mStartTime at 0, so the reported time equals the
     * current epoch milliseconds.
     */
    final void sveEndTime(String mstrUrl) {
        try {
            if (mTimeInfo.containsKey(mstrUrl)) {
                if (mTimeInfo.get(mstrUrl) != null) {
                    mTimeInfo.get(mstrUrl).mEndTime = System.currentTimeMillis();
                }
            } else {
                timeInfo time = new timeInfo();
                time.mEndTime = System.currentTimeMillis();
                mTimeInfo.put(mstrUrl, time);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the end time minus the start time, or 0 for an unknown URL. For example, start 1000
     * and end 1250 give " loading time: 250 ms".
     */
    final String getLoadingTime(String mstrUrl) {
        long loadingTime = 0;
        try {
            if (mTimeInfo.containsKey(mstrUrl)) {
                if (mTimeInfo.get(mstrUrl) != null) {
                    loadingTime = mTimeInfo.get(mstrUrl).mEndTime - mTimeInfo.get(mstrUrl).mStartTime;
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // The leading space is there because callers append this string straight onto log text.
        return " loading time: " + loadingTime + " ms";
    }

    public static interface MediaLoadingListener {
        /**
         * Triggered on downloading success.
         *
         * @param tag The URL of the download.
         * @param path The path to the saved media.
         * @param type The type of the media (100 for an image, 101 for a video).
         * @param data The extra data.
         */
        void onSuccess(String tag, String path, int type, Bundle data);

        /**
         * Triggered on downloading fails.
         *
         * @param tag The URL of the download.
         * @param type The type of the media (100 for an image, 101 for a video).
         * @param errorCode The error code defined by us.
         * @param data The extra data.
         */
        void onError(String tag, int type, int errorCode, Bundle data);
    }

    /**
     * Both DownloadManager listeners stay null until init runs, so download before init hands null
     * listeners to the download manager.
     */
    MediaLoadingListener mOnMediaLoadingListener;
    private DownloadManager mDownloadManager;

    private DownloadManager.DownloadListener mOnImageDownloadListener;
    private DownloadManager.DownloadListener mOnVideoDownloadListener;

    private Context mContext;

    /**
     * Default ctor.
     *
     * @param context Using application's context.
     */
    public MediaLoader(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        // The application context is kept so that the loader holds no Activity.
        mContext = context.getApplicationContext();
        mDownloadManager = new DownloadManager(mContext);
    }

    /**
     * To start download.
     *
     * @param url The URL to download; it is also passed back to the listener.
     * @param type 100 for an image, any other value for a video.
     * @param data Extra data, only logged.
     */
    public void download(String url, int type, Bundle data) {
        download(url, type, data, false);
    }

    /**
    * To start download.
    *
    * @param url The URL to download; it is also passed back to the listener.
    * @param type 100 for an image, any other value for a video.
    * @param data Extra data, only logged.
    * @param bCacheEnable Cache flag passed to the download manager.
    */
    public void download(String url, int type, Bundle data, boolean bCacheEnable) {
        Log.d(TAG, " url: " + url + " type: " + type + " bundle: " + data);

        // The start time is stored under the URL, which the completion callbacks use as the key.
        sveStartTime(url);
        // Only 100 selects the image path. Every other value, including 101, downloads a video.
        if (type == 100) {
            mDownloadManager.downloadImage(null, url, mOnImageDownloadListener, null, bCacheEnable);
        } else {
            mDownloadManager.downloadVideo(null, url, mOnVideoDownloadListener, null, bCacheEnable);
        }
    }

    /**
     * Cancels the current download.
     *
     * @param url The URL of the download to cancel.
     * @param type The type of the media, only logged.
     * @param data Extra data, only logged.
     */
    public void cancel(String url, int type, Bundle data) {
        Log.d(TAG, " url: " + url + " type: " + type + " bundle: " + data);
        mDownloadManager.cancelDownload(url);
    }

    public void init(MediaLoadingListener cb, Bundle data) {
        Log.d(TAG, " cb: " + cb + " bundle: " + data);
        mOnMediaLoadingListener = cb;
        // The callbacks always report type 100 or 101, always error code 1, and always null extra
        // data.
        mOnImageDownloadListener = new DownloadManager.DownloadListener() {
                @Override
                public void onSuccess(String taskId, String url, String path) {
                    // The end time must be stored before getLoadingTime reads it for the log.
                    sveEndTime(url);
                    Log.d(TAG, "download image onSuccess url: " + url + " path: " + path
                        + " type: " + 100 + getLoadingTime(url));
                    mOnMediaLoadingListener.onSuccess(url, path, 100, null);
                }

                @Override
                public void onError(String url, Exception e) {
                    Log.d(TAG, "download image onError url: " + url + " error: " + e.getMessage() + " type: " + 100);
                    mOnMediaLoadingListener.onError(url, 100, 1, null);
                }
        };

        mOnVideoDownloadListener = new DownloadManager.DownloadListener() {
                @Override
                public void onSuccess(String taskId, String matrixJobId, String slotReelPath) {
                    // matrixJobId sits where the image listener has url. It is the timing key and
                    // is passed on as the tag.
                    sveEndTime(matrixJobId);
                    Log.d(TAG, "download video onSuccess url: " + matrixJobId + " path: " + slotReelPath
                        + " type: " + 101 + getLoadingTime(matrixJobId));
                    mOnMediaLoadingListener.onSuccess(matrixJobId, slotReelPath, 101, null);
                }

                @Override
                public void onError(String matrixJobId, Exception e) {
                    sveEndTime(matrixJobId);
                    Log.d(TAG, "download video onError url: " + matrixJobId + " error: " + e.getMessage()
                        + " type: " + 101 + " loading time: " + getLoadingTime(matrixJobId));
                    mOnMediaLoadingListener.onError(matrixJobId, 101, 1, null);
                }
        };
    }

    /**
     * After release, download and cancel dereference a null manager, so the loader cannot be
     * reused. A second call does nothing.
     */
    public void release() {
        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
    }
}
