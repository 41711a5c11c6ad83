/*
 * Reads JSON in the form EffectProfileComposer writes and turns it into weighted Choice arrays for
 * transitions and for overlay layers 0, 1 and 2, plus one blending style per layer. parse must run
 * before getChoice or getBlendingStyle; until then, and for any section missing from the input,
 * getChoice returns null and getBlendingStyle returns 0. Each setting in the outer array
 * overwrites only the fields it contains, so with several settings the last one to supply a
 * section wins. The theme name in the input is only logged.
 */
package com.htc.zeroediting.generator;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.Transition;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class EffectProfileParser {
	
	private final static String LOGTAG = EffectProfileParser.class.getSimpleName();
	
	private final String mZeroTheme;
	
	private Choice[] mTransitionCandidates;
	private Choice[] mLayer0Candidates;
	private Choice[] mLayer1Candidates;
	private Choice[] mLayer2Candidates;
	
	private int mLayer0BleningStyle = 0;
	private int mLayer1BleningStyle = 0;
	private int mLayer2BleningStyle = 0;
	
	public EffectProfileParser(String zeroTheme) {
		mZeroTheme = zeroTheme;
		
		mTransitionCandidates = null;
		mLayer0Candidates = null;
		mLayer1Candidates = null;
		mLayer2Candidates = null;
		
		mLayer0BleningStyle = 0; 
		mLayer1BleningStyle = 0;
		mLayer2BleningStyle = 0;
	}

	/**
	 * Reads an array of effect settings, each with a theme name, optional
	 * transitions and overlay layers with their textures.
	 */
	public void parse(InputStream in) throws UnsupportedEncodingException {
	    JsonParser parser = new JsonParser();
		JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(in, "UTF-8")));
		
		// The top level must be a JSON array; anything else makes getAsJsonArray throw
		// IllegalStateException, and malformed JSON throws Gson's unchecked parse exceptions, none
		// of which are declared by parse.
		JsonArray effectSettings = parser.parse(reader).getAsJsonArray();
		
		for(int i = 0; i < effectSettings.size(); i++) {
			JsonObject effectSetting = effectSettings.get(i).getAsJsonObject();
			// A setting without a theme name throws NullPointerException here, because get returns
			// null for a missing key.
			Log.d(LOGTAG, "[MPARSER] zeroTheme = " + effectSetting.get(EffectProfile.PARAM_THEME_NAME).getAsString());
			
			JsonElement transitionSetArrayElement = effectSetting.get(EffectProfile.PARAM_TRANSITION);
			// The transitions key is optional; when present, a non-array value makes
			// getAsJsonArray throw IllegalStateException.
			if(null != transitionSetArrayElement) {
			    JsonArray transitionSetArray = transitionSetArrayElement.getAsJsonArray();
			    if(null != transitionSetArray && transitionSetArray.isJsonArray()) {
			        // An empty array keeps candidates from an earlier setting; a non-empty one
			        // replaces them with a fresh array of the same length.
			        if(transitionSetArray.size() > 0) {
			            mTransitionCandidates = new Choice[transitionSetArray.size()];
			                
			            for(int j = 0; j < transitionSetArray.size(); j++) {
			                JsonObject transitionSet = transitionSetArray.get(j).getAsJsonObject();
			                   
			                // Each transition object needs all four keys as integers, or a
			                // NullPointerException follows; for example type 2, in 500, out 300,
			                // weight 10 becomes Choice(Transition(2, 500, 300), 10).
			                int transitionType = transitionSet.get(EffectProfile.PARAM_TRANSITION_TYPE).getAsInt();
			                int inDuration = transitionSet.get(EffectProfile.PARAM_TRANSITION_PAR_0).getAsInt();
			                int outDuration = transitionSet.get(EffectProfile.PARAM_TRANSITION_PAR_1).getAsInt();
			                int weight = transitionSet.get(EffectProfile.PARAM_TRANSITION_WEIGHTING).getAsInt();
			                Transition transition = new Transition(transitionType, inDuration, outDuration);
			                Choice transitionChoice = new Choice(transition, weight);
			                
			                mTransitionCandidates[j] = transitionChoice;
			            }
			        }
			    } else {
			        Log.d(LOGTAG, "[MPARSER] Wrong FORMAT!!!");
			               
			    }
			}
			
			JsonElement overlayElement = effectSetting.get(EffectProfile.PARAM_OVERLAY_LAYER);
			if(null != overlayElement) {
			    JsonArray overlayLayerArray = overlayElement.getAsJsonArray();
			       
			    // Layers are matched by their layerID value, not their position in the array; IDs
			    // other than 0, 1 and 2 are read but stored nowhere.
			    if(null != overlayLayerArray && overlayLayerArray.isJsonArray() && overlayLayerArray.size() > 0) {
			        for(int j = 0; j < overlayLayerArray.size(); j++) {
			            JsonObject overlayLayerSet = overlayLayerArray.get(j).getAsJsonObject();
			                       
			            int layerID = overlayLayerSet.get(EffectProfile.PARAM_OVERLAY_LAYER_ID).getAsInt();
			            // The blending style is stored even when the texture array later turns out
			            // empty, so a layer can have a style but no candidates.
			            if(layerID == 0){
			                mLayer0BleningStyle = overlayLayerSet.get(EffectProfile.PARAM_OVERLAY_LAYER_BlENDING_STYLE).getAsInt(); 
			            }else if(layerID == 1){
			                mLayer1BleningStyle = overlayLayerSet.get(EffectProfile.PARAM_OVERLAY_LAYER_BlENDING_STYLE).getAsInt();
			            }else if(layerID == 2){
			                mLayer2BleningStyle = overlayLayerSet.get(EffectProfile.PARAM_OVERLAY_LAYER_BlENDING_STYLE).getAsInt();
			            }
			            
			            
			            JsonElement overlayLayerTextureElement = overlayLayerSet.get(EffectProfile.PARAM_OVERLAY_LAYER_TEXTURE);
			            // A layer without a textures key throws NullPointerException here.
			            JsonArray overlayLayerTextureArray = overlayLayerTextureElement.getAsJsonArray();
			               
			            if(null != overlayLayerTextureArray && overlayLayerTextureArray.isJsonArray() && overlayLayerTextureArray.size() > 0){
			                Choice[] textureChoice = new Choice[overlayLayerTextureArray.size()];
			                       
			                for(int k = 0; k < overlayLayerTextureArray.size(); k++){
			                    JsonObject overlayTextureLayerSet = overlayLayerTextureArray.get(k).getAsJsonObject();
			                    
			                    int textureName = overlayTextureLayerSet.get(EffectProfile.PARAM_OVERLAY_TEXTURE_NAME).getAsInt();
			                    int blending = overlayTextureLayerSet.get(EffectProfile.PARAM_OVERLAY_TEXTURE_BLENDING).getAsInt();
			                    int opacity = overlayTextureLayerSet.get(EffectProfile.PARAM_OVERLAY_TEXTURE_OPACITY).getAsInt();
			                    int weighting = overlayTextureLayerSet.get(EffectProfile.PARAM_OVERLAY_TEXTURE_WEIGHTING).getAsInt();
			                    // Texture values are packed into an Effect built with a fixed
			                    // 8192, zeros, and the layer ID, texture name and opacity as the
			                    // third to fifth arguments; the weighting stays on the Choice.
			                    Effect effect = new Effect(	8192, 0, layerID, 
			                    								textureName, opacity, 
			                    								0, 0, 0);
			                    Choice tempChoice = new Choice(effect, weighting);
			                    
			                    textureChoice[k] = tempChoice;
			                }
		                           
			                // A later layer with the same ID replaces the earlier candidate array,
			                // matching the last-wins rule for its blending style.
			                if(layerID == 0){
			                	mLayer0Candidates = textureChoice;
			                }else if(layerID == 1){
			                	mLayer1Candidates = textureChoice;
							}else if(layerID == 2){
								mLayer2Candidates = textureChoice;
							}
			            }
			        }
			    }
			}
		}
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller show in later calls; unknown
	 * modes and sections never parsed give null.
	 */
	public Choice[] getChoice(int mode) {
		Choice[] choices = null;
		switch(mode) {
		case EffectProfile.EFFECT_CHOICE_TRANSITION:
			choices = mTransitionCandidates;
			break;
		case EffectProfile.EFFECT_CHOICE_OVERLAY_LAYER_0:
			choices = mLayer0Candidates;
			break;
		case EffectProfile.EFFECT_CHOICE_OVERLAY_LAYER_1:
			choices = mLayer1Candidates;
			break;
		case EffectProfile.EFFECT_CHOICE_OVERLAY_LAYER_2:
			choices = mLayer2Candidates;
			break;
		default:
			break;
		}
		return choices;
	}
	
	/**
	 * Unknown indices return -1, which tells them apart from a layer that was never parsed, whose
	 * style stays 0.
	 */
	public int getBlendingStyle(int arraySet) {
		int blendingStyle = -1;
		
		switch(arraySet){
		case 0 : 
			blendingStyle = mLayer0BleningStyle;
			break;
		case 1 :
			blendingStyle = mLayer1BleningStyle;
			break;
		case 2 :
			blendingStyle = mLayer2BleningStyle;
			break;
	    default :
	        break;
		}
		return blendingStyle;
	}
}
