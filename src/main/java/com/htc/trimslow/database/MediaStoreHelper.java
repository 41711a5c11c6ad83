/*
 * Wraps media-database work on video files: scanning a path into the index, looking up a row id by
 * path, resolving a content or file URI back to a path, deleting rows by path, and cloning sources
 * between URIs. Each operation exists in two forms that pass a flag to one shared private method.
 * The MMP form goes through MediaManager and its video URI. The MP form goes through the platform
 * MediaStore, where semi-video files carrying the hidden file-name mark are looked up in the
 * generic Files table. Failures are logged and reported as null, false or -1 rather than thrown.
 */
package com.htc.trimslow.database;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.htc.lib1.mediamanager.MediaManager;
import com.htc.lib1.mediamanager.MediaManagerStore;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.DBUtils;
import com.htc.trimslow.utils.HtcZoeUtil;
import com.htc.trimslow.utils.HyperlapseFileUtils;
import com.htc.trimslow.utils.Log;

import java.util.ArrayList;

public class MediaStoreHelper {
    /**
     * Both data-column constants resolve to the platform's "_data" column, so the video column
     * name also matches rows when the generic Files URI is queried.
     */
    public static final String FILE_DATA_COLUMN = MediaStore.Files.FileColumns.DATA;
    public static final String VIDEO_DATA_COLUMN = MediaStore.Video.Media.DATA;

    public static final Uri VIDEO_BASE_URI_MMP = MediaManagerStore.Video.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_BASE_URI_MP = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri FILE_BASE_URI = MediaStore.Files.getContentUri("external");

    //scan the file through MediaScannerConnection
    public static Uri MP_scanFile(Context context, String path) {
        return scanFile(context, path, false);
    }

    //scan the file through MediaManager, falling back to MP_scanFile when permissions are missing
    public static Uri MMP_scanFile(Context context, String path) {
        //check permission
        try {
            // Any non-null array, even an empty one, is treated as missing permissions and routes
            // the scan to the platform scanner. If the check itself throws, the MediaManager scan
            // still runs.
            String[] lostPermissions = MediaManager.getLostPermissions(context);
            if (lostPermissions != null) {
                for (String perm : lostPermissions) {
                    Log.w(TAG, "MMP_scanFile lost Permission = " + perm);
                }
                Log.w(TAG, "change MMP_scanFile to MP_scanFile because no Permission!");
                return MP_scanFile(context, path);
            } else {
                Log.i(TAG, "MMP_scanFile Permission granted!");
            }
        } catch (Exception e) {
            Log.w(TAG, "MediaManager.getLostPermissions exception!");
            e.printStackTrace();
        }

        return scanFile(context, path, true);
    }

    //blocks until the scan reports its result uri
    private static Uri scanFile(Context context, String filePath, boolean isMMP) {
        Log.d(TAG, "+++ scanFile path = " + filePath + " isMMP = " + isMMP);
        // The listener stores the scan result in the bundle and notifies the lock. The caller
        // keeps this object's monitor from before starting the scan until wait() releases it. A
        // callback that fires early therefore blocks on the monitor instead of notifying before
        // anyone waits.
        final Object lockObject = new Object();
        final Bundle uriBundle = new Bundle();
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                uriBundle.putParcelable("KEY_SCAN_RESULT_URI", uri);
                synchronized (lockObject) {
                    lockObject.notifyAll();
                }
            }
        };

        synchronized (lockObject) {
            if (isMMP) {
                Log.d(TAG, "MediaManager.scanFile!");
                MediaManager.scanFile(context,
                        new String[] {filePath}, null, listener);
            } else {
                Log.d(TAG, "MediaScannerConnection.scanFile!");
                MediaScannerConnection.scanFile(context,
                        new String[] {filePath}, null, listener);
            }

            try {
                Log.d(TAG, "wait MediaManager.scanFile() start");
                // Blocks the calling thread until the scan callback notifies. If interrupted,
                // execution falls through and the bundle may still hold no URI, so null is
                // returned.
                lockObject.wait();
                Log.d(TAG, "wait MediaManager.scanFile() leave");
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }

        Uri ret = (Uri) uriBundle.getParcelable("KEY_SCAN_RESULT_URI");
        Log.d(TAG, "--- scanFile result = " + ret);
        return ret;
    }

    /**
     * Returns false when the context is null, when any lost permission is reported, or when
     * cloneSources throws. Both URIs are converted to MediaManager form first, and the destination
     * is passed as a one-element list.
     */
    public static boolean MMP_cloneSources(Context context, Uri src, Uri dst) {
        boolean ret = false;
        if(context == null) {
            Log.e(TAG, "context is null!");
            return ret;
        }

        //check permission
        try {
            String[] lostPermissions = MediaManager.getLostPermissions(context);
            if (lostPermissions != null) {
                for (String perm : lostPermissions) {
                    Log.w(TAG, "MMP_cloneSources lost Permission = " + perm);
                }
                Log.w(TAG, "ignore MMP_cloneSources because no Permission!");
                return ret;
            } else {
                Log.i(TAG, "MMP_cloneSources Permission granted!");
            }
        } catch (Exception e) {
            Log.w(TAG, "MediaManager.getLostPermissions exception!");
            e.printStackTrace();
        }

        Log.d(TAG, "+++ cloneSources srcUri = " + src + " dstUri = " + dst);

        //convert URI
        Uri srcUri_mmp = convertURI_MPtoMMP(src);
        Uri dstUri_mmp = convertURI_MPtoMMP(dst);

        //set list
        ArrayList<Uri> list = new ArrayList<Uri>(1);
        list.add(dstUri_mmp);

        //cloneSources
        try {
            ret = MediaManager.cloneSources(context,
                    srcUri_mmp, list, null);
        } catch (Exception e) {
            Log.e(TAG, "cloneSources fail!");
            e.printStackTrace();
        }

        Log.d(TAG, "--- cloneSources result = " + ret);
        return ret;
    }

    public static int MP_getIdValue(Context context, String filePath) {
        return getIdValue(context, filePath, false);
    }

    public static int MMP_getIdValue(Context context, String filePath) {
        return getIdValue(context, filePath, true);
    }

    /**
     * Picks the table the same way as deleteDataFromDB. It queries the chosen URI for rows whose
     * data column equals filePath and returns the first row's _ID. It returns -1 for a null
     * context, no provider client, no matching row, or any exception, including a failed integer
     * parse.
     */
    private static int getIdValue(Context context, String filePath, boolean isMMP) {
        int id = -1;
        Log.d(TAG, "+++ getIdValu filePath = " + filePath);
        if(context == null) {
            Log.e(TAG, "context is null!");
            return id;
        }

        Cursor c = null;
        Uri baseUri;
        if (isMMP) {
            baseUri = MediaStoreHelper.VIDEO_BASE_URI_MMP;
        } else {
            // Only a semi-video whose name also has the hidden mark is looked up in the Files
            // table. Other paths, including semi-videos without the mark, use the video table.
            if (HtcZoeUtil.isSemiVideo(filePath) && HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(filePath)) {
                baseUri = MediaStoreHelper.FILE_BASE_URI;
            } else {
                baseUri = MediaStoreHelper.VIDEO_BASE_URI_MP;
            }
        }
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(baseUri);
            if(client != null) {
                c = client.query(baseUri, null,
                        MediaStoreHelper.VIDEO_DATA_COLUMN + "=?", new String[] {filePath}, null);
            }
            if (c == null || c.getCount() == 0) {
                id = -1;
            } else {
                c.moveToFirst();
                ContentValues values = new ContentValues();
                // cursorRowToContentValues stores non-blob columns as strings, which is why _ID is
                // read back as a String and parsed.
                DatabaseUtils.cursorRowToContentValues(c, values);
                id = Integer.parseInt((String) values.get(MediaStore.Video.VideoColumns._ID));
            }
        } catch (Exception e) {
            Log.e(TAG, "getIdValue fail!");
            e.printStackTrace();
            id = -1;
        } finally {
            // Closing the cursor and releasing the client in finally keeps the unstable client
            // from leaking when the query or the parse throws.
            DBUtils.closeCursor(c);
            DBUtils.releaseProviderClient(client);
        }
        Log.d(TAG, "--- getIdValu id = " + id);
        return id;
    }

    /**
     * Returns null for a null context or URI, for schemes other than content and file, and when no
     * row or client is found.
     */
    public static String getFilePath(Context context, Uri baseUri) {
        Log.d(TAG, "+++ getFilePath uri = " + baseUri);
        String filePath = null;
        if(context == null) {
            Log.e(TAG, "context is null!");
            return filePath;
        }

        if (baseUri != null) {
            Uri uri;
            // Chooses which provider to acquire by substring match on the URI text. For example, a
            // video item URI that extends the platform video base URI with "/42" contains that
            // base, so the platform video provider is used. Any URI matching neither video base
            // falls back to the Files provider.
            if (baseUri.toString().contains(VIDEO_BASE_URI_MP.toString())) {
                uri = VIDEO_BASE_URI_MP;
            } else if (baseUri.toString().contains(VIDEO_BASE_URI_MMP.toString())) {
                uri = VIDEO_BASE_URI_MMP;
            } else {
                uri = FILE_BASE_URI;
            }

            Log.d(TAG, "uri: " + baseUri);
            if ("content".equals(baseUri.getScheme())) {
                ContentProviderClient client = context.getContentResolver()
                        .acquireUnstableContentProviderClient(uri);
                if (client == null) {
                    Log.w(TAG, "Can't get content provider client");
                } else {
                    Cursor c = null;
                    try {
                        // The incoming URI is queried directly with no selection, so an item URI
                        // yields its own row. Only the first row's data column is read.
                        c = client.query(baseUri, null, null, null, null);
                        if (c == null || !c.moveToFirst()) {
                            Log.w(TAG, "cursor is null");
                        } else {
                            // getColumnIndexOrThrow throws when the column is absent. The catch
                            // below turns that into a warning and a null path.
                            filePath = c.getString(c.getColumnIndexOrThrow(FILE_DATA_COLUMN));
                        }
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                    } finally {
                        DBUtils.releaseProviderClient(client);
                        DBUtils.closeCursor(c);
                    }
                }
            } else if ("file".equals(baseUri.getScheme())) {
                // File-scheme URIs skip the database and take the path straight from the URI.
                filePath = CommonUtils.getUriPath(baseUri);
            }
        }
        Log.d(TAG, "--- getFilePath filePath = " + filePath);
        return filePath;
    }

    public static int MMP_deleteDataFromDB(Context context, String filePath) {
        return deleteDataFromDB(context, filePath, true);
    }

    public static int MP_deleteDataFromDB(Context context, String filePath) {
        return deleteDataFromDB(context, filePath, false);
    }

    /**
     * Returns the number of rows the provider deleted for an exact data-column match, so 0 means
     * nothing matched. It returns -1 for a null context, no client, or an exception.
     */
    private static int deleteDataFromDB(Context context, String filePath, boolean isMMP) {
        Log.d(TAG, "+++ deleteDataFromDB filePath = " + filePath + " isMMP = " + isMMP);
        int ret = -1;
        if(context == null) {
            Log.e(TAG, "context is null!");
            return ret;
        }

        // Table choice mirrors getIdValue, so a row found by one is deleted from the same table by
        // the other.
        Uri uri = null;
        if (isMMP) {
            uri = MediaStoreHelper.VIDEO_BASE_URI_MMP;
        } else {
            if (HtcZoeUtil.isSemiVideo(filePath) && HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(filePath)) {
                uri = MediaStoreHelper.FILE_BASE_URI;
            } else {
                uri = MediaStoreHelper.VIDEO_BASE_URI_MP;
            }
        }

        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if(client != null) {
                ret = client.delete(uri,
                        MediaStoreHelper.VIDEO_DATA_COLUMN + "=?", new String[] {filePath});
            } else {
                ret = -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteDataFromDB fail!");
            e.printStackTrace();
            ret = -1;
        } finally {
            DBUtils.releaseProviderClient(client);
        }

        Log.d(TAG, "--- deleteDataFromDB result = " + ret);
        return ret;
    }

    /**
     * Both converters delegate to MediaManager unchanged and only add logging.
     */
    public static Uri convertURI_MMPtoMP(Uri src) {
        Uri ret = MediaManager.convertURI_MMPtoMP(src);
        Log.d(TAG, "convertURI_MMPtoMP from " + src + " to " + ret);
        return ret;
    }

    public static Uri convertURI_MPtoMMP(Uri src) {
        Uri ret = MediaManager.convertURI_MPtoMMP(src);
        Log.d(TAG, "convertURI_MPtoMMP from " + src + " to " + ret);
        return ret;
    }

    /**
     * Shared log tag taken from the simple class name.
     */
    static final String TAG = MediaStoreHelper.class.getSimpleName();
}
