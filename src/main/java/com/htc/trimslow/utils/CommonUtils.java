/*
 * Helpers for video-processing code. They choose and prepare a private ".trimslow" cache folder,
 * build temporary output paths inside it, check free space and the source's MIME type, and format
 * intents and bundles as text for logs. The temp-path and space checks form one chain: openFile
 * returns a File only for an existing path, isInExtStorage decides which storage the source is on,
 * and getCacheByStorage returns the matching cache folder, creating it if needed, or null. Many
 * failures are logged and turned into null or false instead of being thrown, so callers must test
 * each result.
 */
package com.htc.trimslow.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.htc.lib1.cc.util.HtcCommonUtil;

import java.io.Closeable;
import java.io.File;

public final class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    private static final String TRIM_SLOW_CATCH_FOLDER = ".trimslow";
    private static final String MIME_VIDEO_3GPP = "video/3gpp";
    private static final String MIME_VIDEO_MP4 = "video/mp4";

    public static long TID() { 
    	return Thread.currentThread().getId(); 
    }
    
    public static int PID() { 
    	return android.os.Process.myPid(); 
    }
    
    public static int UID() { 
    	return android.os.Process.myUid(); 
    }
    
    /**
     * Accepts null and logs then swallows any exception, so it can be called from a finally block
     * without throwing from there.
     */
    public static void close(Closeable obj) {
    	if(obj != null) {
            try {
                obj.close();
            } catch (Exception e) {
                Log.d("close: "+e.getMessage());
            }
        }
    }
    
    /**
     * Only checks for null, so Boolean.FALSE or an empty string still yields true.
     */
    public static boolean toBool(Object obj) {
    	return (obj != null);
    }
    
    /**
     * The text is framed as "+", "Bundle", one "key:value" line per key, then "-Bundle". A null
     * bundle produces only the frame, and keys appear in the bundle's key-set order.
     */
    public static String parseBundleInfo(Bundle bundle) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("+\n");
		sb.append("Bundle\n");
    	if(bundle != null) {
    		if (bundle != null) {
	   	        for (String key : bundle.keySet())
	   	        	sb.append(key + ":" + 
	   	        		bundle.get(key) + "\n");
    		}
    	}
	   	sb.append("-Bundle\n");
	   	return sb.toString();
    }
    
    
    /**
     * Uses the same framing as parseBundleInfo under the heading "Intent". The class line shows
     * the Java class of the Intent object, not a target component, and a null extra is printed as
     * "key:null".
     */
    public static String parseIntentInfo(Intent intent) {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append("+\n");
		sb.append("Intent\n");
		if(intent != null) {
			sb.append("action:" + intent.getAction() + "\n");
			sb.append("class:" + intent.getClass() + "\n");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					Object o = bundle.get(key);
					if(o != null)
						sb.append(key + ":" + o.toString() + "\n");
					else
						sb.append(key + ":" + null + "\n");
				}
			}
		}
		
		sb.append("-Intent\n");

		return sb.toString();
	}
    
	/**
	 * Returns null when the package has no launchable activity, because getLaunchIntentForPackage
	 * returns null then.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Clearing the package leaves the intent aimed only by its component.
            // RESET_TASK_IF_NEEDED brings an existing task of that app forward and resets it as
            // needed, as a home launcher does.
            intent.setPackage(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        
        return intent;
    }
    
    
    /**
     * Returns the first cache folder with strictly more than estimateSpace plus MIN_FREESPACE free
     * bytes, trying external before internal storage. For example, an estimate of 104,857,600
     * bytes needs more than 131,072,000 free. It returns null for a null context or when neither
     * folder qualifies, and both candidates are created as a side effect of getCacheByStorage.
     */
    public static File getCacheDir(Context context, Long estimateSpace) {
    	File catchDir = null;
    	
        if(context == null)
    		return catchDir;
        
        long checkSize = estimateSpace + Constants.MIN_FREESPACE;
        File target[] = {
    			CommonUtils.getCacheByStorage(context, true),
    			CommonUtils.getCacheByStorage(context, false)
    	};
        
        for(File dir : target) {
			// A null dir, meaning that storage was unavailable, just fails the check and the loop
			// tries the next one.
			if(CommonUtils.checkFreeSpace(dir, checkSize)) { 
	        	catchDir = dir;
	        	Log.d("find cache folder: " + catchDir.getPath());
				break;
	        }
        }
        if ( catchDir == null ) {
        	Log.e("we need free space : " + checkSize );
        }
        
        return catchDir;
    }
    
    
	/**
	 * The comparison is strict, so exactly checkSize free bytes is not enough. A null target logs
	 * -1 and returns false. getFreeSpace measures the partition holding target, so any path on
	 * that volume gives the same answer.
	 */
	public static boolean checkFreeSpace(File target, long checkSize) {
    	long freeSize = -1;
    	boolean sufficient = false;

		if ( target != null ) {
			freeSize = target.getFreeSpace();
			sufficient = (freeSize > checkSize);
	    }
		
        if(!sufficient)
        	Log.w("free space is not enough:" + freeSize);
        
    	return sufficient;
    }
    
    /**
     * Returns false when the path is empty or does not exist, because openFile returns null for
     * both.
     */
    public static boolean checkFreeSpace(String target, long checkSize) {
    	File fileTarget = openFile(target);
    	return checkFreeSpace(fileTarget, checkSize);
    }
    
    /**
     * Deletes every entry inside both cache folders but keeps the folders, which getCacheByStorage
     * recreates if they are missing. Any exception, such as a null listing, stops the remaining
     * deletions and is only logged.
     */
    public static void removeTempFile(Context context) {
        try {
            Log.d("start remove cache : " + context.getPackageName());

            File target[] = {
            		CommonUtils.getCacheByStorage(context, true),
            		CommonUtils.getCacheByStorage(context, false)
            };

            for(File dir : target) {
            	if (dir != null && dir.isDirectory()) {
                    for (File tmp : dir.listFiles()) {
                        Log.d("remove temp file: " + tmp.getName());
                        FileUtils.deleteFile(tmp);
                    }
                }
            }

            Log.i("cache removed!!");
        } catch (Exception e) {
            Log.w("cannot remove temp file: ", e);
        }
    }
    
    /**
     * Gives the canonical external storage root only while it is mounted. When it is not mounted,
     * or canonicalisation throws, the result is null.
     */
    public static String getExtStoragePath() {
        File extDir;
        String path = null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            extDir = Environment.getExternalStorageDirectory();
            try { 
            	path = extDir.getCanonicalPath(); 
            } 
            catch (Exception e) { 
            	Log.w("get ext storage CanonicalPath fail: ", e); 
            }
            Log.d("ext storage : " + path);
        } 
        else {
            Log.w("cannot get ext storage: " + Environment.getExternalStorageState());
        }

        return path;
    }
    
    public static boolean isInExtStorage(String filePath) {
        return isInExtStorage(CommonUtils.openFile(filePath));
    }

    /**
     * This is a substring test on canonical paths: "/storage/emulated/0/DCIM/a.mp4" counts as
     * external when the root is "/storage/emulated/0". A null file, unmounted storage or a failing
     * canonical path all give false.
     */
    public static boolean isInExtStorage(File fileEntry) {
        boolean isExt = false;
        String extPath = getExtStoragePath();
        
        if(fileEntry != null){
	        try {
	            if (!TextUtils.isEmpty(extPath) && 
	            	fileEntry.getCanonicalPath().contains(extPath)) {
	                isExt = true;
	            }
	        } catch (Exception e) {
	            Log.d("isInExtStorage:" + e.getMessage());
	        }
        }
        return isExt;
    }
    
    

    /**
     * Resolves "<cache root>/.trimslow" on external (isExt) or internal storage and makes sure it
     * is a directory, deleting a plain file that holds the name and creating the folder if it is
     * missing. It returns null when the cache root is unavailable, creation fails or a
     * non-directory remains. The thrown RuntimeException only sends the missing-root case to the
     * shared catch and log.
     */
    public static File getCacheByStorage(Context context, boolean isExt) {
        File catchDir = null;

        try {
            File targetDir = isExt ? context.getExternalCacheDir() : context.getCacheDir();
            if(targetDir != null) {
	            String expectCacheFolder = targetDir.getCanonicalPath() + "/" + TRIM_SLOW_CATCH_FOLDER;
	            Log.d("expect temp folder: " + expectCacheFolder);
	            File tempDir = new File(expectCacheFolder);
	            
	            if (tempDir.exists() && tempDir.isFile()) {
	                Log.d("remove exist file");
	                FileUtils.deleteFile(tempDir);
	            }
	            
	            if(!tempDir.exists() || !tempDir.isDirectory()) {
	                if(!tempDir.exists()) {
	                    boolean success = tempDir.mkdirs();
	                    Log.d("Try to create temp folder "
	                            + tempDir.getCanonicalPath() + " :" + success);
	                    if(!success) {
	                        tempDir = null;
	                    }
	                }	else {
	                    // Something still holds the name but is not a directory, which means the
	                    // delete above did not succeed.
	                    tempDir = null;
	                }
	            }
	            // only handed out once every step above has succeeded
	            catchDir = tempDir;
	        }else{
	        	throw new RuntimeException("cannot find external storage, skip");
	        }
        } catch (Exception e) {
            Log.d("getCatchDir() fail: " + e.getMessage());
        }

        Log.d("Get temp folder, isExternal:"
                + isExt
                + " Path: "
                + (catchDir != null ? catchDir
                        .getPath() : "null"));

        return catchDir;
    }
    
    /**
     * Builds "<cache>/.trimslow/_slm_<source name>", preferring the cache on the same storage as
     * the source and falling back to the other. For example, "/storage/emulated/0/DCIM/v.mp4"
     * yields "<external cache>/.trimslow/_slm_v.mp4". The source must exist. A missing source or
     * no usable cache gives null, and the file itself is not created.
     */
    public static String genTempFilePath(Context context, String orgFilePath) {
        String tempFilePath = null;
        File orgFile = CommonUtils.openFile(orgFilePath);
        
        if(orgFile != null) {
            boolean isExt = isInExtStorage(orgFile);
            File 	cacheDir = getCacheByStorage(context, isExt);
            
            if(cacheDir == null)//extremly case
            	cacheDir = getCacheByStorage(context, !isExt);
            
            if(cacheDir != null) {
                try {
                    tempFilePath = cacheDir.getCanonicalPath()
                                + "/" + Constants.TMP_FILE_PREFIX
                                + orgFile.getName();
                } catch (Exception e) {
                    Log.d("cannot generate temp file: ", e);
                }
            }
        }

        Log.d("temp filePath = " + tempFilePath);
        return tempFilePath;
    }
    
    /**
     * Chooses the folder the same way as genTempFilePath, but the name is always
     * "_slm_temp_audio.mp4". Every call that lands on the same cache folder therefore returns the
     * same path, whatever the source.
     */
    public static String genTempAudioFilePath(Context context, String orgFilePath) {
        String tempFilePath = null;
        File orgFile = CommonUtils.openFile(orgFilePath);

        if(orgFile != null) {
        	boolean isExt = isInExtStorage(orgFile);
        	File cacheDir = getCacheByStorage(context, isExt);

            if(cacheDir == null)//extremly case
            	cacheDir = getCacheByStorage(context, !isExt);

            if(cacheDir != null) {
                try {
                    tempFilePath = cacheDir.getCanonicalPath()
                                + "/" + Constants.TMP_FILE_PREFIX
                                + "temp_audio.mp4";
                } catch (Exception e) {
                    Log.d("cannot generate temp file: ", e);
                }
            }
        }

        Log.d("temp audio filePath = " + tempFilePath);
        return tempFilePath;
    }
    
    /**
     * Returns a File only for a non-empty path that exists at call time. The callers here treat
     * the null returned otherwise as failure.
     */
    public static File openFile(String filePath) {
        File targetFile = null;

        if(TextUtils.isEmpty(filePath)) {
            Log.e("openFile :" + filePath);
            return targetFile;
        }
        
        File fileEntry = new File(filePath);
        if(fileEntry != null && fileEntry.exists()) {
        	targetFile = fileEntry;
        } else { 
            Log.e("openFile not found: " + filePath);
        }

        return targetFile;
    }
    
    /**
     * True only when the file reports "video/3gpp" or "video/mp4". A missing or unreadable file
     * leaves mime null and gives false.
     */
    public static boolean isSupportedMimeType(String orgFilePath) {
        String mime = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(orgFilePath);
            mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);            
            Log.d(TAG, orgFilePath + " METADATA_KEY_MIMETYPE = " + mime);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "IllegalArgumentException: " + ex.getMessage());
        }
        catch(Exception e){
        	Log.w(TAG, "Exception: " + e.getMessage());
        }
        // Release runs on both the success and failure paths, so the retriever is freed either
        // way.
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            Log.w(TAG, "release fail: " + e.getMessage());
        }

        return (mime != null &&
        		(MIME_VIDEO_3GPP.equals(mime) || MIME_VIDEO_MP4.equals(mime)));
    }

    
    public static boolean isOutputSpaceEnough(String filePath, long duration, long newDuration) {
    	return isOutputSpaceEnough(filePath, duration, newDuration, 1.0, Constants.MIN_FREESPACE);
    }
    
    public static boolean isOutputSpaceEnough(String filePath, long duration, long newDuration, double scaleTime) {
    	return isOutputSpaceEnough(filePath, duration, newDuration, scaleTime, 0);
    }
    
    /**
     * Estimates the output size by scaling the source length by newDuration/duration and by
     * scaleTime, then requires more free space than that on the source's volume. A missing file
     * gives false. An existing file with a non-positive duration, newDuration or scaleTime skips
     * the estimate and gives true.
     */
    public static boolean isOutputSpaceEnough(String filePath, long duration, long newDuration, double scaleTime, long minSize) {
    	boolean fit = false;
    	File srcFile = null;
    	
    	Log.i("isOutputSpaceEnough: oriTime: "+duration+" adjTime:"+newDuration);
    	
    	srcFile = CommonUtils.openFile(filePath);
        if(srcFile != null && duration > 0 && newDuration > 0 && scaleTime > 0) {
        	// Converting to double first stops length × newDuration from overflowing long and
        	// keeps the ratio from truncating to 0, as 4000/10000 would in integer maths. Example:
        	// 100,000,000 bytes × 4000 / 10000 × 1.5 = 60,000,000 bytes needed.
        	long needSize = (long)((double)srcFile.length() * newDuration / duration * scaleTime);
        	Log.i("isOutputSpaceEnough: need size: " + needSize);
        	fit = CommonUtils.checkFreeSpace(srcFile, needSize);
        } else if(srcFile != null) {
			fit = true;
        }
    	return fit;
    }
    
    public static int getThemeColor(Context context, int themeAttrId) {
		return HtcCommonUtil.getCommonThemeColor(context, themeAttrId);
    }
    
    /**
     * DONT_KILL_APP keeps the owning app's process running while the component's state changes. A
     * null context or component makes the call do nothing.
     */
    public static void setComponentEnabledSetting(Context context, ComponentName component, int status) {
        if(context == null || component == null) return;
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, status, PackageManager.DONT_KILL_APP);
        Log.i("setComponent" + component + " to " + status);
    }

    public static String getUriPath(Uri uri) {
        String path = null;
        if(uri == null) return path;

        File f = new File(uri.getPath());
        path = f.getAbsolutePath();
        Log.d(TAG, "getUriPath() path = " + path);

        return path;
    }
    
    /**
     * Compares the display size available to the app with the full physical size, and reads any
     * difference as space taken by a navigation bar. A missing window manager or display gives
     * false.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNav = false;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null) {
            Display display = wm.getDefaultDisplay();
            if(display != null) {
                Point smallPt = new Point();
                Point realPt = new Point();
                display.getSize(smallPt);
                display.getRealSize(realPt);
                hasNav = !(smallPt.equals(realPt));
            }
        }
        return hasNav;
    }

    /**
     * Looks up the platform dimension by name. If the platform lacks it, getIdentifier returns 0
     * and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getNavigationBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * Uses the same lookup and failure rule as getNavigationBarHeight, with the platform's width
     * dimension.
     */
    public static int getNavigationBarWidth(Context context) {
        return context.getResources().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("navigation_bar_width", "dimen", "android"));
    }

}
