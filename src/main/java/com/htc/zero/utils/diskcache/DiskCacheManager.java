/*
 * Keeps three lazily opened DiskLruCache stores for photos, videos and previews, each keyed by the
 * string hash of a URL. Callers get back a CacheEntry that pairs an open snapshot with its JSON
 * metadata. getEntry picks the store by type and resolves hash collisions by probing suffixed
 * keys; when no key matches, createNewEntry writes fresh metadata and reads it back. Value index 0
 * of an entry holds the Gson-serialized CacheMeta, and index 1 is the content slot. Callers own
 * the returned snapshot: resetEntry clears the download state and closes it, and setMetadata
 * writes updated metadata into an editor that the caller commits.
 */
package com.htc.zero.utils.diskcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The manager for the disk cache.
 */
public class DiskCacheManager {
    private static final String TAG = DiskCacheManager.class.getSimpleName();

    /**
     * Single process-wide instance, created by getInstance under the class lock.
     */
    private static DiskCacheManager sInstance;

    private Context mContext;

    private DiskLruCache mPhotoCache;
    private DiskLruCache mVideoCache;
    private DiskLruCache mPreviewCache;

    /**
     * Stores the application context, so the singleton never keeps the caller's own context alive.
     * Later calls only check their argument for null and otherwise ignore it.
     */
    public static synchronized DiskCacheManager getInstance(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (null == sInstance) {
            sInstance = new DiskCacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DiskCacheManager(Context context) {
        mContext = context;
    }

    /**
     * Closes whichever caches were opened; a cache that was never requested is still null and is
     * skipped.
     */
    @Override
    protected void finalize() throws IOException {
        if (null != mPhotoCache) {
            mPhotoCache.close();
        }
        if (null != mVideoCache) {
            mVideoCache.close();
        }
        if (null != mPreviewCache) {
            mPreviewCache.close();
        }
    }

    /**
     * Type 0 selects the photo store, 1 the video store and 2 the preview store; any other type
     * throws. The returned entry carries an open snapshot that the caller must close.
     */
    public synchronized CacheEntry getEntry(int type, URL url) throws IOException {
        if (null == url) {
            throw new IllegalArgumentException("'url' is null.");
        }

        DiskLruCache cache;
        switch (type) {
            case 0:
                cache = getPhotoCache();
                break;
            case 1:
                cache = getVideoCache();
                break;
            case 2:
                cache = getPreviewCache();
                break;
            default:
                throw new IllegalArgumentException("Unsupported 'type': " + type);
        }

        // Different URLs can share a hashCode, so this key is only a first guess; the URL stored
        // in the metadata decides the match.
        String key = String.valueOf(url.hashCode());
        DiskLruCache.Snapshot subTask = cache.get(key);
        if (subTask != null) {
            int size = 0;
            CacheMeta metaData = getMetadata(subTask);
            String keyName = key;
            // Walk the "_N" suffixed keys until an entry for this exact URL is found (hash collisions).
            while (subTask != null && (!url.toString().equals(metaData.url))) {
                // Each snapshot that does not match is closed before the next probe, so no probe
                // is left open.
                subTask.close();
                // Example: if key "123" holds another URL, the probes run "123_0", "123_1" and so
                // on, and the first missing key gets a new entry for this URL.
                keyName = key + "_" + (size++);
                subTask = cache.get(keyName);
                if (subTask == null) {
                    return createNewEntry(cache, url, keyName);
                }
                metaData = getMetadata(subTask);
            }
            Log.e(TAG, "Getting cache with key: " + keyName + ", url: " + url);
            // On a match, the still-open snapshot is handed over together with its parsed
            // metadata.
            return new CacheEntry(keyName, subTask, metaData);
        } else {
            return createNewEntry(cache, url, key);
        }
    }

    /**
     * Writes a CacheMeta holding only the URL (not ready, both lengths 0) at index 0 and an empty
     * string at index 1, and commits. It then reads the entry back, so the caller gets a readable
     * snapshot.
     */
    private CacheEntry createNewEntry(DiskLruCache cache, URL url, String key) throws IOException {
        Log.e(TAG, "Create new entry with key: " + key + ", url: " + url);

        // Put metadata
        CacheMeta metaData = new CacheMeta();
        metaData.url = url.toString();
        DiskLruCache.Editor editor = cache.edit(key);
        editor.set(0, new Gson().toJson(metaData));
        editor.set(1, "");
        editor.commit();

        // Get metadata
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            // should never be here.
            Log.e(TAG, "No snapshot found after submit the edit with key: " + key);
            throw new IOException();
        }
        CacheMeta meta = getMetadata(snapshot);
        return new CacheEntry(key, snapshot, meta);
    }

    /**
     * Get data from the snapshot
     */
    private CacheMeta getMetadata(DiskLruCache.Snapshot snapshot) throws IOException {
        // Parses the JSON stored at value index 0 into a CacheMeta.
        return new Gson().fromJson(snapshot.getString(0), CacheMeta.class);
    }

    /**
     * Reset the cache entry. After that, the entry should act like a newly created entry.
     * 
     * @param entry
     */
    public void resetEntry(CacheEntry entry) {
        Log.e(TAG, "reset cache entry");
        // The in-memory metadata is reset before the write, so entry.metadata shows the reset
        // state even if the write fails.
        CacheMeta metadata = entry.metadata;
        metadata.isContentReady = false;
        metadata.totalLength = 0;
        metadata.currentLength = 0;
        DiskLruCache.Editor editor = null;
        try {
            editor = entry.snapshot.edit();
            setMetadata(editor, metadata);
            editor.commit();
        } catch (IOException e) {
            if (null != editor) {
                editor.abortUnlessCommitted();
            }
        } finally {
            // The snapshot is closed in every case, so the entry cannot be read through
            // afterwards.
            entry.snapshot.close();
        }
    }

    // =================================================================================================================
    // ==================== Methods for meta data
    // =================================================================================================================
    public void setMetadata(DiskLruCache.Editor editor, CacheMeta meta) throws IOException {
        if (null == editor) {
            throw new IllegalArgumentException("'editor' is null.");
        }
        if (null == meta || TextUtils.isEmpty(meta.url)) {
            throw new IllegalArgumentException("'meta' is null or the url is invalid.");
        }
        // Example: totalLength 500 and currentLength 500 with isContentReady false is stored as
        // ready. A fresh or reset entry (0 and 0) stays not ready, because totalLength must be
        // nonzero.
        if ((meta.currentLength == meta.totalLength) && (meta.totalLength != 0)
                && (!meta.isContentReady)) {
            // It happens if the caller sets: currentLength = totalLength and forget to set the
            // isContentReady to true.
            Log.e(TAG, "The content looks ready but caller sets isContentReady to false. Force override the value.");
            meta.isContentReady = true;
        }
        // Only index 0 is written here; committing the editor is left to the caller.
        editor.set(0, new Gson().toJson(meta));
    }

    /**
     * Open the photo cache.
     */
    private synchronized DiskLruCache getPhotoCache() throws IOException {
        // Opened on first use in a hidden folder under the app's external cache directory. The
        // array has one element per value index, with null for the metadata index 0.
        if (null == mPhotoCache) {
            mPhotoCache = DiskLruCache.open(new File(mContext.getExternalCacheDir(),
                    ".photos"), 3, 2, 67108864L,
                    new String[] {
                        null, "jpg"
            });
        }
        return mPhotoCache;
    }

    /**
     * Open the video cache.
     */
    private synchronized DiskLruCache getVideoCache() throws IOException {
        // Same layout as the photo store, but with a larger size argument and "mp4" for index 1.
        if (null == mVideoCache) {
            mVideoCache = DiskLruCache.open(new File(mContext.getExternalCacheDir(),
                    ".videos"), 3, 2, 536870912L,
                    new String[] {
                        null, "mp4"
            });
        }
        return mVideoCache;
    }

    /**
     * Open the preview cache.
     */
    private synchronized DiskLruCache getPreviewCache() throws IOException {
        // Same numeric arguments as the photo store; only the folder and the "mp4" element for
        // index 1 differ.
        if (null == mPreviewCache) {
            mPreviewCache = DiskLruCache.open(new File(mContext.getExternalCacheDir(),
                    ".previews"), 3, 2, 67108864L,
                    new String[] {
                        null, "mp4"
            });
        }
        return mPreviewCache;
    }

    /**
     * The structure to hold a snapshot and its meta. Since it has snapshot, it also needs close() method to release it at
     * last.
     */
    public static class CacheEntry {
        /**
         * Fields are public and mutable; resetEntry changes metadata in place and closes snapshot.
         */
        public CacheEntry(String key, DiskLruCache.Snapshot snapshot, CacheMeta metadata) {
            this.key = key;
            this.snapshot = snapshot;
            this.metadata = metadata;
        }

        public String key;
        public DiskLruCache.Snapshot snapshot;
        public CacheMeta metadata;
    }

    /**
     * The meta data of each task
     */
    public static class CacheMeta {

        /**
         * getEntry compares url to tell hash-colliding entries apart. Gson uses these field names
         * as the JSON keys.
         */
        public String url; // complete URL
        public boolean isContentReady; // true if content downloading complete
        public int totalLength; // complete length
        public int currentLength; // current downloaded length

        @Override
        public String toString() {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("[CacheMeta][" + super.toString() + "]");
            strBuf.append("uri:" + url + " ");
            strBuf.append(", " + "isContentReady:" + isContentReady + " ");
            strBuf.append(", " + "totalLength:" + totalLength + " ");
            strBuf.append("," + "currentLength:" + currentLength);
            return strBuf.toString();
        }
    }
}
