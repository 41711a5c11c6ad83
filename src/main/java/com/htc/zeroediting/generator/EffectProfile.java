/*
 * Shared constants for effect profiles: the integer mode keys that EffectProfileParser.getChoice
 * switches on, and the JSON key names that EffectProfileComposer writes and EffectProfileParser
 * reads, which keeps both sides of the format in step.
 */
package com.htc.zeroediting.generator;

public class EffectProfile {
	
	private final static String LOGTAG = EffectProfile.class.getSimpleName();

	/**
	 * Mode keys accepted by getChoice; any other value makes it return null.
	 */
	public static final int EFFECT_CHOICE_TRANSITION = 1000;
	public static final int EFFECT_CHOICE_OVERLAY_LAYER_0 = 1100;
	public static final int EFFECT_CHOICE_OVERLAY_LAYER_1 = 1101;
	public static final int EFFECT_CHOICE_OVERLAY_LAYER_2 = 1102;
	
	public static final String PARAM_THEME_NAME = "themeName";
	public static final String PARAM_TRANSITION = "transitions";
	public static final String PARAM_TRANSITION_TYPE = "transitionType";
	public static final String PARAM_TRANSITION_PAR_0 = "transitionParameter0";
	public static final String PARAM_TRANSITION_PAR_1 = "transitionParameter1";
	public static final String PARAM_TRANSITION_WEIGHTING = "transitionWeighting";
	public static final String PARAM_OVERLAY_LAYER = "layers";
	public static final String PARAM_OVERLAY_LAYER_TEXTURE = "layerTexture";
	public static final String PARAM_OVERLAY_LAYER_ID = "layerID";
	/**
	 * This key string is part of the JSON format; changing its spelling stops existing profiles
	 * from being read.
	 */
	public static final String PARAM_OVERLAY_LAYER_BlENDING_STYLE = "layerBledingStyle";
	public static final String PARAM_OVERLAY_TEXTURE_BLENDING = "textureBlending";
	public static final String PARAM_OVERLAY_TEXTURE_OPACITY = "textureOpacity";
	public static final String PARAM_OVERLAY_TEXTURE_NAME = "textureName";
	public static final String PARAM_OVERLAY_TEXTURE_WEIGHTING = "textureWeighting";
}
