package com.htc.zeroediting.export;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.htc.lib1.mediamanager.MediaManager;
import com.htc.zeroediting.util.CommonUtils;

import java.util.ArrayList;

public class MediaStoreHelper {

    static final String TAG = MediaStoreHelper.class.getSimpleName();

    /**
     * Using the context to get {@link ContentProviderClient} for MediaProvider
     * of MediaStore
     */
    public static ContentProviderClient getContentProviderCleint(Context context)
    {
        // The unstable client keeps a provider crash from killing this process. Returns null for a
        // null context, and the caller must release the client.
        return context != null ?
                context.getContentResolver().acquireUnstableContentProviderClient(Video.Media.EXTERNAL_CONTENT_URI) : null;
    }

    public static ContentValues getContentValuesByFilePath(Context context, String videopath) {
        ContentValues returnValues = new ContentValues();
        ContentProviderClient providerClient = getContentProviderCleint(context);

        Cursor cursor = null;
        try {
            // Without a client no query runs, and the null cursor leads to a null return below.
            if(providerClient != null) {
                cursor = providerClient.query(Video.Media.EXTERNAL_CONTENT_URI,
                        null, Video.Media.DATA + "=?", new String[] { videopath }, null);
            }
            // Returns null instead of an empty ContentValues when no row matches or the query
            // fails.
            if(null != cursor && cursor.getCount() != 0) {
                // If several rows share the path, only the first row is copied.
                cursor.moveToFirst();

                DatabaseUtils.cursorRowToContentValues(cursor, returnValues);
            } else {
                Log.w(TAG, "Query result cursor is empty");
                return null;
            }
        } catch (Exception exception) {
            Log.w(TAG, "getContentValuesByFilePath fail : " + exception.getMessage(), exception);
            return null;
        } finally {
            // Runs on every path, including the early null returns, so both cursor and client are
            // always handed back.
            CommonUtils.closecursor(cursor);
            CommonUtils.releaseProviderClient(providerClient);
        }
        return returnValues;
    }

    /**
     * Helper method to get data field value by MediaProvider Uri.
     * <br/> Only get absolute path by Uri in MediaProvider.
     *
     * @param context Context
     * @param uri The Uri from MediaStore
     * @return The absolute path by the given uri
     */
    public static String getFilePath(Context context, Uri uri) {
        Log.d(TAG, "+++ getFilePath() - uri: " + uri);

        String filePath = null;
        if(null != uri) {
            Log.d(TAG, "uri: " + uri);
            // Only content and file schemes are resolved; any other scheme, or a null uri, gives
            // null.
            if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            {
                ContentProviderClient providerClient = getContentProviderCleint(context);
                if(providerClient != null) {
                    Cursor cursor = null;
                    try {
                        cursor = providerClient.query(uri, null, null, null, null);
                        if(cursor != null && cursor.moveToFirst()){
                            // getColumnIndexOrThrow throws IllegalArgumentException when DATA is
                            // absent; only RemoteException is caught here, so that error reaches
                            // the caller.
                            filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        } else {
                            Log.w(TAG, "cursor is null");
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, e.getMessage(), e);
                    } finally {
                        CommonUtils.releaseProviderClient(providerClient);
                        CommonUtils.closecursor(cursor);
                    }
                } else {
                    Log.w(TAG, "Can't get content provider client");
                }
            } else if(ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                filePath = CommonUtils.getUriPath(uri);
            }
        }

        Log.d(TAG, "--- getFilePath() - filePath: " + filePath);
        return filePath;
    }

    /**
     * Scan the media file by given path.
     *
     * @param context Context
     * @param path The media path to scan.
     *
     * @return the scanned media file Uri
     */
    public static Uri scanFile(Context context, String path)
    {
        Log.d(TAG, "+++ scanFile() - path: " + path);

        // A new lock and bundle per call, so concurrent scans never wake each other.
        final Object scanLock = new Object();
        final Bundle scanResult = new Bundle();

        ScanCompletedListener listener = new ScanCompletedListener(scanResult, scanLock);

        // The lock is held across scanFile, so the listener's notify, which needs this lock,
        // cannot run before wait releases it.
        synchronized (scanLock) {
            MediaManager.scanFile(context, new String[] { path }, null, listener);
            try {
                Log.d(TAG, "wait MediaManager.scanFile() start");
                // Waits with no timeout until the listener notifies. If interrupted, it falls
                // through and the result may be null.
                scanLock.wait();
                Log.d(TAG, "wait MediaManager.scanFile() leave");
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }

        // This key must match the one ScanCompletedListener writes.
        Uri uri = scanResult.getParcelable("KEY_SCAN_RESULT_URI");
        Log.d(TAG, "--- scanFile() - result: " + uri);

        return uri;
    }

    /**
     * Clone media item from source Uri to destination Uri.
     *
     * @see MediaManager#cloneSources
     * @param context Context
     * @param srcUri The source Uri to clone to other album.
     * @param dstUri The destination base Uri to clone source item to.
     *
     * @return true if clone source item successfully; otherwise false
     */
    public static boolean cloneSources(Context context, Uri srcUri, Uri dstUri) {
        Log.d(TAG, "+++ cloneSources() - srcUri: " + srcUri + "  dstUri: " + dstUri);

        // MediaManager takes a list of destinations; this wraps the single dstUri.
        ArrayList<Uri> sources = new ArrayList<Uri>(1);
        sources.add(dstUri);
        boolean result = MediaManager.cloneSources(context, srcUri, sources, null);

        Log.d(TAG, "--- cloneSources() - result: " + result);

        return result;
    }
}
