/*
 * Groups ranked pictures from the rank provider's memory collection into time-and-location
 * clusters, then rewrites memory membership to match. Rows are fed in date order to consume, which
 * either grows the current AccumulatorCluster or dumps it and starts a new one. dump queues
 * ContentProviderOperations that move pictures into the cluster's folder and insert its memory
 * row, and run or smartPeek applies that batch at the end. The day-gap bookkeeping (lastDay, dir)
 * and the rolling shot and location statistics are shared by consume, peek and
 * AccumulatorCluster.distance. persist saves them to the sbx_res_cfg preferences, so a later
 * smartPeek continues from lastPicture.
 */
package com.htc.zero.engine.logic.accumulator;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.util.Pair;

import com.htc.zero.Shoebox;
import com.htc.zero.engine.Auditoria;
import com.htc.zero.engine.DebugLog;
import com.htc.zero.engine.RelevanceEngine;
import com.htc.zero.engine.Settings;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.Utils;
import com.htc.zero.engine.providers.RankProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class Accumulator extends Task {

	/**
	 * Shared by daySinceEpoch, which is synchronized because it changes this instance on every
	 * call.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int lastDay = 0;
	/**
	 * Sign of the last non-zero day gap, 1 or -1, and 1 when nothing was saved; consume and peek
	 * use it to turn gaps in descending input into positive counts.
	 */
	private float dir = 0;
	/**
	 * Folder id of the current cluster: the first picture's collection, or its rank id as text
	 * when it had none; dump parses it as a number.
	 */
	private String folder;
	private AccumulatorCluster cluster = null;
	private ContentValues values = new ContentValues();
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

	private boolean peekonly = false;
	/**
	 * Rank id and previous collection of each picture in the current cluster; consume clears it
	 * when a new cluster starts.
	 */
	private final ArrayList<Pair<Integer, String>> idList = new ArrayList<Pair<Integer, String>>(
			100);
	/**
	 * Collections seen among the current cluster's pictures; dump splits them into toKeep and
	 * toDelete and then empties the set.
	 */
	private final HashSet<String> visitedFolders = new HashSet<String>(20);
	private final String sort;
	/**
	 * Timestamp of the newest picture handled; smartPeek queries from here up to now.
	 */
	private long lastPicture;
	private IntAverage _stabilityShot_30;
	/**
	 * The public fields mirror the latest collected statistics and are read by
	 * AccumulatorCluster.distance; _1 of the 30-day tuple is copied to stabilityLocation_30, and
	 * _2 serves as the second-home location.
	 */
	public float stabilityShot_30;
	private FastLocationRange _stabilityLocation_7;
	public Location stabilityLocation_7;
	private FastLocationRange _stabilityLocation_30;
	public Location stabilityLocation_30;
	public Utils.Tuple2<Location, Location> stabilityLocation_30_t;
	/**
	 * Set when a row of the current cluster already has a gd_title; dump resets it.
	 */
	private boolean hasTitle;
	
	/**
	 * Restores the state saved by persist. If the rolling statistics can't be read, fresh ones
	 * built with 30, 7 and 90 are used. A cluster that fails to load stays null, so the first
	 * consume starts a new one.
	 */
	public Accumulator(Context context) {
		super(context);
		sort = "ASC";
        SharedPreferences config = context.getSharedPreferences("sbx_res_cfg", Context.MODE_PRIVATE);
        try {
            _stabilityShot_30 = new IntAverage(config, "acc_stb_shot_30");
            _stabilityLocation_7 = new FastLocationRange(config, "acc_stb_loc_7");
            _stabilityLocation_30 = new FastLocationRange(config, "acc_stb_loc_30");
        } catch(IllegalArgumentException e) {
        	_stabilityShot_30 = new IntAverage(30);
            _stabilityLocation_7 = new FastLocationRange(7);
            _stabilityLocation_30 = new FastLocationRange(90);
        }

        lastDay = config.getInt("acc_last_day", 0);
        lastPicture = config.getLong("acc_last_pic", 0);
        // A dir of 1 means ascending input.
        dir = config.getFloat("acc_dir", 1);

        folder = config.getString("acc_folder", null);

		try {
			cluster = new AccumulatorCluster(config, "acc_cc");
		} catch (Throwable t) {
			Log.i("ShoeBox_LGG",
					"Could not load accumulator from config. Could be an error.");
		}
        stabilityShot_30 = _stabilityShot_30.collect();
        stabilityLocation_7 = _stabilityLocation_7.collect();
        stabilityLocation_30_t = _stabilityLocation_30.collectTuple();
        stabilityLocation_30 = stabilityLocation_30_t._1;
	}
	
	/**
	 * Starts from empty state with the given datetaken order, as passed to run; nothing is loaded,
	 * so lastDay is 0 and cluster is null.
	 */
	public Accumulator(Context context, String sort) {
		super(context);
		this.sort = sort;
        _stabilityShot_30 = new IntAverage(30);
        _stabilityLocation_7 = new FastLocationRange(7);
        _stabilityLocation_30 = new FastLocationRange(90);
        stabilityShot_30 = _stabilityShot_30.collect();
        stabilityLocation_7 = _stabilityLocation_7.collect();
        stabilityLocation_30_t = _stabilityLocation_30.collectTuple();
        stabilityLocation_30 = stabilityLocation_30_t._1;
	}

    /**
     * The first constructor reads each value back under the same key; apply writes asynchronously.
     */
    private void persist() {
        SharedPreferences.Editor e = getContext().getSharedPreferences("sbx_res_cfg", Context.MODE_PRIVATE).edit();
        _stabilityShot_30.serialize(e, "acc_stb_shot_30");
        _stabilityLocation_7.serialize(e, "acc_stb_loc_7");
        _stabilityLocation_30.serialize(e, "acc_stb_loc_30");
        if (cluster != null) {
            cluster.serialize(e, "acc_cc");
        }
        e.putLong("acc_last_pic", lastPicture);
        e.putInt("acc_last_day", lastDay);
        e.putFloat("acc_dir", dir);
        e.putString("acc_folder", folder);
        e.apply();
    }
	
	/**
	 * Incremental pass that clusters only pictures taken since lastPicture, then asks peek whether
	 * the device is now far enough from the current cluster for its folder to be reported. Returns
	 * that folder id in a one-element list, or an empty list when peek says no or any step throws.
	 */
	public ArrayList<Long> smartPeek() {
		dl = new DebugLog(getTagName());
		audit = Auditoria.instance(getTagName(), "startTask:" + getTagName());

		ArrayList<Long> peekCollections = new ArrayList<Long>();
		operations.clear();

		// always look back at least four hours
		final long now = System.currentTimeMillis();
		lastPicture = Math.min(lastPicture, now - 14400000L);
		final Context context = getContext();
		Cursor cursor = context.getContentResolver().query(
				Shoebox.Rank.rankUri().withCollection("memory").withExtra("withNull").build(),
				new String[]{"g_id", "datetaken", "latitude", "longitude", "_id", "gd_title"},
				RankProvider.HAS_RANK_QUERY + " and datetaken BETWEEN "+lastPicture+ " AND "+now, null, "datetaken ASC");
		Location l = new Location("db");

		if (cursor != null) {
			try {
				start = System.currentTimeMillis();

				while (cursor.moveToNext()) {
					l.reset();
					Location location = null;
					if (!cursor.isNull(2) && !cursor.isNull(3)) {
						l.setLatitude(cursor.getDouble(2));
						l.setLongitude(cursor.getDouble(3));
						location = l;
					}
					// The new-cluster result isn't needed here, because consume already dumps the
					// previous cluster itself.
					if (consume(cursor.getString(0),
							cursor.getLong(1), location,
							cursor.getInt(4))) { }			
					// Checked after consume, so a title on a row that opens a new cluster is
					// credited to that new cluster, not to the one just dumped.
					if (cursor.getString(5) != null) {
						hasTitle = true;
					}
					lastPicture = cursor.getLong(1);
				}
				// Flushes the open cluster's operations while keeping it current, so peek and
				// later passes can go on extending it.
				dump(cluster, idList);
				if (peek()) {
					// folder must hold a numeric id; otherwise parseLong throws and the catch
					// below skips applyBatch and persist.
					peekCollections.add(Long.parseLong(folder));
				}
				// Reached only when every step above succeeded; any throw skips both the batch and
				// persist, so the saved state stays as it was.
				Utils.applyBatch(context, operations,
						"com.htc.zero.engine.provider.rank");
				persist();
			} catch (Throwable x) {
				dl.logEx("ClusterDump", x);

			} finally {
				cursor.close();
			}
		}
		audit.complete();
		dl.close();
		dl = null;
		return peekCollections;
	}

	/**
	 * Treats now as an observation with no picture. It feeds a zero shot count and the device's
	 * last known fix into the rolling statistics, then scores the current cluster against now and
	 * that fix. Returns true only when a cluster exists and its score exceeds
	 * Settings.LIVE_EVENT_MINIMUM_DISTANCE_F.
	 */
	private boolean peek() {
		final int day = daySinceEpoch(System.currentTimeMillis());
		int diff = day - lastDay;
		// Same day-gap handling as consume: lastDay 100 and day 98 give diff -2, dir becomes -1,
		// and diff is then flipped to 2.
		if (diff != 0) {
			dir = Math.signum(diff);
		}
		if (diff != 0 && Math.signum(diff) != dir) {
			dl.log("acc_quick_peek",
							"Accumulator's input is not chronologically sorted!");
		} else if (dir < 0) {
			diff *= -1;
		}
		final LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		final Location last_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		final Location last_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location l = null;
		if (last_gps != null) l = last_gps;
		// The network fix is used when GPS has none, or when its getAccuracy value is larger; l
		// stays null if neither provider has a fix.
		if (last_network != null) {
			if (l == null) l = last_network;
			else if (last_network.getAccuracy() > l.getAccuracy()) {
				l = last_network;
			}
		}
        stabilityShot_30 = _stabilityShot_30.add(0, diff);
        lastDay = day;
        stabilityLocation_7 = _stabilityLocation_7.add(l, diff);
        stabilityLocation_30 = _stabilityLocation_30.add(l, diff);
        stabilityLocation_30_t = _stabilityLocation_30.collectTuple();
        stabilityLocation_30 = stabilityLocation_30_t._1;
		float distance = 0;
		if (cluster != null) {
			// debug is switched on only around this one scoring call.
			cluster.debug = true;
			distance = cluster.distance(this, System.currentTimeMillis(), l);
			cluster.debug = false;
			dl.log("acc_quick_peek",
					"distanceToPeek(%s) is (%s) -> %s", folder, l, distance);
		}
		return (cluster != null && distance > Settings.LIVE_EVENT_MINIMUM_DISTANCE_F);
	}

	@Override
	public String getTagName() {
		return "Accumulator" + sort;
	}

	/**
	 * Makes execute run smartPeek instead of a full run.
	 */
	public Accumulator withPeek() {
		this.peekonly = true;
		return this;
	}

	@Override
	public void execute() {
		RelevanceEngine.toast(getContext(), "SB Group processing started");
		if (peekonly) {
			smartPeek();
		} else {
			run(sort);
		}
		RelevanceEngine.toast(getContext(), "SB Group processing Completed");
	}

	/**
	 * Truncates to local midnight and divides by a day in ms; callers only use differences between
	 * results, as gaps in days.
	 */
	private synchronized int daySinceEpoch(long time) {
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
		return (int) (calendar.getTimeInMillis() / 86400000L);
	}

	/**
	 * 
	 * 
	 * @param collection
	 *            cluster identifier (folder name)
	 * @param timestamp
	 *            current picture's time
	 * @param loc
	 *            current picture's location
	 * @param rank_id
	 *            current picture's rank id
	 * @return true if a new cluster event
	 */
	public boolean consume(String collection, long timestamp, Location loc,
			int rank_id) {

		// Feeds one picture into the rolling statistics together with its day gap, then either
		// adds it to the current cluster (score below 1) or closes that cluster and opens a new
		// one.
		final int day = daySinceEpoch(timestamp);
		int diff = day - lastDay;
		if (diff != 0) {
			dir = Math.signum(diff);
		}
		if (diff != 0 && Math.signum(diff) != dir) {
			dl.log("XXX",
					"Accumulator's input is not chronologically sorted!");
		} else if (dir < 0) {
			diff *= -1;
		}
        stabilityShot_30 = _stabilityShot_30.add(1, diff);
        stabilityLocation_7 = _stabilityLocation_7.add(loc, diff);
        stabilityLocation_30 = _stabilityLocation_30.add(loc, diff);
        stabilityLocation_30_t = _stabilityLocation_30.collectTuple();
        stabilityLocation_30 = stabilityLocation_30_t._1;
		boolean event = false;
		// An empty cluster scores 0, so it always takes the picture.
		if (cluster != null
				&& cluster.distance(this, timestamp, loc) < 1.0F) {
			cluster.add(timestamp, loc);
			if (collection != null)
				visitedFolders.add(collection);
			idList.add(Pair.create(rank_id, collection));
		} else {
			// dump ignores a null cluster, so the very first picture just opens a cluster.
			dump(cluster, idList);
			idList.clear();
			cluster = new AccumulatorCluster();
			if (Settings.ACCU_DEBUG) {
				cluster.debug = true;
			}
			folder = collection == null ? String.valueOf(rank_id) : collection;
			cluster.add(timestamp, loc);
			visitedFolders.add(folder);
			idList.add(Pair.create(rank_id, collection));
			event = true;// cluster event
		}
		lastDay = day;
		return event;
	}

	/**
	 * These sets gather folder names across every dump made by this instance; run takes kept
	 * folders out of toDelete before queuing deletes.
	 */
	HashSet<String> toKeep = new HashSet<String>();
	HashSet<String> toDelete = new HashSet<String>();
	private long start = 0;

	/**
	 * Queues the operations that make folder the cluster's memory. Pictures already in folder are
	 * skipped. Every other picture has its old membership row deleted, and its rank id is added to
	 * a comma list such as ",5,9", which becomes g_r_id of a new memory row.
	 */
	private void dump(AccumulatorCluster cluster,
			ArrayList<Pair<Integer, String>> imageCollectionList) {
		if (cluster != null) {

			int used = 0;
			dl.log("ClusterDump",
					String.format("%s from %tc to %tc, size=%s %s",
							folder, cluster.start, cluster.end,
							cluster.size, idList.size()));
			// Removing the current folder first puts it only in toKeep, never in toDelete.
			visitedFolders.remove(folder);

			// Keep current folder as a memory
			toKeep.add(folder);

			// Delete other identified memories!
			for (String col : visitedFolders)
				toDelete.add(col);
			visitedFolders.clear();

			StringBuilder sb = new StringBuilder(100);

			for (Pair<Integer, String> pair : imageCollectionList) {
				if (pair.second != null && pair.second.equals(folder))
					continue;

				sb.append(',').append(pair.first);
				used++;
				if (pair.second != null) {
					operations.add(ContentProviderOperation
							.newDelete(
							Shoebox.Rank.rankUri().withCollection("memory", Long.parseLong(pair.second)).build())
							.withSelection("g_r_id="+pair.first, null)
							.build());
				}
			}
			// The memory row is inserted when some picture was moved, or when no row of this
			// cluster had a title; a cluster whose pictures all sit in folder and have a title
			// gets no insert.
			if (used > 0 || !hasTitle) {
				// folder must be numeric; if parseInt throws, the caller's catch ends the whole
				// pass.
				values.put("g_id",
						Integer.parseInt(folder));
				values.put("gd_start", cluster.start);
				values.put("gd_end", cluster.end);
				if (cluster.stabilityLocation != null) {
					values.put("gd_lat",cluster.stabilityLocation.getLatitude());
					values.put("gd_lng",cluster.stabilityLocation.getLongitude());
				}
				values.put("gd_title", Utils.memoryTitle(getContext(),
						stabilityLocation_30, cluster.stabilityLocation, cluster.start,
						cluster.end, 1));
				values.put("gd_size", cluster.size);
				values.put("gd_last_update", System.currentTimeMillis());
				operations
						.add(ContentProviderOperation
								.newInsert(
										Shoebox.Rank.getCollectionUri("memory"))
								.withValue("g_r_id", sb.toString())
								.withValues(values).build());
				// values is reused across dumps, so it is cleared after each insert.
				values.clear();
			}
			hasTitle=false;
			audit.timer("clusterBuild",
					System.currentTimeMillis() - start);
			start = System.currentTimeMillis();
		}
	}

	/**
	 * Full pass over every ranked picture in the given datetaken order, limited to source_type 1
	 * when Settings.ACCU_DCIM_ONLY is set. Afterwards it deletes each folder that appeared in some
	 * cluster without ever being a cluster's own folder.
	 */
	public void run(String sort) {
		operations.clear();
		final Context context = getContext();
		Cursor cursor = context.getContentResolver().query(
				Shoebox.Rank.rankUri().withCollection("memory").withExtra("withNull").build(),
				new String[]{"g_id", "datetaken", "latitude", "longitude", "_id", "gd_title"},
				RankProvider.HAS_RANK_QUERY + (Settings.ACCU_DCIM_ONLY ? " AND source_type = 1" : ""), null,"datetaken " + sort);

		Location l = new Location("db");

		if (cursor != null) {
			try {
				start = System.currentTimeMillis();
				long lastTimestamp = 0L;
				while (cursor.moveToNext()) {
					// One Location object is reused for every row, and reset clears the previous
					// row's coordinates.
					l.reset();
					if (!cursor.isNull(2) && !cursor.isNull(3)) {
						l.setLatitude(cursor.getDouble(2));
						l.setLongitude(cursor.getDouble(3));
						consume(cursor.getString(0), cursor.getLong(1), l,
								cursor.getInt(4));
					} else {
						consume(cursor.getString(0),
								cursor.getLong(1), null,
								cursor.getInt(4));
					}
					if (cursor.getString(5) != null) {
						hasTitle = true;
					}
					lastTimestamp = cursor.getLong(1);
				}
				dump(cluster, idList);
				for (String col : toKeep)
					toDelete.remove(col);
				for (String col : toDelete) {
					dl.log("ClusterDump", "delete " + col);
					operations.add(ContentProviderOperation
							.newDelete(Shoebox.Rank.getCollectionUri("memory", Long.parseLong(col))).build());
				}
				Utils.applyBatch(context, operations,
						"com.htc.zero.engine.provider.rank");
				// Only an ascending pass saves state, because only then is the last row the newest
				// picture.
				if (sort.equalsIgnoreCase("asc")) {
					lastPicture = lastTimestamp;
					persist();
				}
			} catch (Throwable x) {
				dl.logEx("ClusterDump", x);
			} finally {
				cursor.close();
			}
		}
	}
}
