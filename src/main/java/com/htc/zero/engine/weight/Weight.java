/*
 * Base of all ranking weights: each has a type code, an integer weight, a string value and a mod
 * flag. forType maps a type code to its concrete subclass and picks between top-X and max-driven
 * counters by Settings.RANK_DYNAMIC. sum uses a fresh instance of that type to merge modification
 * strings into a list. Subclasses turn the value into a score through enable, given a UserContext.
 */
package com.htc.zero.engine.weight;

import com.htc.zero.BaseEntity;
import com.htc.zero.engine.Settings;
import com.htc.zero.engine.providers.WeightProvider;

import java.util.ArrayList;

public abstract class Weight extends BaseEntity {
	private int weight = 0;
	private int type;
	protected String value;
	protected boolean mod = false;

	public abstract float enable(long mId, UserContext currentMemory);
	public abstract String getTypeName();
	
	public Weight(String v, int t, int w) {
		value = v;
		type = t;
		weight = w;
	}

	/**
	 * Counter types get "0" in place of a null value so that Integer.parseInt in their enable
	 * succeeds. Unknown type codes fall back to GenericWeight with weight 0.
	 */
	public static Weight forType (int t, String v) {
		if (Settings.RANK_DYNAMIC) {
			switch (t) {
			case 3:	
				return new TopXDrivenIntAddableWeight(v == null ? "0" : v, 3 ,Settings.RANK_SHARE_COUNT_W, "Share count");
			case 6:	
				return new TopXDrivenIntAddableWeight(v == null ? "0" : v, 6 ,Settings.RANK_ZOOM_COUNT_W, "Zoom count");
			case 12:	
				return new TopXDrivenIntAddableWeight(v == null ? "0" : v, 12 ,Settings.RANK_VIEW_COUNT_W, "View count");
			case 13:	
				return new TopXDrivenIntAddableWeight(v == null ? "0" : v, 13 ,Settings.RANK_VIEW_DURATION_W, "View duration");
			case 24:
				// In this mode type 24 becomes an EditWeight keyed by id; in the other branch it
				// is a plain max-driven counter.
				return new EditWeight(v, 24, Settings.RANK_EDITED_W);
			case 25:
				return new TopXDrivenIntAddableWeight(v == null ? "0" : v, t, Settings.RANK_VIDEO_PLAY_COUNT_W, "video play");
			
			case 22:
				return new AddToHighlightWeight(v == null ? "0" : v, 22, 1, "add to HLvideo");
			case 23:
				return new RemoveFromHighlightWeight(v == null ? "0" : v, 23, 1, "remove from HLvideo");
			case 17:	
				return new FaceWeight(v, 17,Settings.RANK_FACE_COUNT_W, "Faces");
			case 16:	
				return new ColorWeight(v, 16,Settings.RANK_COLOR_W, "Color");
			case 21:	
				return new CornerWeight(v, 21,Settings.RANK_CORNER_COUNT_W, "Corners");
			case 19:	
				return new SceneWeight(v, 19,Settings.RANK_SCENE_TYPE_W, "Scene");
			case 14:
				return new MediaTypeWeight(v, 14, Settings.RANK_MEDIA_TYPE_W, "MediaType");
			case 8: return new FavoriteWeight(v == null ? "0" : v);
			default: return new GenericWeight(v, t, 0);
			}
		}  else {
			switch (t) {
			case 3:	
				return new MaxDrivenIntAddableWeight(v == null ? "0" : v, 3 ,Settings.RANK_SHARE_COUNT_W, "Share count");
			case 6:	
				return new MaxDrivenIntAddableWeight(v == null ? "0" : v, 6 ,Settings.RANK_ZOOM_COUNT_W, "Zoom count");
			case 12:	
				return new MaxDrivenIntAddableWeight(v == null ? "0" : v, 12 ,Settings.RANK_VIEW_COUNT_W, "View count");
			case 13:	
				return new MaxDrivenIntAddableWeight(v == null ? "0" : v, 13 ,Settings.RANK_VIEW_DURATION_W, "View duration");
			case 24:
				return new MaxDrivenIntAddableWeight(v == null ? "0" : v, 24, Settings.RANK_EDITED_W, "Media edited");
			case 25:
				return new MaxDrivenIntAddableWeight(v == null ? "0" : v, 25, Settings.RANK_VIDEO_PLAY_COUNT_W, "video play");
			case 22:
				return new AddToHighlightWeight(v == null ? "0" : v, 22, 1, "add to HLvideo");
			case 23:
				return new RemoveFromHighlightWeight(v == null ? "0" : v, 23, 1, "remove from HLvideo");
			case 17:	
				return new FaceWeight(v, 17,Settings.RANK_FACE_COUNT_W, "Faces");
			case 16:	
				return new ColorWeight(v, 16,Settings.RANK_COLOR_W, "Color");
			case 21:	
				return new CornerWeight(v, 21,Settings.RANK_CORNER_COUNT_W, "Corners");
			case 19:	
				return new SceneWeight(v, 19,Settings.RANK_SCENE_TYPE_W, "Scene");
			case 14:
				return new MediaTypeWeight(v, 14, Settings.RANK_MEDIA_TYPE_W, "MediaType");
			case 8: return new FavoriteWeight(v == null ? "0" : v);
			default: return new GenericWeight(v, t, 0);
			}
		}
	}
	

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * @return the mod
	 */
	public boolean isMod() {
		return mod;
	}
	
	/**
	 * The default merge only clears mod; subclasses override it to fold mods into current.
	 */
	public void sumStr(ArrayList<Weight> current, ArrayList<String> mods) {
		mod = false;
	}
	
	public String toString() {
		return String.format("Weight[%s,%s]", getTypeName(), getValue());
	}
	
	/**
	 * Builds a throwaway instance with a null value just to reach the type's sumStr, which edits
	 * current in place.
	 */
	public static void sum(int type, ArrayList<Weight> current,ArrayList<String> mods) {
		forType(type, null).sumStr(current, mods);
	}
	
	public static class MaxDrivenIntAddableWeight extends IntAddableWeight {

		private String name;

		public MaxDrivenIntAddableWeight(String v, int t, int w, String name) {
			super(v, t, w);
			this.name = name;
		}

		@Override
		public float enable(long mId, UserContext currentMemory) {
			// A context-aware context gets -1 before any parsing happens.
			if (currentMemory.isContextAware()) return -1;
			// The stored maximum per type is raised whenever this value exceeds it, so later
			// scores are measured against the new peak.
			int max = WeightProvider.settings.getMax(getType());
			int seenc = Integer.parseInt(getValue());
			if (seenc > max) {
				max = seenc;
				WeightProvider.settings.setMax(getType(), seenc);
			}
			// Maps into [0.5, 1). With value 3 and max 5, r = 0.5 and the result is 0.75. A value
			// of 9 lifts max to 9, giving r = 0.9 and a result of 0.95.
			float r = (float)seenc / (max+1);
			return (1 + r) / 2;
		}

		@Override
		public String getTypeName() {
			return name;
		}
		
	}
	
	public static class TopXDrivenIntAddableWeight extends IntAddableWeight {
		private String name;

		public TopXDrivenIntAddableWeight(String v, int t, int w, String name) {
			super(v, t, w);
			this.name = name;
		}

		@Override
		public float enable(long mId, UserContext currentMemory) {
			if (currentMemory.isContextAware()) return -1;
			int viewc = Integer.parseInt(getValue());
			int p = WeightProvider.settings.getP(getType());
			// The score rises from 0.5 toward 1 as the count grows past p. With p 10, a count of 0
			// gives 1 - 10/20 = 0.5, a count of 10 gives 0.667, and a count of 30 gives 0.8.
			return 1- (p/((float)viewc + p *2));
		}

		@Override
		public String getTypeName() {
			return name;
		}
		
	}
	
}
