/*
 * Reads a file's EXIF orientation tag and turns it into a clockwise rotation in degrees (0, 90,
 * 180 or 270). Any failure to read the file yields 0.
 */
package com.htc.zero.modules.util;

import android.media.ExifInterface;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class ExifParser {

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	
	public static int getOrientation(String srcFilePath) {
        int ori = 0;
        try {
        	ExifInterface exif = new ExifInterface(srcFilePath);
        	// Only the tag values 3, 6 and 8 map to a rotation. A missing tag (read as 0), the
        	// normal value and the mirrored EXIF values all leave ori at 0.
        	switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
	            case 3:// ExifInterface.ORIENTATION_ROTATE_180:
				ori = 180;
	                break;
	            case 6:// ExifInterface.ORIENTATION_ROTATE_90:
	                ori = 90;
	                break;
	            case 8:// ExifInterface.ORIENTATION_ROTATE_270:
	                ori = 270;
	                break;
	            default:
	            	break;
        	}
        }
        catch (Exception e){
        	// Open or parse errors are swallowed, so callers cannot tell an unreadable file from
        	// an unrotated one.
        	if(DEBUG) Log.w("ExifParser", "can't get ori in exif:" +e);
        }
        return ori;
	}
}
