package com.htc.fusion.fx;

import android.content.res.AssetManager;

/**
 * The FxStyle class provides the functionality to set global SVG presentation and style information
 * that will apply to all Fusion SVG resources.
 */
public class FxStyle {
	/**
	 * Pushes the specified file as a style sheet into the Fusion system.
	 * @param fileName The full path name of the file to load as global style sheet
	 * @return false if the style sheet file could not be found.
	 */
	public static native boolean pushStyleSheetFromFile(String fileName);
	
	/**
	 * Pushes a style sheet into the Fusion system.
	 * @see #pushStyleSheetFromFile(String)
	 * @param apkName The full path name of the APK with the style sheet or null to use the current package
	 * @param path The full path name of the file to load from inside the APK
	 * @return false if the style sheet file could not be found
	 */
	public static native boolean pushStyleSheetFromApk(String apkName, String path);
	
	/**
	 * Pushes a style sheet from an asset into the Fusion system.
	 * @see #pushStyleSheetFromFile(String)
	 * @param manager Asset manager
	 * @param fileName The full path name of the file to load from inside the APK
	 * @return false if the style sheet file could not be found
	 */
	public static native boolean pushStyleSheetFromAssetManager(AssetManager manager, String fileName);
	
}
