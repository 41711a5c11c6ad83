/*
 * Wraps a native scene loader. Only the native factories build instances, and destroy() casts the
 * held id to NativeId, so it works only on instances created as disposable.
 */
package com.htc.fusion.fx;

import android.content.res.AssetManager;

public class FxSceneLoader extends FxNativeWeakIdBase {
	private FxSceneLoader(int nativeClassId, int pointerId, boolean disposable) {
		super(nativeClassId, pointerId, disposable);
	}

	@Deprecated
	public static native FxSceneLoader create(String id);

	public static native FxSceneLoader createFromAsset(AssetManager manager, String filePath);

	public native boolean preLoad();
	
	public void destroy() {
		super.disposeNative();
	}

}
