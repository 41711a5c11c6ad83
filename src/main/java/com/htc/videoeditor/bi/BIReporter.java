/*
 * Sends usage records for video editor launches and saves through HtcUPManager. Each report method
 * checks its arguments on the caller's thread. It then starts a new thread that reads one metadata
 * field with MediaMetadataRetriever and writes a record whose key and value arrays match by index.
 * Failures inside the thread are only logged and never reach the caller, and the retriever is
 * released on every path out of the thread.
 */
package com.htc.videoeditor.bi;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.htc.lib1.upm.HtcUPManager;
import com.htc.trimslow.service.VideoHyperlapseService;
import com.htc.trimslow.service.VideoSlowMotionService;
import com.htc.trimslow.service.VideoTrimmerService;
import com.htc.trimslow.utils.Log;

public class BIReporter {	
	final static String TAG = BIReporter.class.getSimpleName(); 
	
	private BIReporter() {
		//not allowed to new a object
	}
	
	/**
	 * Maps the intent action, ignoring case, to a function label and passes it on; an unknown
	 * action still reports as not_selected, while a null action reports nothing.
	 */
	public static void reportLaunchBIInfo_For_Warning(String action, final Context context,
			final String uri, final String callingPkg) {
		String function = "not_selected";
		if (action == null) {
			Log.e(TAG, "Null action");
			return;
		}
		
		if (action.compareToIgnoreCase("com.htc.trimslow.intent.action.HYPERLAPSE") == 0) {
			function = "hyperlapse_editor";	
		} else if (action.compareToIgnoreCase("com.htc.trimslow.intent.action.SLOW") == 0) {
			function = "slowmotion_editor";	
		} else if (action.compareToIgnoreCase("com.htc.trimslow.intent.action.TRIM") == 0) {
			function = "trimmer";	
		} else if (action.compareToIgnoreCase("com.htc.trimslow.intent.action.EDIT") == 0) {
			function = "not_selected";	
		} else {
			Log.d(TAG, "Not match known action");
		}
		
		reportLaunchBIInfo(function, context, uri, callingPkg);
	}
	
	public static void reportLaunchBIInfo(final String function, final Context context,
			final String uri, final String callingPkg) {
		Log.iFunc();
		if (context == null) {
			Log.e(TAG, "Null context");
			return;
		}	
		
		if (callingPkg == null) {
			Log.e(TAG, "Calling pkg is null");
			return;
		}	
		
		if (uri == null) {
			Log.e(TAG, "Empty Uri");
			return;
		}
		
		Log.d(TAG, "uri is " + uri);
		
		// Metadata extraction runs off the caller's thread, and the caller gets no result or
		// completion signal.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				
				try {
					// The string is parsed as a Uri and read through the context; a missing MIME
					// type cancels the record.
					retriever.setDataSource(context, Uri.parse(uri));
					String videoFmt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
					if (videoFmt == null) {
						Log.e(TAG, "mime is null");
						return;
					}
					
					HtcUPManager htcUP = HtcUPManager.getInstance(context);
					if (htcUP == null) {
						Log.e(TAG, "No HtcUPManager!!");
						return;
					}
					
					// Names and values are parallel arrays: Function, VideoFmt and CallingPkg line
					// up with function, videoFmt and callingPkg.
					htcUP.write("com.htc.zero", "video_editor", "launch", 
							new String[] {"Function", "VideoFmt", "CallingPkg"}, 
					  		new String[] {function, videoFmt, callingPkg});
					
				} catch (Exception e) {
					Log.e(TAG, "Report fail!", e);
				} finally {
					// release is given its own IOException catch here; this finally block also
					// runs after the early returns above.
					try {
						retriever.release();
					} catch (java.io.IOException e) {
						Log.e(TAG, "release fail", e);
					}
				}
			}
		}).start();
	}

	public static void reportSaveBIInfo(final Context context, final String path) {
		Log.iFunc();
		if (context == null) {
			Log.e(TAG, "Null context");
			return;
		}	

		if (path == null) {
			Log.e(TAG, "Empty Path");
			return;
		}

		Log.d(TAG, "path is " + path);
		new Thread(new Runnable() {

			@Override
			public void run() {

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					// Reads the saved file by path; the duration metadata string is sent unchanged
					// as VideoDuration.
					retriever.setDataSource(path);
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (duration == null) {
						Log.e(TAG, "duration is null");
						return;
					}
					
					HtcUPManager htcUP = HtcUPManager.getInstance(context);
					if (htcUP == null) {
						Log.e(TAG, "No HtcUPManager!!");
						return;
					}

					String type;
					
					// The function label comes from the runtime class of the context, so a record
					// is written only when the context is one of these three services; any other
					// context is logged and dropped.
					if (VideoTrimmerService.class.isInstance(context)) {
						type = "trimmer";
					} else if (VideoSlowMotionService.class.isInstance(context)) {
						type = "slowmotion_editor";
					} else if (VideoHyperlapseService.class.isInstance(context)) {
						type = "hyperlapse_editor";
					} else {
						Log.e(TAG, "Unknown function");
						return;
					}
					htcUP.write("com.htc.zero", "video_editor", "save",
							new String[] {"Function", "VideoDuration"},
							new String[] {type, duration});
				} catch (Exception e) {
					Log.e(TAG, "Report fail!", e);
				} finally {
					try {
						retriever.release();
					} catch (java.io.IOException e) {
						Log.e(TAG, "release fail", e);
					}
				}
			}
		}).start();
	}
}
