/*
 * Carries one downloadable file's id, xid, url and local path. It is filled either from a cursor
 * row of the download_details table or field by field through its setters.
 */
package com.htc.zero.download;

import android.database.Cursor;

/**
 * A file the server knows: its id and xid, its download url and the local path.
 */
public class FileDetailInfo {
    private String mFileId;
    private String mFileXid;
    private String mFileUrl;
    private String mFilePath;

    /**
     * Leaves every field null until the setters fill them.
     */
    public FileDetailInfo() {
    }

    /**
     * Reads one row of the download_details table.
     */
    public FileDetailInfo(Cursor cursor) {
        // The cursor must already be on a row. getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the four columns is missing from the projection.
        mFileId = cursor.getString(cursor.getColumnIndexOrThrow("file_id"));
        mFileXid = cursor.getString(cursor.getColumnIndexOrThrow("file_xid"));
        mFileUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
        mFilePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String id) {
        mFileId = id;
    }

    public String getFileXid() {
        return mFileXid;
    }

    public void setFileXid(String xid) {
        mFileXid = xid;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String url) {
        mFileUrl = url;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String path) {
        mFilePath = path;
    }
}
