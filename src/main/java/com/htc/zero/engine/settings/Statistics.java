/*
 * Keeps one process-wide set of usage and ranking counters that survive restarts by round-tripping
 * through the SharedPreferences file "st_sb_tmp". getInstance builds the single instance under a
 * lock, and the constructor fills the public fields from stored values, falling back to each
 * field's initializer when a key is absent. Callers change the public fields directly or through
 * count_w and pfeedb, then call save to write them back; nothing is persisted until save runs.
 * Integer arrays are kept as comma-separated strings through storeIntArray and loadIntArray, and
 * each SlotIds holds a day number plus an id list.
 */
package com.htc.zero.engine.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.htc.zero.engine.Settings;
import com.htc.zero.engine.providers.memfeed.MemoryContext;

import java.util.ArrayList;
import java.util.Locale;

public class Statistics {
	/**
	 * Guards creation of instance so that concurrent first calls to getInstance build only one
	 * object.
	 */
	private static final Object lock = new Object();
	private static Statistics instance = null;
	/**
	 * Country code of the default locale, taken again from the locale on each load; save writes it
	 * under "region", but the constructor does not read that key.
	 */
	public String region = Locale.getDefault().getCountry();
	
	public boolean release = true;
	
	/**
	 * Start time of the data set; it is restored even when reset is true, so a reset keeps the
	 * original start.
	 */
	public long dataset_init = System.currentTimeMillis();
	/* live stats */
	public int view_count = 0; 
	/**
	 * The _w counters are raised by count_w and the _pfeedb counters by pfeedb, keyed by the event
	 * type codes 3, 12 and 6.
	 */
	public int view_count_w = 0;
	public int view_max = 0;
	public int view_topx_count = 0;
	public int view_pfeedb = 0;
	
	public int zoom_count = 0; 
	public int zoom_count_w = 0;
	public int zoom_max = 0;
	public int zoom_topx_count = 0;
	public int zoom_pfeedb = 0;
	
	public int share_count = 0; 
	public int share_count_w = 0;
	public int share_max = 0;
	public int share_topx_count = 0;
	public int share_pfeedb = 0;
	
	public int favorite_positive = 0;
	public int favorite_negative = 0;
	
	public int event_total = 0;
	public int event_avg_size = 0;
	public int event_avg_duration = 0;
	public int item_total = 0;
	public int item_favorite = 0;
	public int item_interacted = 0;
	
	/**
	 * The length set here is the length loadIntArray produces on load, so entries stored beyond it
	 * are dropped.
	 */
	public int[] event_by_daytime_count = new int[21];
	
	public int[] prism_run_by_daytime_count = new int[21];
	public int[] prism_candidate_by_daytime_count = new int[21];
	public int[] prism_return_type_per_day = new int[56];
	public int prism_run_count = 0;
	public int prism_rej_popular_location_count = 0;
	public int prism_rej_threshold_count = 0;
	public int prism_rej_size_count = 0;
	public int prism_rej_duration_count = 0;
	public int prism_rej_highlight_count = 0;
	public int prism_rej_futur_count = 0;
	
	/**
	 * Unlike dataset_init, this is restored only when reset is false, so a reset starts it at
	 * construction time.
	 */
	public long init_time = System.currentTimeMillis();
	
	/**
	 * One SlotIds per stored key slot0 to slot2; the constructor fills all three.
	 */
	public SlotIds[] slot = new SlotIds[3];
	
	/**
	 * With reset true, only dataset_init and the three slots come from storage, and the counters
	 * and arrays keep their initializer values (zero, or the current time for init_time). With
	 * reset false, each counter and array key that is present replaces its field.
	 */
	private Statistics (Context c, boolean reset) {
		// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file that save
		// writes.
		SharedPreferences sp = c.getSharedPreferences("st_sb_tmp", 0);
		dataset_init = sp.getLong("dataset_init", dataset_init);
		// A missing key yields "", which SlotIds treats as empty, leaving today at 0 and ids null.
		slot[0] = new SlotIds(sp.getString("slot0", ""));
		slot[1] = new SlotIds(sp.getString("slot1", ""));
		slot[2] = new SlotIds(sp.getString("slot2", ""));
		if(!reset) {
			region = Locale.getDefault().getCountry();
			init_time = sp.getLong("init_time", init_time);
			view_count = sp.getInt("view_count", view_count); 
			view_count_w = sp.getInt("view_count_w", view_count_w);
			view_max = sp.getInt("view_max", view_max);
			view_topx_count = sp.getInt("view_topx_count", view_topx_count);
			view_pfeedb = sp.getInt("view_pfeedb", view_pfeedb);
			zoom_count = sp.getInt("zoom_count", zoom_count); 
			zoom_count_w = sp.getInt("zoom_count_w", zoom_count_w);
			zoom_max = sp.getInt("zoom_max", zoom_max);
			zoom_topx_count = sp.getInt("zoom_topx_count", zoom_topx_count);
			zoom_pfeedb = sp.getInt("zoom_pfeedb", zoom_pfeedb);
			share_count = sp.getInt("share_count", share_count); 
			share_count_w = sp.getInt("share_count_w", share_count_w);
			share_max = sp.getInt("share_max", share_max);
			share_topx_count = sp.getInt("share_topx_count", share_topx_count);
			share_pfeedb = sp.getInt("share_pfeedb", share_pfeedb);
			favorite_positive = sp.getInt("favorite_positive", favorite_positive);
			favorite_negative = sp.getInt("favorite_negative", favorite_negative);
			event_total = sp.getInt("event_total", event_total);
			event_avg_size = sp.getInt("event_avg_size", event_avg_size);
			event_avg_duration = sp.getInt("event_avg_duration", event_avg_duration);
			item_total = sp.getInt("item_total", item_total);
			item_favorite = sp.getInt("item_favorite", item_favorite);
			item_interacted = sp.getInt("item_interacted", item_interacted);
			prism_run_count = sp.getInt("prism_run_count", prism_run_count);
			prism_rej_popular_location_count = sp.getInt("prism_rej_popular_location_count", prism_rej_popular_location_count);
			prism_rej_threshold_count = sp.getInt("prism_rej_threshold_count", prism_rej_threshold_count);
			prism_rej_size_count = sp.getInt("prism_rej_size_count", prism_rej_size_count);
			prism_rej_duration_count = sp.getInt("prism_rej_duration_count", prism_rej_duration_count);
			prism_rej_highlight_count = sp.getInt("prism_rej_highlight_count", prism_rej_highlight_count);
			prism_rej_futur_count = sp.getInt("prism_rej_futur_count", prism_rej_futur_count);
			// A missing key yields "", which loads as an all-zero array of the field's current
			// length.
			event_by_daytime_count = loadIntArray(sp.getString("event_by_daytime_count", ""), event_by_daytime_count.length);
			prism_run_by_daytime_count = loadIntArray(sp.getString("prism_run_by_daytime_count", ""), prism_run_by_daytime_count.length);
			prism_candidate_by_daytime_count = loadIntArray(sp.getString("prism_candidate_by_daytime_count", ""), prism_candidate_by_daytime_count.length);
			prism_return_type_per_day = loadIntArray(sp.getString("prism_return_type_per_day", ""), prism_return_type_per_day.length);
			
		}
	} 
	
	/**
	 * The constructor is only called here, always with reset false; the Context matters only on
	 * the first call.
	 */
	public static Statistics getInstance (Context c) {
		synchronized (lock) {
			if (null == instance) {
				instance = new Statistics(c, false);
			}
			return instance;
		}
	}
	
	/**
	 * Parses comma-separated ints into an array of exactly length. The index advances even when a
	 * piece fails to parse, so positions stay aligned: "3,,5" with length 4 gives [3,0,5,0], and
	 * "" gives all zeros. A piece past the end throws inside the try and is logged and skipped.
	 */
	private static int[] loadIntArray(String s, int length) {
		String[] tmp = s.split(",");
		int[] ia = new int[length];
		int incrementor = 0;
		for(String str: tmp) {
			try {
				ia[incrementor] = Integer.parseInt(str);
			} catch (Exception ex) {
				if (Settings.DEBUG) Log.v("ShoeBox_LGG", "loading int stat", ex);
			}
			incrementor++;
		}
		return ia;
	}
	
	/**
	 * Inverse of loadIntArray: [3,0,5] becomes "3,0,5", and an empty array becomes "".
	 */
	private static String storeIntArray(int[] ia) {
		StringBuffer s = new StringBuffer();
		if (ia.length > 0) {
			s.append(ia[0]);
		}
		
		for (int i = 1; i < ia.length; i++) {
			s.append(",").append(ia[i]);
		}
		
		return s.toString();
	}
	
	/**
	 * apply queues the write in the background rather than blocking. A null slot is skipped, so
	 * its previously stored string stays in place.
	 */
	public void save(Context c) {
		SharedPreferences sp = c.getSharedPreferences("st_sb_tmp", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putLong("dataset_init", dataset_init);
		e.putLong("init_time", init_time);
		e.putString("region", region);
		e.putInt("view_count", view_count);
		e.putInt("view_count_w", view_count_w);
		e.putInt("view_max", view_max); 
		e.putInt("view_topx_count", view_topx_count);
		e.putInt("view_pfeedb", view_pfeedb); 
		e.putInt("zoom_count", zoom_count);
		e.putInt("zoom_count_w", zoom_count_w); 
		e.putInt("zoom_max", zoom_max);
		e.putInt("zoom_topx_count", zoom_topx_count);
		e.putInt("zoom_pfeedb", zoom_pfeedb); 
		e.putInt("share_count", share_count);
		e.putInt("share_count_w", share_count_w);
		e.putInt("share_max", share_max);
		e.putInt("share_topx_count", share_topx_count);
		e.putInt("share_pfeedb", share_pfeedb); 
		e.putInt("favorite_positive", favorite_positive);
		e.putInt("favorite_negative", favorite_negative);
		e.putInt("event_total", event_total);
		e.putInt("event_avg_size", event_avg_size);
		e.putInt("event_avg_duration", event_avg_duration);
		e.putInt("item_total", item_total);
		e.putInt("item_favorite", item_favorite);
		e.putInt("item_interacted", item_interacted);
		e.putInt("prism_run_count", prism_run_count);
		e.putInt("prism_rej_popular_location_count", prism_rej_popular_location_count);
		e.putInt("prism_rej_threshold_count", prism_rej_threshold_count);
		e.putInt("prism_rej_size_count", prism_rej_size_count);
		e.putInt("prism_rej_duration_count", prism_rej_duration_count);
		e.putInt("prism_rej_highlight_count", prism_rej_highlight_count);
		e.putInt("prism_rej_futur_count", prism_rej_futur_count);
		e.putString("event_by_daytime_count", storeIntArray(event_by_daytime_count));
		e.putString("prism_run_by_daytime_count", storeIntArray(prism_run_by_daytime_count));
		e.putString("prism_candidate_by_daytime_count", storeIntArray(prism_candidate_by_daytime_count));
		e.putString("prism_return_type_per_day", storeIntArray(prism_return_type_per_day));
		if (null != slot[0]) e.putString("slot0", slot[0].toString());
		if (null != slot[1]) e.putString("slot1", slot[1].toString());
		if (null != slot[2]) e.putString("slot2", slot[2].toString());
		e.apply();
	}
	
	// event types: 3 = share, 12 = view, 6 = zoom
	public void count_w(int t) {
		// Type codes other than 3, 12 and 6 change nothing.
		switch (t) {
		case 3: share_count_w++; break;
		case 12: view_count_w++; break;
		case 6: zoom_count_w++; break;
		}
	}
	
	/**
	 * Uses the same type mapping as count_w but raises the _pfeedb counters; unknown codes do
	 * nothing.
	 */
	public void pfeedb(int t) {
		switch (t) {
		case 3: share_pfeedb++; break;
		case 12: view_pfeedb++; break;
		case 6: zoom_pfeedb++; break;
		}
	}
	
	/**
	 * Reads and writes the form "day,id,id,...", keeping the ids only while the stored day is
	 * recent enough.
	 */
	public static class SlotIds {
		/**
		 * Day number from the first field; it stays 0 when the input is empty or does not parse.
		 */
		int today;
		public ArrayList<Integer> ids;
		public SlotIds(String def) {
			// Null or empty input leaves today at 0 and ids null.
			if (def == null || def.equals("")) return;
			String[] slots = def.split(",");
			if (slots.length == 0) {
				return;
			} 
			try {
				today = Integer.parseInt(slots[0]);
			} catch (Throwable ex) {
				if (Settings.DEBUG) Log.v("ShoeBox_LGG", "loading slots stats", ex);
				return;
			}
			// Ids are kept only when the stored day plus 2 is at least MemoryContext.getToday().
			// With today 100, a current day of 102 keeps them, while 103 leaves ids null and today
			// still holds 100.
			if (today + 2 >= MemoryContext.getToday()) {
				ids = new ArrayList<Integer>(slots.length -1);
				for (int i = 1; i < slots.length; i++) {
					ids.add(Integer.parseInt(slots[i]));
				}
			}
		}
		
		/**
		 * Prints today followed by ",id" for each entry, so "100,4,7" parses back to the same
		 * content. With null ids only the day is written, for example "100".
		 */
		public String toString() {
			StringBuffer s = new StringBuffer();
			if (ids != null) {
				for (int id: ids) {
					s.append(",").append(id);
				}
			}
			return today+ s.toString();
		}
	}
	
}
