/*
 * Keeps one table, download_details, that maps a server file id, xid, remote URL and local path,
 * stored through DownloadDBHandler. A single instance is created lazily from the application
 * context. The id, URL and path lookups check that the recorded local file still exists; when it
 * does not, they delete that URL's rows and return null. Database access is serialized on
 * dbHandler. addFileDetail and updateFileDetail also lock the portal itself, the same monitor
 * callers hold to group a lookup with a delete.
 */
package com.htc.zero.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.DownloadDBHandler;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.LogUtils;

import java.io.File;

public class FilePortal {
    private static final String TAG = "FilePortal";
    private static FilePortal filePortal;
    /**
     * Each clause binds its values as query arguments through the ? placeholders.
     */
    private static String sIdXidClause = "file_id=? AND file_xid=?";
    private static String sIdClause = "file_id=?";
    private static String sPathClause = "file_path=?";
    /**
     * Matches rows recorded by path that have no server id yet; updateFileDetail relies on it.
     */
    private static String sPathWithNullIdClause = "file_path=? AND file_id is NULL";
    private static String sUrlClause = "file_url=?";
    
    private Context mContext;
    private DownloadDBHandler dbHandler;
        
    private FilePortal(Context context) {
        Log.d(TAG, LogUtils.getMethodName());
        mContext = context;
        dbHandler = DownloadDBHandler.getInstance(mContext);
    }
    
    /**
     * Synchronized on the class so only one instance is built. After the first call, the context
     * argument is ignored.
     */
    public synchronized static FilePortal getInstance(Context context) {
        if (filePortal == null) 
            filePortal = new FilePortal(context.getApplicationContext());
        
        return filePortal;
    }
    
    /**
     * The next getInstance builds a new instance; references already handed out keep using the old
     * one.
     */
    public synchronized static void clearInstance() {
        filePortal = null;
    }

    public FileDetailInfo lookupFileDetailsById(String id) {
        FileDetailInfo detail = null;
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            String columns[] = null ;
            Cursor cursor = null;
            
            try {
                // A null column list returns every column.
                cursor = db.query("download_details", columns, sIdClause, new String[] {id}, null, null, null);
                if(cursor == null) {
                    return null;
                }
                
                // The loop stops after the first row, so if several rows share an id, only the
                // first one in database order is checked.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // If that row's file is gone, all rows with its URL are deleted and null is
                    // returned.
                    detail = deleteFileDetailIfCacheNotExist(new FileDetailInfo(cursor));
                    break;
                }
                FileTools.closeQuietly(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return detail;
    }
    
    public FileDetailInfo lookupFileDetailsByUrl(String url) {
        FileDetailInfo detail = null;
        // A null or empty URL returns null without querying.
        if (TextUtils.isEmpty(url)) return null;
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            String columns[] = null ;
            Cursor cursor = null;
            
            try {
                cursor = db.query("download_details", columns, sUrlClause, new String[] {url}, null, null, null);
                if(cursor == null) {
                    return null;
                }
                
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    detail = deleteFileDetailIfCacheNotExist(new FileDetailInfo(cursor));
                    break;
                }
                FileTools.closeQuietly(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return detail;
    }

    /**
     * Works like lookupFileDetailsByUrl but matches on the local path.
     */
    public FileDetailInfo lookupFileDetailsByPath(String path) {
        FileDetailInfo detail = null;
        if (TextUtils.isEmpty(path)) return null;
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            Cursor cursor = null;

            try {
                cursor = db.query("download_details", null, sPathClause, new String[] {path}, null, null, null);
                if(cursor == null) {
                    return null;
                }

                // Like the other lookups, only the first matching row is considered.
                if (cursor.moveToFirst()) {
                    detail = deleteFileDetailIfCacheNotExist(new FileDetailInfo(cursor));
                }
                FileTools.closeQuietly(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return detail;
    }

    /**
     * The server file id recorded for a local path, or null.
     */
    public String lookupFileIdByPath(String path) {
        FileDetailInfo detail = lookupFileDetailsByPath(path);
        return detail == null ? null : detail.getFileId();
    }

    private FileDetailInfo deleteFileDetailIfCacheNotExist(FileDetailInfo detail) {
        if (detail != null) {
            File file = new File(detail.getFilePath());
            if (!file.exists()) {
                // Deletes by URL, so every row sharing this URL goes, not only this one.
                deleteFileDetailByUrl(detail);
                return null;
            }
        }
        return detail;
    }
    
    /**
     * Inserts only when no record with an existing file matches the id, or else the URL; a null id
     * or URL skips that check. For example, addFileDetail("a", null, p, "u") with a live row for
     * id "a" inserts nothing, even when p differs.
     */
    public synchronized void addFileDetail(String id, String xid, String path, String url) {
        Log.d(TAG, LogUtils.getMethodName() + " id:" + id + ", xid:" + xid + ", path:" + path);    
        if (id != null && lookupFileDetailsById(id) != null) {
            Log.d(TAG, LogUtils.getMethodName() + " id:" + id + " available");
        } else if (url != null && lookupFileDetailsByUrl(url) != null) {
            Log.d(TAG, LogUtils.getMethodName() + " url:" + url + " available");
        } else {
            FileDetailInfo detail = new FileDetailInfo();
            detail.setFileId(id);
            detail.setFileXid(xid);
            detail.setFilePath(path);
            detail.setFileUrl(url);
            insertRecord(detail);
        }
    }
      
    public int deleteFileDetailById(String id) {
        int count = 0;
        // The lookup may itself delete the row, by URL, when its file is missing; this call then
        // returns 0.
        FileDetailInfo detail = lookupFileDetailsById(id);
        if (detail != null)
            count = deleteFileDetailById(detail);
        
        return count;
    }
    
    public int deleteFileDetailById(FileDetailInfo detail) {
        int count = 0;
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getWritableDatabase();
           
            try {
                // Removes every row with this id, not only the one that was looked up.
                count = db.delete("download_details", sIdClause, new String[] {detail.getFileId()});
            } catch(Exception e) {
                Log.d(TAG, LogUtils.getMethodName() + " exp:" + e.getMessage());
            } finally {
                FileTools.closeQuietly(db);
            }
        }
        Log.d(TAG, LogUtils.getMethodName() + " count:" + count); 
        return count;
    }
    
    public int deleteFileDetailByUrl(FileDetailInfo detail) {
        int count = 0;
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getWritableDatabase();
           
            try {
                count = db.delete("download_details", sUrlClause, new String[] {detail.getFileUrl()});
            } catch(Exception e) {
                Log.d(TAG, LogUtils.getMethodName() + " exp:" + e.getMessage());
            } finally {
                FileTools.closeQuietly(db);
            }
        }
        Log.d(TAG, LogUtils.getMethodName() + " count:" + count); 
        return count;
    }
    
    private void insertRecord(FileDetailInfo detail) {
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_id", detail.getFileId());
            values.put("file_xid", detail.getFileXid());
            values.put("file_path", detail.getFilePath());
            values.put("file_url", detail.getFileUrl());

            try {
                db.insert("download_details", null, values);                
            } catch(Exception e) {
                Log.d(TAG, LogUtils.getMethodName() + " exp:" + e.getMessage());
            } finally {
                FileTools.closeQuietly(db); 
            }
        }
    }

    /**
     * Gives the record of an uploaded path, kept without a server id so far, its server id. A
     * path with no such record gets a new one.
     */
    public synchronized void updateFileDetail(String path, String id, String xid, String url) {
        int count = 0;
        synchronized (dbHandler) {
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_id", id);
            values.put("file_xid", xid);
            values.put("file_url", url);
            try {
                // Only rows for this path whose file_id is still NULL get the id, xid and URL;
                // file_path keeps its value.
                count = db.update("download_details", values, sPathWithNullIdClause, new String[] {path});
            } catch(Exception e) {
                Log.d(TAG, LogUtils.getMethodName() + " exp:" + e.getMessage());
            } finally {
                FileTools.closeQuietly(db);
            }
        }
        // When no row was updated, addFileDetail runs. It still inserts nothing if the id or URL
        // is already recorded with an existing file.
        if (count == 0) {
            addFileDetail(id, xid, path, url);
        }
    }

    /** A video or zoe uploaded together with its cover picture. */
    public boolean isItemWithCover(MediaItem item) {
        // Accepts null. The type checks below call item.getItemType() directly, so they need a
        // non-null item.
        return item != null && item.getCover() != null;
    }

    public boolean isMusic(MediaItem item) {
        return MediaItem.MUSIC.equals(item.getItemType());
    }

    public boolean isPicture(MediaItem item) {
        // Panoramas count as pictures along with photos.
        return MediaItem.PHOTO.equals(item.getItemType()) || MediaItem.PANORAMA.equals(item.getItemType());
    }

    public boolean is3dMacro(MediaItem item) {
        return MediaItem.THREED_MACRO.equals(item.getItemType());
    }
}
