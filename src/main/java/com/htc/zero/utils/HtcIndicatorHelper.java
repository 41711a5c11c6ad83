/*
 * Works out which media items need an indicator type looked up, fetches those types from the media
 * store on a background task, and caches them per file path. checkIndicator filters the items with
 * checkIfNeedQuery and hands the surviving paths to updateIndicator. updateIndicator runs one
 * AsyncTask on the serial executor, fills mIndicatorMap under mHashMapLock, and then notifies the
 * stored listener on the main thread. getTypeByPath reads the same map under the same lock, so
 * callers should wait for the listener callback before expecting new entries.
 */
package com.htc.zero.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.htc.lib1.mediamanager.MediaManagerStore;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class HtcIndicatorHelper {

    static final String TAG = "[" + AppValues.TAG + "][" + HtcIndicatorHelper.class.getSimpleName() + "]";
    /**
     * Maps a file path to the value from CommonUtils.getHtcType, or to -1 when the path was
     * queried but no matching row came back; the background task writes it and getTypeByPath reads
     * it, always under mHashMapLock.
     */
    HashMap<String, Integer> mIndicatorMap = new HashMap<String, Integer>();
    Object mHashMapLock = new Object();
    /**
     * Compiled lazily on first use and shared by every instance.
     */
    private static Pattern sContinuousShotCovertPattern = null;
    private static Pattern sAutoCapturePattern = null;

    /**
     * Overwritten by each checkIndicator call, so a finishing task notifies whichever listener was
     * stored last, not necessarily the one passed with its own paths.
     */
    OnIndicatorUpdateListener mOnIndicatorUpdateListener = null;

    public void checkIndicator(
            List<MediaItem> mediaItemList, Context context, OnIndicatorUpdateListener onIndicatorUpdateListener) {

        if (mediaItemList == null || mediaItemList.size() <= 0) {
            Log.w(TAG, "checkForIndicator, mediaItemList == null || mediaItemList.size() <= 0");
            return;
        }

        if (context == null) {
            Log.w(TAG, "checkForIndicator, context == null");
            return;
        }

        mOnIndicatorUpdateListener = onIndicatorUpdateListener;
        ArrayList<String> arrayToQuery = null;

        int mediaItemListSize = mediaItemList.size();
        MediaItem mediaItem = null;
        for (int i = 0; i < mediaItemListSize; i++) {
            mediaItem = mediaItemList.get(i);
            if (mediaItem == null) {
                continue;
            }

            String filePath = mediaItem.getPath();

            // Photos qualify only when their path matches the burst or auto-capture cover pattern;
            // every video with a non-null path qualifies.
            if (checkIfNeedQuery(filePath, mediaItem.getItemType()) == true) {
                if (arrayToQuery == null) {
                    arrayToQuery = new ArrayList<String>();
                }

                arrayToQuery.add(filePath);
            }
        }

        // When nothing qualifies, no background task is started and the listener is never called.
        if (arrayToQuery != null && arrayToQuery.size() > 0) {
            updateIndicator(context, arrayToQuery);
        }
    }

    /**
     * For example, ".../IMAG0005_BURST002_COVER.jpg" with type "photo" returns true, a plain photo
     * path returns false, and a null path returns false whatever the type.
     */
    private boolean checkIfNeedQuery(String filePath, String mediaType) {
        boolean ret = false;
        if (filePath != null) {
            if ("photo".equals(mediaType)) {
                if (isBurstShot(filePath) == true || isAutoCapture(filePath) == true) {
                    ret = true;
                }
            } else if ("video".equals(mediaType)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Synchronized so that threads racing on the first call see a single compiled instance;
     * "/DCIM/IMAG0012_BURST003_COVER.jpg" matches, with group 1 capturing everything up to
     * "_BURST".
     */
    public static synchronized Pattern getContinuousShotCovertPattern() {
        if (sContinuousShotCovertPattern == null) {
            sContinuousShotCovertPattern = Pattern.compile("(.*IMAG\\d+_BURST)\\d+_COVER.*");
        }
        return sContinuousShotCovertPattern;
    }

    public static synchronized Pattern getAutoCapturePattern() {
        if (sAutoCapturePattern == null) {
            sAutoCapturePattern = Pattern.compile("(.*IMAG\\d+_SELFIE)\\d+_COVER.*");
        }
        return sAutoCapturePattern;
    }

    /**
     * Uses matches(), so the whole path must fit the pattern and not just a substring.
     */
    private boolean isBurstShot(String path) {
        boolean ret = false;
        Pattern pattern = getContinuousShotCovertPattern();
        if (path != null) {
            if (true == pattern.matcher(path).matches()) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isAutoCapture(String path) {
        boolean ret = false;
        Pattern pattern = getAutoCapturePattern();
        if (path != null) {
            if (true == pattern.matcher(path).matches()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Does the store query off the main thread; the result is true only when new entries were
     * merged into mIndicatorMap, and only then is the listener called.
     */
    private void updateIndicator(final Context context, final ArrayList<String> list) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (list == null || list.size() <= 0) {
                    return false;
                }

                if (context == null) {
                    Log.w(TAG, "updateIndicator, context is null!");
                    return false;
                }

                // The lock is held only while checking the cache and is released before the slow
                // query, so getTypeByPath is not blocked during the query.
                synchronized (mHashMapLock) {
                    String zoeCoverPath = context.getExternalCacheDir().getPath();
                    int counter = 0;

                    for (String path : list) {
                        if (path == null) {
                            counter++;
                            continue;
                        } else if (mIndicatorMap.get(path) == null && !path.startsWith(zoeCoverPath)) {
                            continue;
                        } else {
                            counter++;
                        }
                    }

                    // For example, with three paths where two are already cached and one is new
                    // and outside the cache directory, counter is 2, which differs from 3, so the
                    // query runs.
                    if (counter == list.size()) {
                        Log.d(TAG, "updateIndicator, all match, skip query!");
                        return false;
                    }
                }

                Cursor cursor = null;
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    Log.w(TAG, "updateIndicator, ContentResolver is null!");
                    return false;
                }

                ContentProviderClient contentProviderClient = contentResolver
                        .acquireContentProviderClient(MediaManagerStore.Files.EXTERNAL_CONTENT_URI);

                if (contentProviderClient != null) {
                    try {
                        // The selection is not limited to the listed paths, so every row matching
                        // the flag conditions is fetched and cached, and later calls for those
                        // paths can skip the query.
                        cursor = contentProviderClient
                                .query(
                                        MediaManagerStore.Files.EXTERNAL_CONTENT_URI,
                                        new String[] { "_data", "htc_type", "favorite" },
                                        CommonUtils.SQL_ALL_MEDIA + " AND ((favorite&16>0 AND favorite&32>0) OR ("
                                                + "htc_type&4>0) OR ("
                                                + "htc_type&2048>0 AND htc_type&4096>0))",
                                        null, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        // Released in finally so the provider client is returned even when the
                        // query throws.
                        contentProviderClient.release();
                    }
                }

                // Null here means either no provider client was available or the query threw a
                // RemoteException.
                if (cursor == null) {
                    Log.w(TAG, "updateIndicator, onPostExecute, cursor == null");
                    return false;
                }

                HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
                // Process query result
                String path = null;
                int htcType = 0;
                int favorite = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    htcType = cursor.getInt(1);
                    favorite = cursor.getInt(2);

                    path = cursor.getString(0);
                    // Columns are read by position in the projection: 0 is _data, 1 is htc_type, 2
                    // is favorite.
                    hashMap.put(path, CommonUtils.getHtcType(htcType, favorite));

                    cursor.moveToNext();
                }

                cursor.close();

                // Make sure we can get each path into the map, so we don't need
                // to query the same one again
                int listSize = list.size();
                String pathEntry = null;
                for (int i = 0; i < listSize; i++) {
                    pathEntry = list.get(i);
                    // Every requested path that the query did not return is stored as -1, so the
                    // cache check counts it as handled and it is not queried again.
                    if (hashMap.get(pathEntry) == null) {
                        hashMap.put(pathEntry, -1);
                    }
                }

                if (hashMap.size() > 0) {
                    synchronized (mHashMapLock) {
                        // putAll replaces any earlier value for the same path with the fresh
                        // result.
                        mIndicatorMap.putAll(hashMap);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread after doInBackground; a false result, as when the query
                // was skipped, does not notify the listener.
                if (true == result && mOnIndicatorUpdateListener != null) {
                    mOnIndicatorUpdateListener.onIndicatorUpdate();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Returns null for a path that has never been queried and -1 for one that was queried but
     * matched no row.
     */
    public Integer getTypeByPath(String filePath) {
        synchronized (mHashMapLock) {
            return mIndicatorMap.get(filePath);
        }
    }
}
