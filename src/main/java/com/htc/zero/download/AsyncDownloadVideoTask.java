/*
 * Downloads one video URL into the disk cache on a background thread, resuming from whatever bytes
 * the cache file already holds. doInBackground looks up the cache entry, resetting it first when a
 * forced download was asked for. When the stored file is complete it returns the cached snapshot;
 * otherwise resumeDownload writes the missing bytes through a cache editor, saves the metadata,
 * commits, and re-reads the entry. Exceptions are stored rather than thrown, so onPostExecute
 * reports either the snapshot's file path or the stored error. onPostExecute and onCancelled both
 * notify the TaskDoneListener so the owner can start queued work.
 */
package com.htc.zero.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.download.DownloadManager.DownloadListener;
import com.htc.zero.download.DownloadManager.NotifyErrorRunnable;
import com.htc.zero.download.DownloadManager.NotifySuccessRunnable;
import com.htc.zero.utils.diskcache.DiskCacheManager;
import com.htc.zero.utils.diskcache.DiskCacheManager.CacheEntry;
import com.htc.zero.utils.diskcache.DiskCacheManager.CacheMeta;
import com.htc.zero.utils.diskcache.DiskLruCache.Editor;
import com.htc.zero.utils.diskcache.DiskLruCache.Editor.FaultHidingRandomAccessFile;
import com.htc.zero.utils.diskcache.DiskLruCache.Snapshot;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class AsyncDownloadVideoTask extends AsyncTask<Void, Void, Snapshot> {

    private static final String TAG = AsyncDownloadVideoTask.class
            .getSimpleName();
    private Context mContext;
    private String mUrl;
    private String mFid;
    private DownloadListener mListener;
    private TaskDoneListener mTaskDoneListener;
    /**
     * Set only by the catch in doInBackground and read in onPostExecute, which the framework runs
     * after doInBackground returns.
     */
    private Exception mException = null;
    private Handler mHandler;
    /**
     * Chooses the cache type, so preview and full videos for the same URL are kept in separate
     * entries.
     */
    private boolean mIsPreviewVideo;
    /**
     * When true the entry is reset before use, discarding any bytes and metadata from earlier
     * runs.
     */
    private boolean mForceDownload;

    public interface TaskDoneListener {
        void onAsyncDownloadVideoTaskDone(AsyncDownloadVideoTask task);
    }

    /**
     * Only context and url are checked. A null listener means no result is reported, and a null
     * handler means onPostExecute calls the listener directly instead of posting to it.
     */
    public AsyncDownloadVideoTask(Context context, boolean isPreviewVideo, TaskDoneListener taskDoneListener, String fid, String url, DownloadListener listener, Handler handler, boolean isForceDownload) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("'url' is null or empty.");
        }

        mContext = context;
        mIsPreviewVideo = isPreviewVideo;
        mTaskDoneListener = taskDoneListener;
        mFid = fid;
        mUrl = url;
        mListener = listener;
        mHandler = handler;
        mForceDownload = isForceDownload;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    protected Snapshot doInBackground(Void... params) {

        Snapshot videoSnapshot = null;
        try {
            URL url = new URL(mUrl);
            DiskCacheManager cacheMgr = DiskCacheManager
                    .getInstance(mContext);

            CacheEntry entry = cacheMgr
                    .getEntry(getCacheType(), url);

            // The entry is fetched again after the reset because the first one describes the state
            // before it.
            if (mForceDownload) {
                cacheMgr.resetEntry(entry);
                entry = cacheMgr
                        .getEntry(getCacheType(), url);
            }

            File current = new File(entry.snapshot.getPath(1));
            Log.d(TAG, "current:" + current.getAbsolutePath()
                    + ",current.length() =  " + current.length()
                    + ",meta.totalLength =  " + entry.metadata.totalLength);
            // The ready flag alone is not enough: the file must also exist and be non-empty with
            // exactly totalLength bytes. For example, a flag of true with 4000 of 5000 bytes on
            // disk falls through to resumeDownload.
            if (entry.metadata.isContentReady && current.exists()
                    && current.length() != 0
                    && current.length() == entry.metadata.totalLength) {
                Log.d(TAG, "entry.metadata.isContentReady!!!");
                Log.d(TAG, "Cache hit for" + url);
                // Cache hit, set the result
                videoSnapshot = entry.snapshot;
            } else {
                Log.d(TAG, "Cache misses." + current.getAbsolutePath()
                        + ", Start to download " + url);
                // Get the snapshot after downloading video.
                videoSnapshot = resumeDownload(url, entry.snapshot,
                        entry.metadata);
            }

        } catch (Exception e) {
            // Any failure, including a malformed URL, leaves videoSnapshot null, which
            // onPostExecute reads together with mException.
            setException(e);
        }
        return videoSnapshot;
    }

    @Override
    protected void onPostExecute(Snapshot result) {
        // The done callback runs before the listener, so the manager frees this task's running
        // slot even if a listener callback throws.
        if (mTaskDoneListener != null) {
            mTaskDoneListener.onAsyncDownloadVideoTaskDone(this);
        }

        if (mListener != null) {
            if (result != null) {
                // The path is read before the snapshot is closed, because the listener receives
                // only the path.
                String mediaUri = result.getPath(1);
                result.close();
                if (mHandler == null) {
                    mListener.onSuccess(mFid, mUrl, mediaUri);
                } else {
                    mHandler.post(new NotifySuccessRunnable(mListener, mFid,
                            mUrl, mediaUri));
                }
            } else if (mException != null) {
                if (mHandler == null) {
                    mListener.onError(mUrl, mException);
                } else {
                    mHandler.post(new NotifyErrorRunnable(mListener, mUrl,
                            mException));
                }
            } else {
                // Reached when the result is null but no exception was stored; it is thrown on the
                // thread running onPostExecute.
                throw new IllegalArgumentException(
                        "Neither result nor exception is returned.");
            }
        }
    }

    @Override
    protected void onCancelled(Snapshot result) {
        // A cancelled task reports nothing to the DownloadListener; it only tells the owner that
        // the task is done.
        Log.w("Cancelled the download of ", mUrl);
        if (mTaskDoneListener != null) {
            mTaskDoneListener.onAsyncDownloadVideoTaskDone(this);
        }
    }

    private int getCacheType() {
        // Preview videos use cache type 2 and other videos type 1, while DownloadImageRunnable
        // uses type 0.
        return mIsPreviewVideo ? 2 : 1;
    }
    
    // Continues the download into the cache entry from the length already stored;
    // the edit is committed unless an I/O error occurs, in which case it is aborted.
    private Snapshot resumeDownload(URL url, Snapshot downloadSnapshot,
            CacheMeta meta) throws IOException {
        Log.d(TAG, "resumeDownload");
        Editor editor = null;
        FaultHidingRandomAccessFile out = null;
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        // Cleared only by an IOException, and it decides in the finally block whether the edit is
        // committed or aborted.
        boolean success = true;
        try {
            Log.d(TAG, "print meta:" + meta.toString());
            // The editor is taken before the snapshot is closed; the snapshot is not used again.
            editor = downloadSnapshot.edit();
            downloadSnapshot.close();
            out = editor.newRandomAccessFile(1);
            // The ready flag holds only while the file still has exactly totalLength bytes.
            if (out.mFile.length() != meta.totalLength) {
                meta.isContentReady = false;
            }

            if (!meta.isContentReady) {
                conn = (HttpURLConnection) url.openConnection();
                // The resume point is measured from the file itself, not taken from the stored
                // metadata.
                meta.currentLength = (int) out.mFile.length();
                // A totalLength of 0 marks a first download: the size comes from the response
                // headers and no Range header is sent. Otherwise, for example with 3000 of 10000
                // bytes on disk, the request asks for "bytes=3000-".
                if (meta.totalLength == 0) {
                    meta.totalLength = conn.getContentLength();
                } else {
                    String range = "bytes=" + meta.currentLength + "-";
                    conn.setRequestProperty("Range", range);
                }

                byte buffer[] = new byte[8192];
                // The write position comes from the actual file length, so bytes kept from an
                // interrupted run are appended to rather than overwritten. A response that is not
                // partial content carries the whole body and is written from the start.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // For example, a server that ignores the Range header and answers with a full
                    // body resets the offset to 0, so the body overwrites the file from its start.
                    meta.currentLength = 0;
                }
                out.seek(meta.currentLength);
                in = new BufferedInputStream(
                        conn.getInputStream());

                int bytes;
                // Each pass copies up to 8192 bytes and advances currentLength. The loop ends when
                // read returns -1 at end of stream, or 0.
                while ((bytes = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytes);
                    meta.currentLength += bytes;
                }
                Log.d(TAG, "finish download:" + meta.toString() + ", file = "
                        + out.mFile.getAbsolutePath());

            }
        } catch (IOException e) {
            success = false;
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d(TAG, "failed to close input ", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

            // Runs even after a failure. For example, currentLength 10000 with totalLength 10000
            // sets the flag, while 0 with 0 does not, so an unknown size never counts as complete.
            if (meta.currentLength == meta.totalLength && meta.totalLength != 0) {
                meta.isContentReady = true;
            }
            try {
                // The metadata is written through the same editor before the file is closed and
                // the edit is committed or aborted.
                DiskCacheManager.getInstance(mContext).setMetadata(
                        editor, meta);
                if (out != null) {
                    out.close();
                }
                if (editor != null) {
                    if (success) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
            } catch (IOException e) {
                // A failure to close or commit is only logged, and abortUnlessCommitted drops the
                // edit if it was not committed. The method still goes on to re-read and return the
                // entry.
                Log.d(TAG, "failed to commit ", e);
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
            }
        }
        // Re-read the entry to return its current snapshot.
        DiskCacheManager cacheMgr = DiskCacheManager
                .getInstance(mContext);
        // The returned snapshot stays open; onPostExecute closes it after reading its path.
        CacheEntry entry = cacheMgr.getEntry(getCacheType(), url);
        return entry.snapshot;
    }

    private void setException(Exception e) {
        mException = e;
    }
}
