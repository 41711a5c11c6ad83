/*
 * Serves one image URL from the disk cache, or fetches it with Volley and stores it. run looks up
 * the type-0 cache entry, resetting it first when forced, then either reports the cached file path
 * or queues a DownloadImageRequest. Volley's response listener hands the decoded Bitmap to the
 * executor, where UpdateCacheRunnable compresses it to JPEG in the entry, marks it ready, commits,
 * and reports the path. Every outcome is reported through notifySuccess or notifyError, which post
 * to the handler. Cache writes share one static lock across all instances.
 */
package com.htc.zero.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.htc.zero.download.DownloadManager.DownloadListener;
import com.htc.zero.download.DownloadManager.NotifyErrorRunnable;
import com.htc.zero.download.DownloadManager.NotifySuccessRunnable;
import com.htc.zero.utils.diskcache.DiskCacheManager;
import com.htc.zero.utils.diskcache.DiskCacheManager.CacheEntry;
import com.htc.zero.utils.diskcache.DiskLruCache.Editor;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Executor;

class DownloadImageRunnable implements Runnable {

    private Context mContext;
    private String mFid;
    private String mUrl;
    private DownloadListener mListener;
    private Handler mHandler;
    private RequestQueue mQueue;
    private Executor mExecutor;
    /**
     * Static, so cache writes from every instance of this class run one at a time.
     */
    private static final Object CACHE_LOCK = new Object();
    private boolean mForceDownload;

    public DownloadImageRunnable(Context context, String fid, String url, DownloadListener listener, Handler handler, RequestQueue queue, Executor executor, boolean isForceDownload) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("'url' is null or empty.");
        }
        if (queue == null) {
            throw new IllegalArgumentException("'queue' is null.");
        }
        if (executor == null) {
            throw new IllegalArgumentException("'executor' is null.");
        }

        mContext = context;
        mFid = fid;
        mUrl = url;
        mListener = listener;
        // Without a given handler, results are posted to the main thread.
        mHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        mQueue = queue;
        mExecutor = executor;
        mForceDownload = isForceDownload;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(mUrl);
            DiskCacheManager cacheMgr = DiskCacheManager.getInstance(mContext);
            CacheEntry entry = cacheMgr.getEntry(0,
                    url);

            if (mForceDownload) {
                cacheMgr.resetEntry(entry);
                entry = cacheMgr.getEntry(
                        0, url);
            }

            // Only the ready flag is checked here; unlike the video task, the file length is not
            // compared.
            if (entry.metadata.isContentReady) {
                String mediaUri = entry.snapshot.getPath(1);
                entry.snapshot.close();
                notifySuccess(mediaUri);
            } else {
                // The snapshot is closed before the request is queued; UpdateCacheRunnable later
                // opens its own entry and editor.
                entry.snapshot.close();
                mQueue.add(new DownloadImageRequest());
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    private void notifySuccess(String mediaUri) {
        mHandler.post(new NotifySuccessRunnable(mListener, mFid, mUrl,
                mediaUri));
    }

    private void notifyError(Exception e) {
        mHandler.post(new NotifyErrorRunnable(mListener, mUrl, e));
    }

    private class UpdateCacheRunnable implements Runnable {

        /**
         * Cleared after compression so the decoded pixels can be released before the commit and
         * notification.
         */
        private Bitmap mBitmap = null;

        public UpdateCacheRunnable(Bitmap bitmap) {
            if (bitmap == null) {
                throw new IllegalArgumentException("'bitmap' is null.");
            }
            mBitmap = bitmap;
        }

        @Override
        public void run() {
            DiskCacheManager cacheMgr = DiskCacheManager.getInstance(mContext);
            Editor editor = null;
            try {
                // The lock covers everything from the lookup through the commit, so two responses
                // cannot edit cache entries at the same time.
                synchronized (CACHE_LOCK) {
                    CacheEntry entry = cacheMgr.getEntry(
                            0, new URL(mUrl));
                    editor = entry.snapshot.edit();
                    OutputStream out = new BufferedOutputStream(
                            editor.newOutputStream(1));
                    try {
                        // The image is stored as JPEG at quality 80, so the cached file is a
                        // re-encoded copy, not the downloaded bytes.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } finally {
                        out.close();
                    }
                    mBitmap = null;
                    entry.metadata.isContentReady = true;
                    cacheMgr.setMetadata(editor, entry.metadata);
                    entry.snapshot.close();
                    editor.commit();
                }
                // The entry is read again after the commit, outside the lock, to get the path of
                // the committed file.
                CacheEntry entry = cacheMgr.getEntry(0,
                        new URL(mUrl));
                String mediaUri = entry.snapshot.getPath(1);
                notifySuccess(mediaUri);
                entry.snapshot.close();
            } catch (IOException e) {
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
                notifyError(e);
            } catch (NullPointerException e) {
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
                notifyError(e);
            }
        }
    }

    private class DownloadImageErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            notifyError(error);
        }
    }

    private class DownloadImageResponseListener implements
            Response.Listener<Bitmap> {
        @Override
        public void onResponse(Bitmap response) {
            // The response arrives on Volley's delivery thread, which is the main thread by
            // default, so compressing and writing to disk are moved to the executor.
            mExecutor.execute(new UpdateCacheRunnable(response));
        }
    }

    private class DownloadImageRequest extends ImageRequest {
        public DownloadImageRequest() {
            // Maximum width and height of 0 mean Volley does not scale the image down. RGB_565
            // decodes at two bytes per pixel and has no alpha channel.
            super(mUrl, new DownloadImageResponseListener(), 0, 0,
                    Bitmap.Config.RGB_565, new DownloadImageErrorListener());
            // Tagging with the URL lets DownloadManager.cancelDownload cancel this request through
            // cancelAll(url).
            setTag(mUrl);
        }
    }

}
