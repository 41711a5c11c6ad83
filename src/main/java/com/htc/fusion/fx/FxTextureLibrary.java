package com.htc.fusion.fx;

import android.content.res.AssetManager;

/**
 * The texture library is a global container to register the
 * textures that need to be applied in the style sheets.
 * 
 * 
 */
public class FxTextureLibrary {
	/**
	 * Adds the specified file to the texture library.
	 * 
	 * @param fileName
	 *            The full path name of the file to load
	 * @param textureRef
	 *            The texture reference
	 * @return false if the texture file could not be found
	 */
	public static native boolean addLibraryFromFile(String fileName,
			int textureRef);

	/**
	 * Adds textures within the specified APKs to the texture library.
	 * 
	 * @param packageNames
	 *            The names of the source packages
	 * @param fileNames
	 *            An array of packaged texture names.
	 * @param textureRefs
	 *            The corresponding texture references. for each texture in this library
	 * @return false if any of the texture files could not be found
	 */
	public static native boolean addLibrariesFromAPK(
			String[] packageNames, String[] fileNames, int[] textureRefs);

	/**
	 * Adds the specified texture within the specified APK to the texture
	 * library.
	 * 
	 * @param packageName
	 *            The name of the source package
	 * @param fileName
	 *            The name of the packaged texture
	 * @param textureRef
	 *            The corresponding texture reference.
	 * @return false if any of the texture files could not be found
	 */
	public static native boolean addLibraryFromAPK(
			String packageName, String fileName, int textureRef);

	/**
	 * Adds textures from an asset to the texture library
	 * 
	 * @param manager
	 *            Asset manager
	 * @param fileName
	 *            File name of the asset specified in the manager.
	 * @param textureRef
	 *            texture reference string
	 * @return false if any of the texture files could not be found
	 */
	public static native boolean addLibraryFromAssetManager(
			AssetManager manager, String fileName, String textureRef,
			int brushNum);

	/**
	 * Adds textures from an asset to the texture library
	 * 
	 * @param manager
	 *            an array of Asset manager
	 * @param fileNames
	 *            an array of File name of the asset specified in the manager.
	 * @param textureRefs
	 *            texture reference strings
	 * @return false if any of the texture files could not be found
	 */
	public static native boolean addLibrariesFromAssetManager(
			AssetManager[] manager, String[] fileNames,
			String[] textureRefs, int[] brushNums);

}
