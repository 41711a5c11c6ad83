/*
 * Reorders ranks within each event group of a collection's media. It reads changed groups through
 * the content resolver, finds near-duplicate shots by comparing image signatures, lowers the
 * weaker duplicates, and rebalances the share of highlights across time slots. execute fixes the
 * time window from the stored last-run mark, and group streams the cursor and passes each finished
 * group to perform, which chains surfGroup2, sortOutDuplicate and clusterize. perform only queues
 * ContentProviderOperations; commit applies them and advances the stored mark only when both
 * batches succeed.
 */
package com.htc.zero.engine.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.htc.zero.Shoebox;
import com.htc.zero.engine.RelevanceEngine;
import com.htc.zero.engine.Settings;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.Utils;
import com.htc.zero.engine.providers.WeightProvider;
import com.htc.zero.engine.weight.Weight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupOffset extends Task {

	/**
	 * Filled from WeightProvider at the start of each group call and read by
	 * MediaDescriptor.setAll through its owner reference, keyed by media id.
	 */
	SparseArray<ArrayList<Weight>> cache = null;
	private final String mCollection;
	private long runTime;
	private long lastRun;
	/**
	 * Per-media similarity_id updates; group-level updates go to pendingUpdates. Both are created
	 * per group call and emptied by commit.
	 */
	private ArrayList<ContentProviderOperation> pendingOperations;
	private ArrayList<ContentProviderOperation> pendingUpdates;
	private boolean force;
	
	private static final Comparator<MediaDescriptor> rankComparator = new RankComparator();
	private static final Comparator<MediaDescriptor> dateComparator = new DateComparator();
	private static final Comparator<MediaDescriptor> simIdComparator = new SimIdComparator();

	public GroupOffset(Context ctx, String collection) {
		super(ctx);
		mCollection = collection;
	}

	@Override
	public String getTagName() {
		return "GroupOffset_" + mCollection;
	}

	@Override
	public void execute() {
		runTime = System.currentTimeMillis();
		// With no stored mark, or when force is set, the window starts at -100 + 1 = -99, so every
		// group up to runTime is selected.
		Long last = settings.getLastRun().get(mCollection);
		if (last == null || force)
			last = -100L;
		lastRun = last;
		group(mCollection);
	}

	public void group(String collection) {
		cache = WeightProvider.cache(getContext());
		RelevanceEngine.toast(getContext(), "SB picture similarity processing started");
		Uri query = Uri.parse(Shoebox.Rank.getCollectionUri(collection)
				+ String.format("?newEvents=%s;%s&signature", lastRun + 1,
						runTime));
		dl.log("query", "Querying for uri " + query);
		// Rows are ordered by gd_last_update, then g_id, then datetaken, so all rows of one group
		// arrive together and the saved mark only grows.
		Cursor cursor = getContext().getContentResolver().query(
				query,
				new String[] { "g_id",
						BaseColumns._ID,
						"datetaken",
						"m_group",
						"rank",
						"signature",
						"gd_last_update"},
				"g_id IS NOT NULL", null, 
				"gd_last_update asc,g_id asc, datetaken asc");
		// pdata collects the current group's descriptors in row order, and pivot holds spare
		// descriptors from the previous group for reuse; the two lists are swapped around each row
		// to keep that split.
		ArrayList<MediaDescriptor> pivot = new ArrayList<MediaDescriptor>(10), 
									pdata = new ArrayList<MediaDescriptor>(10);
		MediaDescriptor data = null;
		ContentValues values = new ContentValues();
		if (cursor != null) {
			try {
				dl.log("query", "has " + cursor.getCount() + " elements");
				pendingUpdates = new ArrayList<ContentProviderOperation>(10);
				pendingOperations = new ArrayList<ContentProviderOperation>(10);
				Long prevGroup = null;
				int ndx = 0;
				long lg, timer;
				long max=lastRun;
				while (cursor.moveToNext()) {
					lg = cursor.getLong(0);

					// A new g_id means the previous group is complete and is processed before this
					// row is read.
					if (prevGroup != null && prevGroup != lg) {
						perform(pdata, prevGroup, collection);
						ndx++;
						// Batches are flushed every 10 groups. max still holds gd_last_update of
						// the finished group's last row, so the saved mark never covers a group
						// that is only partly read.
						if (ndx%10 == 0) {
							commit(max);
						}
						pivot.clear();
					} else {
						ArrayList<MediaDescriptor> pp = pivot;
						pivot = pdata;
						pdata = pp;
					}
					timer=System.currentTimeMillis();
					// descriptors left over in the spare list are reused
					data = !pdata.isEmpty() ? pdata.remove(0) : null;
					if (data != null) {
						data.setAll(cursor);
					} else {
						data = new MediaDescriptor(this, cursor);
					}
					// Column 6 is gd_last_update in the projection above.
					max = cursor.getLong(6);
					prevGroup = lg;
					pivot.add(data);
					audit.timer("readRow", System.currentTimeMillis()-timer);
					ArrayList<MediaDescriptor> pp = pivot;
					pivot = pdata;
					pdata = pp;
				}
				// Processes the last group. For an empty cursor, prevGroup is still null and
				// perform returns at once.
				perform(pdata, prevGroup, collection);
				values.clear();
				commit(max);

			} catch (Throwable th) {
				// An exception stops the run after logging it; operations queued since the last
				// commit are not applied, and the stored mark stays at the last successful commit.
				dl.logEx("ClusterDump", th);
			} finally {
				cursor.close();
			}
		}
		RelevanceEngine.toast(getContext(), "SB picture similarity processing completed");
	}

	private void commit(long max) {
		dl.log("commit", "commit for  " + max);
		// The && means that pendingUpdates is not applied when pendingOperations fails.
		if (Utils.applyBatch(getContext(),pendingOperations, "com.htc.zero.engine.provider.rank") 
				&& Utils.applyBatch(getContext(),pendingUpdates, "com.htc.zero.engine.provider.rank")) {
			settings.getLastRun().put(mCollection, max);
			settings.save();
		}
		
		// Both lists are cleared even on failure, so failed operations are dropped; the unchanged
		// mark makes the next run query those groups again.
		pendingOperations.clear();
		pendingUpdates.clear();
	}

	/**
	 * Processes one group: surfGroup2 assigns similarity ids, and sorting by simid lets
	 * sortOutDuplicate treat runs of equal ids as one set. clusterize then adjusts mRank on the
	 * reduced working set. Because those are the same objects held in pivot, the loop below sees
	 * every change.
	 */
	private void perform(ArrayList<MediaDescriptor> pivot, Long prevGroup,
			String collection) {

		if (prevGroup == null || pivot == null)
			return;
		
		ContentProviderOperation.Builder builder = null;
		ContentProviderOperation.Builder cursorops = null;
		dl.log("perform", "event of " + pivot.size());
		long tim =System.currentTimeMillis();
		surfGroup2(pivot);
		audit.timer("similarity", System.currentTimeMillis()-tim);
		long tsample =System.currentTimeMillis();
		Collections.sort(pivot, simIdComparator);
		ArrayList<MediaDescriptor> workingSet = new ArrayList<MediaDescriptor>(10);
		
		sortOutDuplicate(pivot, workingSet);
		clusterize(workingSet);
		audit.timer("sample", System.currentTimeMillis()-tsample);
		int fixups = 0, fixdown = 0, highlight = 0;
		StringBuilder indices = null, ranks= null;
		float rankSum = 0.0f;
		for (MediaDescriptor item : pivot) {
			// Only items placed in a similarity set, which have a positive simid, get a
			// similarity_id update.
			if (item.simid > 0 && item.simid >-1) {
				builder = ContentProviderOperation.newUpdate(
						Shoebox.Rank.CONTENT_URI).withValue(
								"similarity_id", item.simid)
						.withSelection(
								BaseColumns._ID + "=" + item.mId,
								null);
				pendingOperations.add(builder.build());
			}
			
			// rankSum adds the ranks as read (iRank), so gd_rank is the group's average rank
			// before adjustment.
			rankSum += item.iRank;
			// Items whose rank changed are listed as parallel comma-separated ids and new ranks.
			// For example, iRank 0.5 lowered to mRank 0.4 adds its id and 0.4 and counts toward
			// fixups.
			if (item.iRank != item.mRank) {
				if (indices == null) {
					indices = new StringBuilder(100);
					ranks = new StringBuilder(100);
				} else {
					indices.append(',');
					ranks.append(',');
				}
				indices.append(item.mId);
				ranks.append(item.mRank);
				if (item.iRank > item.mRank) {
					fixups++;
				} else if (item.iRank < item.mRank) {
					fixdown++;
				}
			}
			// Highlights are counted here with >=, while clusterize tests > against the same
			// threshold.
			if (item.mRank >= Settings.HIGHLIGHT_THRESHOLD_F)
				highlight++;
		}
		
		cursorops = ContentProviderOperation.newUpdate(Shoebox.Rank.getCollectionUri(collection, prevGroup))
		.withValue("hl_cnt", highlight)
		.withValue("gd_rank", rankSum / pivot.size());
		
		if (indices != null) cursorops.withValue("g_r_id", indices.toString());
		if (ranks != null) cursorops.withValue("g_rank", ranks.toString());
		
		pendingUpdates.add(cursorops.build());

		dl.log("perform",
				String.format("event[%s,%tc] of %d/%d ", prevGroup, 
									pivot.get(0).mDateTaken, highlight,
									pivot.size() ) + " upd+=" +
						fixdown + " / upd-=" + fixups);
	}
	
	/**
	 * Splits the simid-sorted list: items with no similarity go straight to workingSet, and each
	 * run of consecutive items with the same positive simid is reduced to one kept item.
	 * workingSet is never empty when pivot is not, because every run contributes one item.
	 */
	private void sortOutDuplicate(ArrayList<MediaDescriptor>pivot, ArrayList<MediaDescriptor> workingSet) {
		ArrayList<MediaDescriptor> duplicates = new ArrayList<MediaDescriptor>(10);
		long lastSimilarity = -1l;
		for (MediaDescriptor item:pivot) {
			if (item.simid > 0) {
				if (lastSimilarity != item.simid) {
					sortOutDuplicateCommit(workingSet, duplicates);
				}
				duplicates.add(item);
			} else {
				workingSet.add(item);
			}
			lastSimilarity = item.simid;
		}
		sortOutDuplicateCommit (workingSet, duplicates);
	}

	private void sortOutDuplicateCommit(ArrayList<MediaDescriptor> workingSet,
			ArrayList<MediaDescriptor> duplicates) {
		// The first item after sorting with rankComparator is kept and its mRank multiplied by
		// 1.2, while the rest get 0.8. Ranks of 0.5 become 0.6 and 0.4.
		if (!duplicates.isEmpty()) {
			Collections.sort(duplicates, rankComparator);
			MediaDescriptor keep = duplicates.remove(0);
			keep.mRank *= 1.2f;
			workingSet.add(keep);
			for (MediaDescriptor item : duplicates) {
				item.mRank *= 0.8f;
			}
			duplicates.clear();
		}
	}

	/**
	 * Compares each item's signature with the later items taken within ten minutes of it, skipping
	 * signatures of 10 or fewer corners. Because the inner loop breaks at the first item outside
	 * the window, it relies on the list being in time order.
	 */
	private void surfGroup2(ArrayList<MediaDescriptor> pivot) {
		Collections.sort(pivot, dateComparator);
		for (int i = 0; i < pivot.size() - 1; i++) {
			MediaDescriptor item0 = pivot.get(i);
			if (pivot.get(i).signature != null)
				audit.timer("corners", pivot.get(i).signature.getSize());
			if (pivot.get(i).signature != null
					&& pivot.get(i).signature.getSize() > 10) {
				for (int j = i + 1; j < pivot.size(); j++) {
					// 600000 ms is ten minutes after item i.
					if (pivot.get(j).mDateTaken - item0.mDateTaken < 600000L) {
						if (pivot.get(j).signature != null
								&& pivot.get(j).signature.getSize() > 10) {
							long time =System.currentTimeMillis();
							float dist = pivot.get(i).signature
									.distanceTo(pivot.get(j).signature);
							audit.timer("distance", System.currentTimeMillis() - time);
							// A distance at or above the setting counts as a match. Item i takes
							// its own mId as simid unless an earlier match already gave it one,
							// and j inherits it, so A~B and B~C put A, B and C under A's id.
							if (dist >= Settings.GROUP_SIMILARITY_DISTANCE_F) {
								if (item0.simid < 0) {
									item0.simid = item0.mId;
								}
								pivot.get(j).simid = item0.simid;
								if (Settings.FREAK_DISTANCE_DEBUG)
									dl.log("surfGroup",
										"found two matching items [%s=%s](%s)->%s",
										item0.mId, pivot.get(j).mId, dist, item0.simid);
							}
						}
					} else
						break;
				}
			}
		}
	}

	/**
	 * Splits the data into equal time slots and rebalances the highlights slot by slot: while the running
	 * share of highlights is below the lower target (or the slot has none) the best non-highlight of the
	 * slot is lifted, while it is above the upper target the best candidate of the slot is lowered.
	 * @param data
	 */
	private void clusterize(ArrayList<MediaDescriptor> data) {
		// minlen sets the number of time slots and the lower target; maxlen sets the upper target.
		// For 30 items, minlen = min(50, max(9, 9)) = 9 and maxlen = min(50, max(10, 19)) = 19.
		// These formulas always give maxlen >= minlen.
		int mindl =50, maxdl=50;
		clusterize(data, Math.min(mindl,Math.max(Math.min(9,data.size()), (int)(data.size() * 0.33f))),
				Math.min(maxdl, Math.max(maxdl/5, (int)(data.size() * 0.66f))));
	}
	
	private void clusterize(ArrayList<MediaDescriptor> data, int minlen, int maxlen) {
		if (maxlen < minlen) throw new IllegalStateException("cannot request max lesser than target");
		Collections.sort(data, dateComparator);
		int len = minlen;
		// Slot width in ms. Adding 1 keeps the last item's slot below len: a span of 100000 ms
		// over 9 slots gives div 11112, and the last offset falls in slot 8.
		long div = 1 + (data.get(data.size()-1).mDateTaken - data.get(0).mDateTaken) / len;
		dl.log("clusterize", "From %tc to %tc, [%d->%d]/%d", data.get(0).mDateTaken, data.get(data.size()-1).mDateTaken, minlen,maxlen, data.size());
		// Per slot: brk is the index of its first item, counters the number of items, exposures
		// the items above the highlight threshold, and faces the highlights with at least one
		// face.
		int[] brk = new int[len], counters=new int[len], exposures=new int[len], faces=new int[len];
		int ndx = 0, maxExp = 0, count = 0, j = 0, expcnt=0, facecnt=0;
		ArrayList<MediaDescriptor> candidates = new ArrayList<MediaDescriptor>();
		long initial = data.get(0).mDateTaken;
		for (MediaDescriptor t : data) {
			if (t.mDateTaken - initial >= div) {
				counters[ndx] = count;
				faces[ndx] = facecnt;
				exposures[ndx] = expcnt;
				count = 0;
				facecnt = 0;
				// Empty slots are stepped over one by one, so each gets brk set to the current
				// index and zero counts.
				while (t.mDateTaken - initial >= div) {
					initial += div;
					ndx++;
					brk[ndx] = j;
				}
				expcnt = 0;
			}
			if (t.mRank > Settings.HIGHLIGHT_THRESHOLD_F) {
				expcnt++;
				maxExp++;
				if (t.mFaces>0) facecnt++;
			}
			count++;
			j++;
		}
		counters[ndx] = count;
		faces[ndx] = facecnt;
		exposures[ndx] = expcnt;

		// Target shares of highlights. For 30 items with 9 and 19, lgo = 0.3 and lhi is about
		// 0.63.
		float lhi = (float)maxlen/ data.size();
		float lgo = (float)minlen / data.size();
		int dtot = 0, fctot = 0, hctot = 0;
		
		for (j = 0; j < brk.length; j++) {
			if (counters[j] > 0) {
				dtot += counters[j];
				fctot += faces[j];
				hctot += exposures[j];
				// running share of highlights and share of faces among them
				float hit = ((float)hctot) / dtot;
				float faceRatio = 0.0f;
				if (hctot > 0)
					faceRatio = ((float)fctot) / hctot;
				int end = j == brk.length - 1 ? data.size() : brk[j + 1];
				MediaDescriptor convert;
				float factor;
				// A slot is left alone when the running share is between the targets. It is also
				// left alone when the share is above lhi but the slot has only one highlight.
				if (!(hit < lgo) && exposures[j] != 0) {
					if (hit > lhi && exposures[j] > 1) {
						// too many highlights: lower the best candidate of the slot
						factor = 0.7f;
						// When lowering, faceRatio chooses the kind of media to lower: non-face
						// items when fewer than 20% of highlights have faces, face items when more
						// than 60% do. If nothing matches, any item below 1.0 is used.
						if (faceRatio < 0.2f)
							convert = getMedia(data, brk[j], end, 2, 1.0f);
						else if (faceRatio > 0.6f)
							convert = getMedia(data, brk[j], end, 1, 1.0f);
						else
							convert = null;
						if (convert == null) {
							convert = getMedia(data, brk[j], end, 0, 1.0f);
							factor = 0.7f;
						}
					} else {
						factor = 1.0f;
						convert = null;
					}
				} else {
					// too few highlights: lift the best non-highlight of the slot
					factor = 1.3f;
					// When lifting, the choice is reversed to favour the under-represented kind:
					// faces below 20%, non-faces above 60%. Only items below the highlight
					// threshold qualify.
					if (faceRatio < 0.2f)
						convert = getMedia(data, brk[j], end, 1, Settings.HIGHLIGHT_THRESHOLD_F);
					else if (faceRatio > 0.6f)
						convert = getMedia(data, brk[j], end, 2, Settings.HIGHLIGHT_THRESHOLD_F);
					else
						convert = null;
					if (convert == null) {
						convert = getMedia(data, brk[j], end, 0, Settings.HIGHLIGHT_THRESHOLD_F);
						factor = 1.3f;
					}
				}
				// Counts change only when the new rank crosses the threshold. For example, 0.5 ×
				// 1.3 = 0.65 adds a highlight only if 0.65 is above HIGHLIGHT_THRESHOLD_F and 0.5
				// was below it.
				if (convert != null) {
					float before = convert.mRank;
					convert.mRank = factor * convert.mRank;
					if (convert.mRank > Settings.HIGHLIGHT_THRESHOLD_F && before < Settings.HIGHLIGHT_THRESHOLD_F) {
						exposures[j]++;
						hctot++;
						if (convert.mFaces > 0) {
							fctot++;
							faces[j]++;
						}
					} else if (convert.mRank < Settings.HIGHLIGHT_THRESHOLD_F && before > Settings.HIGHLIGHT_THRESHOLD_F) {
						exposures[j]--;
						hctot--;
						if (convert.mFaces > 0) {
							fctot--;
							faces[j]--;
						}
					}
				}
			}
		}
	}
	
	/**
	 * search between a range of descriptors for a predefined type of content
	 * @param data
	 * @param i first index of the range
	 * @param j end of the range (exclusive)
	 * @param filter filter to be used: 0 - no filer 1 - faces only 2 - non-face only
	 * @param threshold only descriptors ranked below it are accepted
	 * @return the best ranked matching descriptor, or null
	 */
	private MediaDescriptor getMedia(ArrayList<MediaDescriptor> data, int i,
			int j, int filter, float threshold) {
		// Scans data from index i up to, but not including, j, and keeps the best item under
		// threshold as judged by max. An empty range or no match returns null.
		MediaDescriptor lc = null;
		MediaDescriptor act ;
		while (i < j) {
			act = data.get(i);
			if ( (( filter == 1 && act.mFaces>0)
					|| (filter == 2 && act.mFaces==0)
					|| filter == 0) && act.mRank < threshold) {
				lc = lc != null ? max(lc,act) : act;
			}
			i++;
		}
		return lc ;
	}

	/**
	 * Uses iRank in place of an mRank of exactly 0. On equal ranks the earlier item lc is kept.
	 */
	private MediaDescriptor max(MediaDescriptor lc, MediaDescriptor act) {
		float lrank = lc.mRank == 0 ? lc.iRank : lc.mRank, arank = act.mRank == 0 ? act.iRank : act.mRank;
		return  arank > lrank ? act : lc;
	}

}
