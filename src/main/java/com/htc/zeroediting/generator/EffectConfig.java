/*
 * Mutable holder for three integer blending styles, one each for overlay layers 0, 1 and 2; values
 * are stored as given with no range check and can be replaced through the setters.
 */
package com.htc.zeroediting.generator;

public class EffectConfig {
	
	private final static String LOGTAG = EffectConfig.class.getSimpleName();

	private int mLayer0BlendingStyle;
    private int mLayer1BlendingStyle;
    private int mLayer2BlendingStyle;
	
	/**
	 * Arguments map in order to layers 0, 1 and 2.
	 */
	public EffectConfig(int layer0BledingStyle, int layer1BlendingStyle, int layer2BlendingStyle){
		mLayer0BlendingStyle = layer0BledingStyle;
		mLayer1BlendingStyle = layer1BlendingStyle; 
		mLayer2BlendingStyle = layer2BlendingStyle;
	}
	public int getLayer0BlendingStyle(){
		return mLayer0BlendingStyle;
	}
	public int getLayer1BlendingStyle(){
		return mLayer1BlendingStyle;
	}
	public int getLayer2BlendingStyle(){
		return mLayer2BlendingStyle;
	}
	
	public void setLayer0BlendingStyle(int blendingStyle){
		mLayer0BlendingStyle = blendingStyle;
	}
	
	public void setLayer1BlendingStyle(int blendingStyle){
		mLayer1BlendingStyle = blendingStyle;
	}
	
	public void setLayer2BlendingStyle(int blendingStyle){
        mLayer2BlendingStyle = blendingStyle;
    }
}
