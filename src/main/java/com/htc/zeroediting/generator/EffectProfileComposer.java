/*
 * Serializes a theme name, weighted transition candidates and up to three layers of overlay
 * texture candidates into indented UTF-8 JSON in the form EffectProfileParser reads. compose is
 * the entry point: it writes a one-element array holding one settings object, then descends
 * through private writers for the theme name, the transition array and the layer array, each
 * opening and closing its own JSON scope. All fields are set in the constructor and only read
 * afterwards. The transitions key is omitted when there are no candidates, while the layers key is
 * always written, possibly as an empty array.
 */
package com.htc.zeroediting.generator;

import com.google.gson.stream.JsonWriter;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.Transition;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class EffectProfileComposer {
	
	private final static String LOGTAG = EffectProfileComposer.class.getSimpleName();

	private final String mZeroTheme;
	
	/**
	 * Candidate arrays are kept by reference and may be null or empty, in which case their JSON
	 * section is skipped.
	 */
	private final Choice[] mTransitionCandidates;
	private final Choice[] mLayer0Candidates;
	private final Choice[] mLayer1Candidates;
	private final Choice[] mLayer2Candidates;
	
	/**
	 * Per-layer blending styles, picked by layer index in writeLayerObject.
	 */
	private int mLayer0BlendingStyle = 0;
    private int mLayer1BlendingStyle = 0;
    private int mLayer2BlendingStyle = 0;
	
	public EffectProfileComposer(	String zeroTheme, 
									Choice[] transitionCandidates, 
									Choice[] layer0Candidates, 
									Choice[] layer1Candidates, 
									Choice[] layer2Candidates,
									int layer0BlendingStyle, 
									int layer1BlendingStyle, 
									int layer2BlendingStyle){
		mZeroTheme = zeroTheme;
		
		mTransitionCandidates = transitionCandidates;
		
		mLayer0Candidates = layer0Candidates;
		mLayer1Candidates = layer1Candidates;
		mLayer2Candidates = layer2Candidates;
		
		mLayer0BlendingStyle = layer0BlendingStyle;
		mLayer1BlendingStyle = layer1BlendingStyle;
		mLayer2BlendingStyle = layer2BlendingStyle;
	}
	
	public void compose(OutputStream out) throws IOException {
		JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
		writer.setIndent("  ");
		writeEffectSetting(writer);
		// Closing the JsonWriter also closes the wrapped writer and so the caller's stream; it
		// throws IOException if the document is incomplete.
		writer.close();
	}
	
	private void writeEffectSetting(JsonWriter writer) throws IOException {
		writer.beginArray();
		writeEffectSettingObject(writer);
		writer.endArray();
	}
	
	private void writeEffectSettingObject(JsonWriter writer) throws IOException {
		writer.beginObject();
		writeThemeName(writer);	
		
		// A null or empty list leaves out the transitions key instead of writing an empty array.
		if(mTransitionCandidates != null && mTransitionCandidates.length > 0) {
			writeTransitionArray(writer);
		}
				
		writeOverlayLayerArray(writer);
		
		writer.endObject();
	}
	
	private void writeThemeName(JsonWriter writer) throws IOException {
		writer.name(EffectProfile.PARAM_THEME_NAME)
			.value(mZeroTheme);
	}	
	
	private void writeTransitionArray(JsonWriter writer) throws IOException {
		writer.name(EffectProfile.PARAM_TRANSITION);
		writer.beginArray();
		
		for(int i = 0; i < mTransitionCandidates.length; i++) {
			writeTransitionObject(writer, mTransitionCandidates[i]);
		}
		
		writer.endArray();
	}
	
	/**
	 * A Transition writes its type, in and out durations and the weight; a null object writes
	 * zeros for the first three, so Choice(null, 5) gives type 0, parameters 0 and 0, weighting 5;
	 * any other object type gives an empty JSON object.
	 */
	private void writeTransitionObject(JsonWriter writer, Choice choice) throws IOException {
		writer.beginObject();
		if(choice.getObject() instanceof Transition) {
			writer.name(EffectProfile.PARAM_TRANSITION_TYPE)
				.value(((Transition)choice.getObject()).mType);
			writer.name(EffectProfile.PARAM_TRANSITION_PAR_0)
				.value(((Transition)choice.getObject()).mInDuration);
			writer.name(EffectProfile.PARAM_TRANSITION_PAR_1)
				.value(((Transition)choice.getObject()).mOutDuration);
			writer.name(EffectProfile.PARAM_TRANSITION_WEIGHTING)
				.value(choice.getWeight());
		} else if (choice.getObject() == null) {
            writer.name(EffectProfile.PARAM_TRANSITION_TYPE)
            .value(0);
	        writer.name(EffectProfile.PARAM_TRANSITION_PAR_0)
	            .value(0);
	        writer.name(EffectProfile.PARAM_TRANSITION_PAR_1)
	            .value(0);
	        writer.name(EffectProfile.PARAM_TRANSITION_WEIGHTING)
	            .value(choice.getWeight());
		}
		writer.endObject();
	}
	
	private void writeOverlayLayerArray(JsonWriter writer) throws IOException {
		writer.name(EffectProfile.PARAM_OVERLAY_LAYER);
		writer.beginArray();
		
		// Layers are written in fixed order 0, 1, 2, each only if its list is non-null and
		// non-empty.
		if(mLayer0Candidates != null && mLayer0Candidates.length > 0) {		
			writeLayerObject(writer, mLayer0Candidates, 0);
		}
		if(mLayer1Candidates != null && mLayer1Candidates.length > 0) {
            writeLayerObject(writer, mLayer1Candidates, 1);
        }
		if(mLayer2Candidates != null && mLayer2Candidates.length > 0) {
            writeLayerObject(writer, mLayer2Candidates, 2);
        }
		writer.endArray();
	}
	
	/**
	 * Only the first candidate supplies the layer ID, and its object is cast to Effect, so a
	 * non-Effect first object throws ClassCastException; the index argument picks which stored
	 * blending style is written.
	 */
	private void writeLayerObject(JsonWriter writer, Choice[] layerCandidates, int blendingStyleArray) throws IOException {
		writer.beginObject();
		// The layer id is carried in the effect's start ratio
		writer.name(EffectProfile.PARAM_OVERLAY_LAYER_ID)
			.value((int)((Effect)layerCandidates[0].getObject()).mStartRatio);	
		
		// An index outside 0 to 2 would write no blending-style key.
		if(blendingStyleArray == 0){
			writer.name(EffectProfile.PARAM_OVERLAY_LAYER_BlENDING_STYLE)
			.value(mLayer0BlendingStyle);
		}else if(blendingStyleArray == 1){
            writer.name(EffectProfile.PARAM_OVERLAY_LAYER_BlENDING_STYLE)
            .value(mLayer1BlendingStyle);
        }else if(blendingStyleArray == 2){
            writer.name(EffectProfile.PARAM_OVERLAY_LAYER_BlENDING_STYLE)
            .value(mLayer2BlendingStyle);
        }
		
		writeOverlayTextureArray(writer, layerCandidates);
		writer.endObject();
	}
	
	private void writeOverlayTextureArray(JsonWriter writer, Choice[] layerCandidates) throws IOException {
		writer.name(EffectProfile.PARAM_OVERLAY_LAYER_TEXTURE);
		writer.beginArray();
		
		for(int i = 0; i < layerCandidates.length; i++) {
			writeOverlayTextureObject(writer, layerCandidates[i]);
		}
		
		writer.endArray();
	}
	
	private void writeOverlayTextureObject(JsonWriter writer, Choice textureChoice) throws IOException {
		writer.beginObject();
		// A non-Effect object yields an empty texture object, which EffectProfileParser cannot
		// read back because it requires all four texture keys.
		if(textureChoice.getObject() instanceof Effect) {
			// The texture name is carried in the effect's end ratio
			writer.name(EffectProfile.PARAM_OVERLAY_TEXTURE_NAME)
				.value((int)((Effect)textureChoice.getObject()).mEndRatio);
			// Blending and opacity are written as fixed 100 and 75 for every texture, not taken
			// from the choice.
			writer.name(EffectProfile.PARAM_OVERLAY_TEXTURE_BLENDING)
				.value(100);
            writer.name(EffectProfile.PARAM_OVERLAY_TEXTURE_OPACITY)
                .value(75);
			writer.name(EffectProfile.PARAM_OVERLAY_TEXTURE_WEIGHTING)
				.value(textureChoice.getWeight());
		}
		writer.endObject();
	}
}
