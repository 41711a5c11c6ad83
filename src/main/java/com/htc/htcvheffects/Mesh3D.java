package com.htc.htcvheffects;

import android.util.Log;

/**
 * The Dimension Plus dual-lens effect: the photo (pin 0) laid on a mesh shaped by its depth map,
 * which its format carries under KEY_MESH3D. The mesh belongs to the native effects library,
 * which is not available here, so this node draws the photo unchanged, as Foregrounder does.
 */
public class Mesh3D extends Foregrounder {
	public static final String TAG = "Mesh3D";
	// Key of Object for Mesh3D
	public static final int KEY_MESH3D = 0xAAAA0000;

	public Mesh3D() {
		setName(TAG);
	}

	/**
	 * The processed depth map of a dual-lens photo; null for a null path.
	 */
	public static byte[] resolveDepth(String srcPath) {
		return resolveDepth(srcPath, false);
	}

	/**
	 * @param unprocessed true for a photo whose depth is not processed yet: its raw depth map
	 */
	public static byte[] resolveDepth(String srcPath, boolean unprocessed) {
		if (srcPath == null) {
			Log.e(TAG, "Mesh3D: image source path is null!");
			return null;
		}
		return unprocessed ? DepthResolver.resolveDualLensRawDepth(srcPath) : DepthResolver.resolveDualLensDepth(srcPath);
	}
}
