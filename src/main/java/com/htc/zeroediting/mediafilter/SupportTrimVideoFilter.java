/*
 * Classifies a feed item or clip by mime type, duration and file size to decide whether it can be
 * used. Both getSupportCode overloads map null to UNKNOWN_MIME_TYPE and delegate to isSupport.
 * isSupport passes non-video types, rejects videos outside the supported list, and for video types
 * that cannot be trimmed checks duration first, then file size.
 */
package com.htc.zeroediting.mediafilter;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItem;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SupportTrimVideoFilter extends  BaseFilter 
{
	/** LogTAG. */
	private static final String TAG = SupportTrimVideoFilter.class.getSimpleName();
	
	/** Video mime types that cannot be trimmed and are limited in duration and size. */
	private final static ArrayList<String> UNSUPPORTED_TRIM_VIDEO_TYPE = new ArrayList<String>(Arrays.asList(
    		"video/mkv"));
	
	/** Supported video mime types (mp4 / m4v / mkv). */
	private final static ArrayList<String> SUPPORT_VIDEO_MIME_TYPE = new ArrayList<String>(Arrays.asList(
    		"video/mp4", "video/m4v", "video/mkv"));
	
	/** Maximum duration of a video whose type cannot be trimmed. */
	public final static long MAX_DURATION_OF_UNSUPPORTED_TRIM_VIDEO = 80;
	
	/** Maximum file size of a video whose type cannot be trimmed. */
	public final static long MAX_SIZE_OF_UNSUPPORTED_TRIM_VIDEO = 681574400;
	
	@Override
	public SupportCode getSupportCode(Item item) {
		if (item == null)
			return SupportCode.UNKNOWN_MIME_TYPE;
		return isSupport(item.getMimeType(), item.getDuration(), item.getLink());
	}

	@Override
	public SupportCode getSupportCode(ClipItem item) {
		if (item == null)
			return SupportCode.UNKNOWN_MIME_TYPE;
		return isSupport(item.getMimeType(), item.getDuration(), item.getLocalPath());
	}
	
	/**
	 * For "video/mkv", a duration of 90 yields DURATION_TOO_LONG_UNABLE_TO_TRIM before the size is
	 * looked at; a duration of 60 with a file over the byte limit yields
	 * SIZE_TOO_LARGE_UNABLE_TO_TRIM. Non-video types return IS_SUPPORT unchanged.
	 */
	private SupportCode isSupport(String mimeType, double duration, String localPath){
		if (mimeType == null)
			return SupportCode.UNKNOWN_MIME_TYPE;

		SupportCode isSupport = SupportCode.IS_SUPPORT;
		// Lowercased with a fixed locale so "Video/MP4" matches the list entries whatever the
		// device language.
		mimeType = mimeType.toLowerCase(Locale.ENGLISH);
		if(MediaItemUtils.isVideoMimeType(mimeType) && isSupport == SupportCode.IS_SUPPORT){
			if (!SUPPORT_VIDEO_MIME_TYPE.contains(mimeType)) {
				isSupport = SupportCode.UNKNOWN_MIME_TYPE;
			} else if (UNSUPPORTED_TRIM_VIDEO_TYPE.contains(mimeType)) {
				// The file length is read only for types that cannot be trimmed; a file that does
				// not exist has length 0 and so passes the size test.
				long fileSize = new File(localPath).length();
				if (duration > MAX_DURATION_OF_UNSUPPORTED_TRIM_VIDEO) {
					isSupport = SupportCode.DURATION_TOO_LONG_UNABLE_TO_TRIM;
				} else if (fileSize > MAX_SIZE_OF_UNSUPPORTED_TRIM_VIDEO) {
					isSupport = SupportCode.SIZE_TOO_LARGE_UNABLE_TO_TRIM;
				}
			}
		}
		return isSupport;
	}
	
}
