/*
 * Recomputes media ranks. It first asks the weights-import provider to insert favorites, then
 * queries the weights provider for all ranks or only new ones. It writes each returned rank back
 * to the rank provider in one batch, together with a timestamp update on the group view. The
 * group-offset checkpoint in settings moves to a time taken before the batch, and only after the
 * batch has been applied. In debug builds a fresh static rank log is opened for the run and closed
 * in finally.
 */
package com.htc.zero.engine.logic;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.htc.zero.Shoebox;
import com.htc.zero.engine.Auditoria;
import com.htc.zero.engine.DebugLog;
import com.htc.zero.engine.Settings;
import com.htc.zero.engine.Task;
import com.htc.zero.engine.Utils;

import java.util.ArrayList;

public class RankTask extends Task {

	/**
	 * ranks all if parameter. if false, just get new ranks
	 */
	private final boolean all;

	public RankTask(Context ctx, boolean all) {
		super(ctx);
		this.all = all;
	}

	@Override
	public String getTagName() {
		// Gives "RankTask:all" or "RankTask:new", so the two modes are told apart.
		return "RankTask:" + (all ? "all" : "new");
	}

	@Override
	public void execute() {

		try {
			// Any SQLiteException ends the run silently; if it is thrown before the checkpoint is
			// saved, the next run starts from the old offset.
			rank();
		} catch (SQLiteException e) {
			// if exception, do nothing.
		}

	}

	private void rank() {

		if (Settings.DEBUG) {
			dl.log("rank", "Start Ranking");
		}

		if (Settings.DEBUG) {
			// Closes the log a previous run may have left before the shared static field is
			// replaced.
			if (Settings.rank_dl != null) {
				Settings.rank_dl.close();
			}
			Settings.rank_dl = new DebugLog("RankWeights");
			Utils.printStatus(getContext());
		}

		Cursor c = null;

		try {

			Auditoria a2 = Auditoria.instance(this, "insert favorites");
			try {
				Uri newWeight = Uri.withAppendedPath(Shoebox.WeightsImport.CONTENT_URI, "fav");
				// The insert on the "fav" path carries no values; a null result or any throwable
				// only logs a warning, and ranking goes on.
				if (getContext().getContentResolver().insert(newWeight, null) == null) {
					Log.w("ShoeBox_LGG",
							"[Rank]Unable to set favorite, previous favorite, if any will be overwritten.");
				}
				
			} catch (Throwable e) {
				Log.w("ShoeBox_LGG",
						"[Rank]Unable to set favorite, previous favorite, if any will be overwritten.", e);
			}
			a2.complete();

			Auditoria a = Auditoria.instance(this, "get new Ranks");

			Uri rankUri = Shoebox.Weights.CONTENT_URI;
			rankUri = Uri.withAppendedPath(rankUri, all ? "all" : "new");

			// The provider picks all or new rows from the path; each row is read as column 0 the
			// media id and column 1 the new rank.
			c = getContext().getContentResolver().query(rankUri, null, null, null, null);

			a.complete();

			a = Auditoria.instance(this, "insert new Ranks");

			if (c.getCount() > 0) {

				// ranks
				ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>(
						c.getCount());

                while (c.moveToNext()) {
                    // One update per row matches _id against the id turned into text, e.g. row
                    // (42, 0.8) sets rank 0.8 where _id = "42".
                    cpos.add(ContentProviderOperation.newUpdate(Shoebox.Rank.CONTENT_URI)
                            .withSelection("_id = ?", new String[] {
                                "" + c.getInt(0)
                            }).withValue("rank", c.getFloat(1)).build());
                }

				// group view
				final long stop = System.currentTimeMillis();
				// The previous checkpoint goes to the provider as the extra "update=<lastId>" on
				// collection 0 of the rank URI.
				final long lastId = this.settings.getLastRun_GroupOffsetTask();
				final Uri groupViewUri = Shoebox.Rank.rankUri()
						.withCollection("0")
						.withExtra("update=" + lastId).build();

				dl.log("update to detail", "to " + groupViewUri);

				cpos.add(ContentProviderOperation
						.newUpdate(groupViewUri)
						.withValue("gd_last_update", System.currentTimeMillis())
						.build());

				Utils.applyBatch(getContext(), cpos, "com.htc.zero.engine.provider.rank");

				// scan completed, end of checkpoint (so if the task crash
				// before
				// here how to handle this?)
				this.settings.setLastRun_GroupOffsetTask(stop);
			}

			// With zero rows no batch runs and the checkpoint stays, and the audit reports "0
			// ranks".
			a.complete(c.getCount() + " ranks");

			if (Settings.DEBUG) {
				Log.i("ShoeBox_LGG", "Finished Ranking");
				Utils.printStatus(getContext());
			}

		} finally {
			if (c != null) {
				c.close();
			}

			if (Settings.DEBUG) {
				// Closes the log opened at the start of rank, relying on Settings.DEBUG having the
				// same value as it had then.
				Settings.rank_dl.close();
				Settings.rank_dl = null;
			}
		}

	}

}
