package com.htc.zero.logdata;

public class FileLogger {

	private static FileLogger fileLogger = null;
    /**
     * Bind arguments go in placeholder order, e.g. collaborate id, then file path.
     */
    private static String sSelectionClause = "collaborate_id=? AND file_path=?";
    private static String sKeyClause = "file_path=? AND action=?";
    private static String sUrlClause = "file_url=? AND action=?";
	
	public static void clearInstance(){
		fileLogger = null;
	}
	
	public enum ACTION {
        UPLOAD, DOWNLOAD
    }
	
}
