package com.htc.fusion.fx.controls;

import com.htc.fusion.fx.FxMeshAnimation;
import com.htc.fusion.fx.FxNodeControl;
import com.htc.fusion.fx.FxTextureBinding;

/**
 * FxMesh controller is used to access and manage mesh's animations and
 * textures.
 */
public class FxMesh extends FxNodeControl {

	/**
	 * Log tag; it is not used by the methods shown here.
	 */
	private static final String TAG = "FxMesh";
	
	/**
	 * Default texture type
	 */
	public static final int DIFFUSE = 0;

	/**
	 * Passes its arguments unchanged to FxNodeControl.
	 */
	protected FxMesh(int returnCode, int id, boolean reposit ) {
		super(returnCode, id, reposit );
	}

	/**
	 * Return the animation with the specified name. 
	 * @param name
	 * @return animation object, or null if not found. 
	 * @deprecated 
	 * use {@link #getMeshAnimationByName(String)} instead
	 */
	@Deprecated
	public FxMeshAnimation getAnimation(String name) {
		// The deprecated methods below only delegate to their replacements, so their results match
		// those methods exactly.
		return getMeshAnimationByName(name);
	}
	
	/**
	 * Return the mesh animation with the specified index.
	 * 
	 * @param index
	 * @return animation object, or null if not found. 
	 * @deprecated 
	 * use {@link #getMeshAnimationByIndex(int)} instead
	 */
	@Deprecated
	public FxMeshAnimation getAnimationByIndex(int index) {
		return getMeshAnimationByIndex(index);
	}
	
	/**
	 * Returns the number of mesh animations. 
	 * @return the number of animations
	 * @deprecated 
	 * use {@link #getMeshAnimationCount()} instead
	 */
	@Deprecated
	public int getAnimationCount() {
		return getMeshAnimationCount();
	}
	
	/**
	 * Returns the texture binding with the specified texture type. 
	 * @param type
	 * @deprecated
	 * use {@link #getTextureBindingByType(int)} 
	 */
	@Deprecated
	public FxTextureBinding getTextureBinding(int type) {
		return getTextureBindingByType( type );
	}
	
	/**
	 * Returns the diffuse texture binding. DIFFUSE is the default texture type.
	 * 
	 * @deprecated 
	 * use {@link #getTextureBindingByType(int)}
	 */
	@Deprecated
	public FxTextureBinding getTextureBinding() {
		return getTextureBinding(DIFFUSE);
	}

	/**
	 * Returns the mesh animation with the specified name. 
	 * @param name
	 */
	public native FxMeshAnimation getMeshAnimationByName(String name);
	
	/**
	 * Returns number of mesh animations.  
	 * @return number of animations
	 */
	public native int getMeshAnimationCount();
	/**
	 * Returns the mesh animation with the specified index.
	 * @param index
	 */
	public native FxMeshAnimation getMeshAnimationByIndex(int index);
	/**
	 * Returns the texture binding with the specified texture type. 
	 * @param type
	 */
	public native FxTextureBinding getTextureBindingByType(int type);
}
