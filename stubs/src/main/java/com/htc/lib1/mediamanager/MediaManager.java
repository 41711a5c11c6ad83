// Stand-in for the HTC MediaManager library: MediaManager, the device's media service; here it reads the platform MediaStore.
package com.htc.lib1.mediamanager;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

public class MediaManager {
    private static final String TAG = "MediaManager";
    /** Expand status: finished, failed. */
    public static final int EXPAND_STATUS_COMPLETE = 2003;
    public static final int EXPAND_STATUS_ERROR = 2004;
    private static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private final Context mContext;
    private onMMServiceStatusListener mStatusListener;
    private onExpandResultListener mExpandListener;
    private int mNextExpandId = 1;

    public static abstract class onMMServiceStatusListener {
        public abstract void onServiceConnected();

        public abstract void onServiceDisconnected();

        public abstract void onServiceConnectionError(String error);
    }

    public static abstract class onExpandResultListener {
        public abstract void onExpandStatusChanged(int id, int status, Bundle bundle);

        public abstract void onExpandResult(int id, ArrayList<MediaObject> list, int total, Bundle bundle);

        public abstract void onCollectionUpdated(int id, Collection collection, Bundle bundle);
    }

    public static abstract class onGrantPermissionListener {
        public abstract void onGrantPermissionResult(String[] permissions, int[] results);
    }

    public static abstract class onHideSQLWhereStringCallbackListener {
        public abstract void onHideSQLWhereStringCallback(String where);
    }

    public static abstract class onShouldShowRequestPermissionRationaleListener {
        public abstract void onResult(boolean shouldShow);
    }

    public MediaManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setMMServiceStatusListener(onMMServiceStatusListener listener) {
        mStatusListener = listener;
    }

    public void setExpandResultListener(onExpandResultListener listener) {
        mExpandListener = listener;
    }

    /** Connects; the listener hears about it from another thread. 0 when the request was made. */
    public int connect() {
        final onMMServiceStatusListener listener = mStatusListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onServiceConnected();
                }
            }
        }, "MediaManager-connect").start();
        return 0;
    }

    public void disConnect() {
        if (mStatusListener != null) {
            mStatusListener.onServiceDisconnected();
        }
    }

    /** Null, as the service answers for a missing collection, when no media-store row is in the album (bucket). */
    public Collection getCollection(int sourceType, String type, String id, Bundle args) {
        if (id != null && !Collection.ALL_MEDIA.equals(id)) {
            Cursor c = mContext.getContentResolver().query(MediaManagerStore.Files.EXTERNAL_CONTENT_URI,
                    new String[] { "_id" }, "bucket_id=?", new String[] { id }, null);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    Log.d(TAG, "no collection " + id);
                    return null;
                }
            } finally {
                c.close();
            }
        }
        return new Collection(sourceType, type, id);
    }

    /** Lists the media of the collection on another thread; returns the expand id. */
    public int expand(final Collection collection, int flags, Bundle args) {
        final int id = mNextExpandId++;
        final onExpandResultListener listener = mExpandListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaObject> list;
                try {
                    list = query(collection);
                } catch (RuntimeException e) {
                    Log.w(TAG, "expand failed", e);
                    if (listener != null) {
                        listener.onExpandStatusChanged(id, EXPAND_STATUS_ERROR, null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onExpandResult(id, list, list.size(), null);
                    listener.onExpandStatusChanged(id, EXPAND_STATUS_COMPLETE, null);
                }
            }
        }, "MediaManager-expand").start();
        return id;
    }

    private ArrayList<MediaObject> query(Collection collection) {
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        String where = "(media_type=1 OR media_type=3)";
        String[] whereArgs = null;
        if (collection.getId() != null && !Collection.ALL_MEDIA.equals(collection.getId())) {
            where += " AND bucket_id=?";
            whereArgs = new String[] { collection.getId() };
        }
        Cursor c = mContext.getContentResolver().query(MediaManagerStore.Files.EXTERNAL_CONTENT_URI, new String[] {
                "_id", "_display_name", "_data", "mime_type", "media_type", "datetaken", "date_modified",
                "orientation", "width", "height", "duration" }, where, whereArgs, "datetaken DESC");
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(new MediaObject(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
                        c.getLong(5), c.getLong(6), c.getInt(7), c.getLong(8), c.getLong(9), c.getDouble(10), 0, 0,
                        MediaObject.SERVICE_TYPE_LOCAL));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Storage permissions the app still lacks; null when it has them all. */
    public static String[] getLostPermissions(Context context) {
        ArrayList<String> lost = new ArrayList<String>();
        for (String p : PERMISSIONS) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                lost.add(p);
            }
        }
        return lost.isEmpty() ? null : lost.toArray(new String[lost.size()]);
    }

    /** Reports the current grant state of each permission (a service cannot ask the user itself). */
    public static void grantPermissionsEx(Context context, String[] permissions, onGrantPermissionListener listener,
            Bundle options) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = context.checkSelfPermission(permissions[i]);
        }
        listener.onGrantPermissionResult(permissions, results);
    }

    public static void shouldShowRequestPermissionRationale(Context context,
            onShouldShowRequestPermissionRationaleListener listener) {
        listener.onResult(false);
    }

    /** Gives (from another thread) the SQL clause of hidden albums: none here. True when a callback follows. */
    public static boolean getAlbumHideSQLWhereString(Context context,
            final onHideSQLWhereStringCallbackListener listener, Bundle args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onHideSQLWhereStringCallback(null);
            }
        }, "MediaManager-hidden").start();
        return true;
    }

    public static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
    }

    /** Gives each destination the date taken of the source. */
    public static boolean cloneSources(Context context, Uri src, ArrayList<Uri> dsts, Bundle args) {
        Cursor c = context.getContentResolver().query(src, new String[] { MediaStore.MediaColumns.DATE_TAKEN },
                null, null, null);
        if (c == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            values.put(MediaStore.MediaColumns.DATE_TAKEN, c.getLong(0));
        } finally {
            c.close();
        }
        boolean ok = true;
        for (Uri dst : dsts) {
            ok &= context.getContentResolver().update(dst, values, null, null) > 0;
        }
        return ok;
    }

    /** MediaManager URIs are the MediaStore ones here. */
    public static Uri convertURI_MMPtoMP(Uri uri) {
        return uri;
    }

    public static Uri convertURI_MPtoMMP(Uri uri) {
        return uri;
    }
}
