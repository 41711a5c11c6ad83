/*
 * Finds a file's MIME type by first looking its path up in the media store's external files table,
 * then guessing from the file extension, and finally falling back to "unknown". One shared
 * instance per process holds a content provider client acquired once, from the first Context
 * passed in.
 */
package com.htc.studio.software.upload.service;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.htc.studio.software.upload.LogUtil;

public class CommonTool {
	private ContentProviderClient mMimeProvider;
	private Uri mContentUri = MediaStore.Files.getContentUri("external");	
	private static CommonTool sCommonTool = null;

	/**
	 * Synchronized so concurrent first calls create only one instance; later calls ignore their
	 * context argument.
	 */
	public static synchronized CommonTool getInstance(Context context) {
		if(sCommonTool == null)
			sCommonTool = new CommonTool(context);
		return sCommonTool;
	}
	
	private CommonTool(Context context){
		// This call can return null when no provider is found, and getFileMimeType then skips
		// straight to the extension guess.
		mMimeProvider = context.getContentResolver().acquireUnstableContentProviderClient(mContentUri);
	}
	
	public String getFileMimeType(String filePath) {
		String type = null;
		if (mMimeProvider != null) {
			try {
				LogUtil.debug("Try to get MIME from database.");
				java.io.File file=new java.io.File(filePath); 
				Uri.fromFile(file); 
				// DATA must equal the path exactly, so a path spelled differently from the stored
				// one finds no row and falls through to the extension guess.
				Cursor cursor = mMimeProvider.query(mContentUri,
						new String[]{MediaStore.MediaColumns.MIME_TYPE},
						MediaStore.MediaColumns.DATA + "=?", new String[]{filePath},null);
				LogUtil.debugS(MediaStore.MediaColumns.DATA + "='" + filePath + "'");
				if (cursor != null) {
					if (cursor.moveToNext()) {
						type = cursor.getString(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				LogUtil.error("Get mime from database failed.");
			}
		}
		if (type == null) {
			LogUtil.debug("Try to guess MIME from file extension.");
			// For "/storage/photo.jpg" this yields "jpg", which the map turns into "image/jpeg"; a
			// path with no known extension ends as "unknown".
			final String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
			if (extension != null) {
				LogUtil.debugS("File extension = " + extension);
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
		}
		if (type == null)
			type = "unknown";
		LogUtil.debugS("MIME content type = " + type);
		return type;
	}
	
}
