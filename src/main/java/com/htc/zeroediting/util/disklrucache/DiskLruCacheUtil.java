/*
 * Saves a cover bitmap as a JPEG entry in a disk LRU cache and remembers the absolute path of that
 * entry's file for later callers. saveCoverToDisk opens the cache if needed and writes the bitmap
 * under a key made from the current time. It then resolves that entry's file path into a static
 * field, which getCoverPath returns. All cache access is serialized on one lock object, and a
 * starting flag makes the path lookup wait until initialization has run at least once.
 */
package com.htc.zeroediting.util.disklrucache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DiskLruCacheUtil {
    private static final String TAG = DiskLruCacheUtil.class.getSimpleName();
    
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the total size past which the library evicts the least
     * recently used entries.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;
    
    /**
     * Each entry is opened with one value, so index 0 is the only slot.
     */
    private static final int DISK_CACHE_INDEX = 0;
    
    private static DiskLruCache mDiskLruCache = null;
    private static final Object mDiskCacheLock = new Object();
    
    /**
     * Last resolved cover path; it stays null until a save succeeds and keeps its previous value
     * if a later save fails.
     */
    private static String mCoverPath = null;
    
    /**
     * Cleared once initDiskLruCache finishes, even when opening failed, so threads waiting in
     * genFilePah are released either way.
     */
    private static boolean mDiskCacheStarting = true;
    
    private static void initDiskLruCache(Context context) {
        Log.d(TAG, "initDiskLruCache");
        synchronized (mDiskCacheLock) {
            // Reopens only when there is no cache or it was closed, so repeated saves reuse the
            // same instance.
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                try {
                    File cacheDir = getDiskCacheDir(context, "cover");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // Passing the app version code makes the library discard existing entries when
                    // the version changes.
                    mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, DEFAULT_DISK_CACHE_SIZE);
                    Log.d(TAG, "Disk cache initialized, dir path = " + cacheDir.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "initDiskCache - " + e);
                }
            } else {
                Log.d(TAG, "initDiskCache is no need to initialize");
            }
            mDiskCacheStarting = false;
            // Wakes any thread waiting in genFilePah for initialization.
            mDiskCacheLock.notifyAll();
        }
    }
    
    private static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Uses the app's external pictures directory when storage is mounted or built in, and the
        // internal files directory otherwise; the unique name is appended as a subdirectory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }
    
    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.d(TAG, "getAppVersion = " + info.versionCode);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback version when the package lookup fails.
        return 1;
    }

    private static void addBitmapToDiskLruCache(Bitmap bitmap) {
        Log.d(TAG, "addBitmapToDiskLruCache");
        if (bitmap != null) {
            String key = null;
            synchronized (mDiskCacheLock) {
                if (mDiskLruCache != null) {
                    OutputStream outStream = null;
                    DiskLruCache.Editor editor = null;
                    // Millisecond timestamp key; two saves in the same millisecond share a key, so
                    // the later entry replaces the earlier one.
                    key = genKeyByTimeStamp();
                    try {
                        editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            outStream = editor.newOutputStream(DISK_CACHE_INDEX);                     
                            // Writes a full-quality JPEG. commit publishes the entry only if
                            // compression succeeded; otherwise abort discards the partial write.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                                editor.commit();
                                Log.d(TAG, "addBitmapToDiskLruCache success, key = " + key);
                            } else {
                                editor.abort();
                            }
                            // flush writes the journal so the entry's state is recorded on disk.
                            mDiskLruCache.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "addBitmapToDiskLruCache - " + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "addBitmapToDiskLruCache - " + e);
                    } finally {
                        try {
                            if (outStream != null) {
                                outStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Runs after the lock above is released and takes the lock again itself. If the cache
            // was null, key is still null here and the lookup is skipped.
            genFilePah(key);
        } else {
            Log.d(TAG, "no Bitmap");
        }
    }
    
    private static void genFilePah(String key) {
        Log.d(TAG, "genFilePah");
        synchronized (mDiskCacheLock) {
            // Wait for disk cache to initialize
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    Log.d(TAG, "getBitmapFromDiskCache wait - " + e);
                }
            }
            if (mDiskLruCache != null) {
                try {
                    final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                        // The library stores value index 0 of key k as the file "k.0" in the cache
                        // directory, e.g. key "12345" gives ".../cover/12345.0"; the path stays
                        // valid only while the entry is not evicted.
                        mCoverPath = new File(mDiskLruCache.getDirectory(), key + "." + DISK_CACHE_INDEX).getAbsolutePath();
                        Log.d(TAG, "Disk cache hit : " + mCoverPath);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "getBitmapFromDiskCache - " + e);
                }
            }
        }
    }
    
    
    private static String genKeyByTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
    
    /**
     * Opening comes first so the add step finds a cache. If opening fails, nothing is written and
     * the cover path is unchanged.
     */
    public static void saveCoverToDisk(Context context, Bitmap bitmap) {
        Log.d(TAG, "saveCoverToDisk");
        initDiskLruCache(context);
        addBitmapToDiskLruCache(bitmap);
    }
    
    /**
     * Returns the path from the most recent successful save, or null if there has been none.
     */
    public static String getCoverPath() {
        Log.d(TAG, "getCoverPath " + mCoverPath);
        return mCoverPath;
    }
}
