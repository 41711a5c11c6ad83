/*
 * Loads ranked memory groups and their covers from the content provider and merges each row into
 * the given cache, creating a Memory for an unseen key and refreshing the fields of a known one. A
 * new DebugLog is opened on each load and closed at its end, and exceptions raised while reading
 * rows are logged, not thrown.
 */
package com.htc.zero.engine.providers.memfeed;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.CancellationSignal;
import android.provider.BaseColumns;

import com.htc.zero.Shoebox;
import com.htc.zero.engine.DebugLog;
import com.htc.zero.engine.providers.MemoryFeedProvider.EventCache;
import com.htc.zero.engine.settings.Statistics;

public class MemoryCache {
	private final Context mCtx;

	private DebugLog debugLog;
	private Statistics stat;


	public MemoryCache(Context context) {
		this.mCtx = context;
		stat = Statistics.getInstance(this.getContext());
	}

	public Context getContext() {
		return mCtx;
	}
	


	
	public void loadMemories2(EventCache e, CancellationSignal signal	) {
		debugLog = new DebugLog("MemoryCache");
		Cursor c = null;
		c = this.getContext().getContentResolver().query(
				Shoebox.Rank.rankUri()
					.withCollection("memory")
					.cover()
					.build(),
				new String[] { 
					"g_typ",
					"g_id",
					"gd_size",
					"gd_rank",
					"gd_start",
					"gd_end",
					"gd_lat",
					"gd_lng",
					BaseColumns._ID,
					"_data",
					"hl_cnt"
				}
				, null
					,null, 
					"g_id ASC,rank DESC");
		try {
			// Columns are read by position, so indices 0 to 10 must follow the projection order
			// above.
			if (c != null	&& c.getCount() > 0) {
				while (c.moveToNext()) {
					// The key text matches Memory.getKey(), so a row for a group already in the
					// cache updates that same object instead of adding another.
					Memory m = e.hm.get(c.getLong(0) + ":"+ c.getLong(1));
					if (m == null) {
						m = new Memory();
						m.group_type = c.getLong(0);
						m.group_id = c.getLong(1);					
						e.hm.put(m.getKey(), m);
					}							
					m.size = c.getInt(2);
					m.avg = c.getFloat(3);
					m.start = c.getLong(4);
					m.end = c.getLong(5);
					// A null column leaves the earlier value, so highlight and coordinates survive
					// a later row that lacks them, while size, avg, start and end are overwritten
					// by every row.
					if (!c.isNull(10))
						m.highlight = c.getInt(10);
					
					if (!c.isNull(6))
						m.lat = c.getFloat(6);
					if (!c.isNull(7))
						m.lng = c.getFloat(7);					
					if (!c.isNull(6) && !c.isNull(7)) {
						m.location = new Location("db");
						m.location.setLatitude(m.lat);
						m.location.setLongitude(m.lng);
						
					}
					m.coverId = c.getLong(8);
					m.coverPath = c.getString(9);
						
					debugLog.log("MemoryCache2", "Got memory "+ m);
				}				
			}
			
		} catch (Exception ex) {		
			debugLog.logEx("MemoryCache", ex);
		} finally {
			if (c != null)
				c.close();
		}
		debugLog.close();
	}

}
