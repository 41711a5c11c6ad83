/*
 * Wraps an application Context to find the package name of an APK path, check whether an APK holds
 * a given asset entry, and look up resource ids and strings. The constructor stores the
 * application context and its Resources, and updateResourcesFromPackageName can swap those
 * Resources for another package's, after which getResourceIdentifier and getResourceString read
 * from that package. Static helpers do the package, asset and jar work, while the instance methods
 * add a null check on the stored context first. Failures are logged and reported as null, 0 or
 * false rather than thrown.
 */
package com.htc.fusion.fx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

class ResourceAccessWrapper {
	
	private static String TAG = "ResourceAccessWrapper";
	private static final String FUSION_APK_PACKAGE_NAME = "com.htc.fusion.FusionApk";
	private static final String FUSION_APK_PATH = "/system/app/fusion.apk";
	
	protected ResourceAccessWrapper(Context context) {
		if (context == null) {
			Log.e(TAG, "[ResourceAccessWrapper] ResourceAccessWrapper, context is null");
		} else {
			// Stays null when the argument is null, which is why every instance method checks
			// mContext before use.
			mContext = context.getApplicationContext();
			if (mContext != null) {
				mResource = mContext.getResources();
				if (mResource == null)
					Log.d(TAG, "[ResourceAccessWrapper] ResourceAccessWrapper, mResource is null");
			} else
				Log.e(TAG, "[ResourceAccessWrapper] ResourceAccessWrapper, mContext is null");
		}
	}
	
	public String validateAssetPath(String apkPath) {
		String package_name = null;
		if (apkPath != null && !apkPath.isEmpty()) {
			if (mContext != null) {
				package_name = retrievePackageName(mContext, apkPath);
				// An empty package name is turned into null, so callers only need one check for
				// failure.
				if (package_name == null || package_name.isEmpty()) {
					package_name = null;
					Log.e(TAG, "[ResourceAccessWrapper] validateAssetPath, package name is null or empty");
				}
			} else
				Log.e(TAG, "[ResourceAccessWrapper] validateAssetPath, mContext is null");
		} else
			Log.w(TAG, "[ResourceAccessWrapper] validateAssetPath, apk path is null or empty.");
		return package_name;
	}

	public boolean assetPathContainsAssetFile(String path, String asset_filename) {
		// Asset files sit under the "assets/" prefix inside the APK, so a filename of "font.ttf"
		// is looked up as the entry "assets/font.ttf".
		return assetPathContainsFile(path, "assets/" + asset_filename);
	}
	
	public boolean updateResourcesFromPackageName(String package_name) {
		if (mContext != null) {
			// The field is overwritten even on failure, so after a failed update
			// getResourceIdentifier returns 0 and getResourceString returns null until a later
			// update succeeds.
			mResource = getResourcesFromPackageName(mContext, package_name);
			if (mResource != null)
				return true;
			else
				Log.d(TAG, "[ResourceAccessWrapper] updateResourcesFromApkPath, mResource is null");
		} else
			Log.e(TAG, "[ResourceAccessWrapper] updateResourcesFromApkPath, mContext is null");
		return false;
	}
	
	public int getResourceIdentifier(String name, String defType, String defPackage) {
		// 0 is also what Resources.getIdentifier returns for a name it cannot find, so callers
		// cannot tell a missing resource from missing Resources.
		int id = 0;
		if (mResource != null)
			id = mResource.getIdentifier(name, defType, defPackage);
		else
			Log.d(TAG, "[ResourceAccessWrapper] getResourceIdentifier, mResource is null");
		return id;
	}
	
	public String getResourceString(int resId) {
		if (mResource != null) {
			try {
				// An unknown id throws NotFoundException, which is logged and falls through to the
				// null return below.
				return mResource.getString(resId);
			} catch (Resources.NotFoundException e) {
				Log.e(TAG, "[ResourceAccessWrapper] getResourceString, unable to get string value");
				e.printStackTrace();
			}
		}
		Log.d(TAG, "[ResourceAccessWrapper] getResourceString, mResource is null");
		return null;
	}
	
	public String getPackageNameFromApkPath(String apkPath) {
		if (mContext != null) {
			Log.d(TAG, "[ResourceAccessWrapper] getPackageNameFromApkPath, path=" + apkPath);
			return ResourceAccessWrapper.retrievePackageName(mContext, apkPath);
		} else {
			Log.e(TAG, "[ResourceAccessWrapper] getPackageNameFromApkPath, mContext is null");
			return null;
		}
	}

	/**
	 * Returns this application's own AssetManager, not one for another APK.
	 */
	public AssetManager getDefaultAssetManager() {
		if (mContext != null) {
			return mContext.getAssets();
		} else {
			Log.e(TAG, "[ResourceAccessWrapper] getPackageNameFromApkPath, mContext is null");
			return null;
		}
	}
	
	public AssetManager getAssetManagerFromApkPath(String apkPath) {
		if (mContext != null) {
			Log.d(TAG, "[ResourceAccessWrapper] getAssetManagerFromApkPath, path=" + apkPath);
			return ResourceAccessWrapper.getAssetManagerFromApkPath(mContext, apkPath);
		} else {
			Log.e(TAG, "[ResourceAccessWrapper] getAssetManagerFromApkPath, mContext is null");
			return null;
		}
	}
	
	public AssetManager getAssetManagerFromProcessName(String process_name) {
		if (mContext != null) {
			Log.d(TAG, "[ResourceAccessWrapper] getAssetManagerFromProcessName, process name=" + process_name);
			// The process name is passed on unchanged as a package name.
			return ResourceAccessWrapper.getAssetManagerFromPackageName(mContext, process_name);
		} else {
			Log.e(TAG, "[ResourceAccessWrapper] getAssetManagerFromProcessName, mContext is null");
			return null;
		}
	}

	/**
	 * Starts as the application's Resources and is replaced by updateResourcesFromPackageName.
	 */
	private Resources mResource;
	private Context mContext;

	/**
	 * The package name resolved here may be null for an unreadable path; it is passed on as is.
	 */
	static public AssetManager getAssetManagerFromApkPath(Context context, String apkPath) {
	    String packageName = retrievePackageName(context, apkPath);
	    Log.d(TAG, "[ResourceAccessWrapper] getAssetManagerFromApkPath, apkPath=" + apkPath + ", packageName=" + packageName);
	    return getAssetManagerFromPackageName(context, packageName);
	}

    static public AssetManager getAssetManagerFromPackageName(Context context, String packageName) {
        Log.d(TAG, "[ResourceAccessWrapper] getAssetManagerFromPackageName : packageName=" + packageName);
        // Returns the given context's own assets; packageName is only written to the log.
        return context.getAssets();
    }
	
	static public Resources getResourcesFromPackageName(Context context, String packageName) {
		Log.d(TAG, "[ResourceAccessWrapper] getResourceFromPackageName : packageName=" + packageName);
		Resources res = null;
		// The context's own package is answered directly from its Resources; any other package
		// goes through PackageManager, which throws NameNotFoundException for a package that is
		// not installed, giving null.
		if (packageName.compareTo(context.getPackageName()) == 0) {
			return context.getResources();
		} else {
			try {
				long start_time = System.currentTimeMillis();
				res = context.getPackageManager().getResourcesForApplication(packageName);
				Log.d(TAG, "[ResourceAccessWrapper] getResourcesFromPackageName, get java Resources elapsed time="+ (System.currentTimeMillis() - start_time) +"(ms)");
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "[ResourceAccessWrapper] getResourceFromPackageName, unable to get Resources.");
				e.printStackTrace();
				return null;
			}
		}
		return res;
	}

	static public String retrievePackageName(Context context, String apkPath) {
		String package_name = null;
		if (apkPath != null && !apkPath.isEmpty()) {
			// A path equal to this app's own code path yields its package name without parsing;
			// any other path is parsed as an archive, and a null PackageInfo, for a missing or
			// invalid file, leaves the result null.
			if (apkPath.compareTo(context.getPackageCodePath()) == 0) {
				package_name = context.getPackageName();
			} else {
				long start_time = System.currentTimeMillis();
				PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
				Log.d(TAG, "[ResourceAccessWrapper] retrievePackageName, get java PackageInfo elapsed time="+ (System.currentTimeMillis() - start_time) +"(ms)");
				if (pinfo != null) {
					package_name = pinfo.packageName;
				} else {
					Log.d(TAG, "[ResourceAccessWrapper] retrievePackageName, unable to get package information.");
				}
			}		
		} else 
			Log.w(TAG, "[ResourceAccessWrapper] retrievePackageName, apk path is null or empty.");
		return package_name;
	}
	
	static public boolean assetPathContainsFile(String path, String filename) {
		try {
			Log.d(TAG, "[ResourceAccessWrapper] assetPathContainsFile, apkPath= " + path + ", filePath=" + filename );
			long start_time = System.currentTimeMillis();
			// The APK is opened as a jar archive; getEntry needs the exact entry name and returns
			// null when it is absent, while an unreadable or missing file raises IOException and
			// gives false.
			JarFile jar = new JarFile(path);
			ZipEntry jarFileEntry = jar.getEntry(filename);
			Log.d(TAG, "[ResourceAccessWrapper] assetPathContainsFile, get jarFile entry elapsed time="+ (System.currentTimeMillis() - start_time) +"(ms)");
			jar.close();
			if (jarFileEntry != null)
				return true;
		} catch (IOException e) {
			Log.e(TAG, "[ResourceAccessWrapper] assetPathContainsFile, unable to find " + filename + " from" + path);
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
