/*
 * Holds one row of the download log as a plain object. The constructor copies every column by name
 * from the cursor's current row, callers then read values through the getters, and only fileId,
 * fileUrl and status can be changed afterwards.
 */
package com.htc.zero.logdata;

import android.database.Cursor;

public class DownloadLogInfo {
    private String collaborateId;
    private String email;
    private String fileId;
    private String fileXid;
    private String filePath;
    private String fileUrl;
    private String action;
    private String couple;
    private int status;
    private int retry;
    private String eventId;
    private String timestamp;

    /**
     * Reads only the row the cursor is already on and never moves it, so callers walking a query
     * must position it first, for example with moveToNext. Every column named here has to be in
     * the query's projection, since getColumnIndex returns -1 for an absent name.
     */
    public DownloadLogInfo(Cursor cursor) {
        collaborateId = cursor.getString(cursor.getColumnIndex("collaborate_id"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        fileId = cursor.getString(cursor.getColumnIndex("file_id"));
        fileXid = cursor.getString(cursor.getColumnIndex("file_xid"));
        filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        fileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
        action = cursor.getString(cursor.getColumnIndex("action"));
        couple = cursor.getString(cursor.getColumnIndex("couple"));
        // Status and retry are read as integers; all other columns are kept as strings, timestamp
        // included.
        status = cursor.getInt(cursor.getColumnIndex("status"));
        retry = cursor.getInt(cursor.getColumnIndex("retry"));
        eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
    }

    /**
     * @return the collaborateId
     */
    public String getCollaborateId() {
        return collaborateId;
    }

    /**
     * @return the fileId
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * @param fileId
     *            the fileId to set
     */
    public void setFileId(String fileId) {
        // Changes only this in-memory copy; the row the cursor came from is left as it was.
        this.fileId = fileId;
    }

    /**
     * @return the fileXid
     */
    public String getFileXid() {
        return fileXid;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @return the fileUrl
     */
    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * @param fileUrl
     *            the fileUrl to set
     */
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @return the couple
     */
    public String getCouple() {
        return couple;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the retry
     */
    public int getRetry() {
        return retry;
    }

    /**
     * @return the timestamp
     */
    public String getTimestamp() {
        // The timestamp is returned exactly as stored in the column, with no parsing.
        return timestamp;
    }

}
