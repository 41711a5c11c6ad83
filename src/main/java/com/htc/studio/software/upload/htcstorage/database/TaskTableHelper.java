/*
 * Holds the SQL for the task_list table, whose rows keep an upload offset, length and signature
 * for chunked uploads.
 */
package com.htc.studio.software.upload.htcstorage.database;

public class TaskTableHelper {
	// For chunk upload remember
	private static final String FIELD_RELATE_FILE_ID	= "relate_file_id";
	private static final String FIELD_UPLOAD_OFFSET		= "upload_offset";
	private static final String FIELD_UPLOAD_LENGTH		= "upload_length";
	private static final String FIELD_UPLOAD_SIGNATURE	= "upload_signature";
	
	static final String TABLE_NAME = "task_list";
	
	private static final String CREATE_TABLE_STRING="CREATE TABLE " +TABLE_NAME+
                " (_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_RELATE_FILE_ID + " INTEGER," +
                FIELD_UPLOAD_OFFSET + " INTEGER," +
                FIELD_UPLOAD_LENGTH + " INTEGER," +
                FIELD_UPLOAD_SIGNATURE + " TEXT" +
                ");";
	
	static String getCreateQuery(){
		return CREATE_TABLE_STRING;
	}
	
	/**
	 * IF EXISTS keeps the drop from failing when the table is absent.
	 */
	static String getDropQuery(){
		return "DROP TABLE IF EXISTS " +TABLE_NAME;
	}
}
