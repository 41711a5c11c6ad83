/*
 * Scores a weight whose value holds an id and an optional "gif" tag, giving full score only when
 * the id matches the context's current id.
 */
package com.htc.zero.engine.weight;

import android.util.Log;

import java.util.ArrayList;

public class EditWeight extends AbstractImmutableWeight {

	private long id = -2;
	// 6 marks a gif
	int mediaKind = -1;
	
	public EditWeight(String v, int t, int w) {
		super(v, t, w, "media edit");
		
	}

	/**
	 * Parses "id[,gif]" on each enable call; if parsing fails, id keeps its previous value, which
	 * is -2 at first.
	 */
	private void doval() {
		String[] opts = value.split(",");
		try {
			id = Long.parseLong(opts[0]);
			if (opts.length > 1) {
				if (opts[1].equals("gif")) {
					mediaKind = 6;
				}
			}
		} catch (Throwable e) {
			Log.i("ShoeBox_LGG", "could not parse weight "+ this);
		}
		
	}
	@Override
	public void sumStr(ArrayList<Weight> current, ArrayList<String> mods) {
		super.sumStr(current, mods);
	}
	
	public long longValue() {
		return id;
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		doval();
		// A mismatch returns 0.5 before the gif check, so a gif scores 0.4 only when its id
		// matches.
		if (id != currentMemory.currentId) return 0.5f;
		if (mediaKind == 6) return 0.4f;
		return 1;
	}

}
