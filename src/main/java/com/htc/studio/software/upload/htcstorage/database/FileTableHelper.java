/*
 * Holds the SQL schema for the file_list table, which stores one row per uploaded file with its
 * remote id, local path, MIME type, size, storage details and chunk-upload state. The create and
 * drop statements are package-private so the open helper in the same package can run them.
 */
package com.htc.studio.software.upload.htcstorage.database;

public class FileTableHelper {
	private static final String FIELD_REMOTE_ID = "remote_id";
	private static final String FIELD_REMOTE_NAME = "remote_name";
	private static final String FIELD_LOCAL_PATH = "local_path";
	private static final String FIELD_MIME_TYPE = "mime_type";
	private static final String FIELD_FILE_SIZE = "file_size";
	private static final String FIELD_PUBLIC_URL = "public_url";
	private static final String FIELD_STORAGE_KEYID = "storage_keyid";
	private static final String FIELD_STORAGE_BUCKET = "storage_bucket";
	private static final String FIELD_STORAGE_PATH = "storage_path";
	private static final String FIELD_STORAGE_EXPIRATION = "storage_expiration";
	
	// For chunk upload remember
	private static final String FIELD_CHUNK_EXIST	= "chunk_exist";
	private static final String FIELD_CHUNK_SIZE	= "chunk_size";
	private static final String FIELD_CHUNK_PREFIX	= "chunk_prefix";
	private static final String FIELD_CHUNK_START	= "chunk_start";
	
	private static final String TABLE_NAME = "file_list";
	
	/**
	 * _ID uses AUTOINCREMENT, so SQLite never reuses a row id after deletes. The storage
	 * expiration column comes before the storage path here, unlike the field order above, which
	 * matters only to code that reads columns by index.
	 */
	private static final String CREATE_TABLE_STRING="CREATE TABLE " +TABLE_NAME+
                " (_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_REMOTE_ID + " TEXT," +
                FIELD_REMOTE_NAME + " TEXT," +
                FIELD_LOCAL_PATH + " TEXT," +
                FIELD_MIME_TYPE + " TEXT," +
                FIELD_FILE_SIZE + " INTEGER," +
                FIELD_PUBLIC_URL + " TEXT," +
                FIELD_STORAGE_KEYID + " TEXT," +
                FIELD_STORAGE_BUCKET + " TEXT," +
                FIELD_STORAGE_EXPIRATION + " DATETIME," +
                FIELD_STORAGE_PATH + " TEXT," +
                FIELD_CHUNK_EXIST + " INTEGER," +
                FIELD_CHUNK_SIZE + " INTEGER," +
                FIELD_CHUNK_PREFIX + " TEXT," +
                FIELD_CHUNK_START + " INTEGER);";
	
	static String getCreateQuery(){
		return CREATE_TABLE_STRING;
	}
	
	/**
	 * IF EXISTS lets an upgrade run even when the table was never created, without raising an
	 * error.
	 */
	static String getDropQuery(){
		return "DROP TABLE IF EXISTS " +TABLE_NAME;
	}
}
