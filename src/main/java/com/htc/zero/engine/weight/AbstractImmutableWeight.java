/*
 * Gives weights a merge rule in which the latest modification string replaces the value instead of
 * adding to it; the type name is fixed at construction.
 */
package com.htc.zero.engine.weight;

import java.util.ArrayList;

public abstract class AbstractImmutableWeight extends Weight {

	private final String mName;

	public AbstractImmutableWeight(String v, int t, int w, String name) {
		super(v, t, w);
		mName = name;
	}

	/**
	 * Scans from the end so that removals do not shift entries still to visit. The last entry of
	 * this type is kept and earlier ones are removed. mods must be non-empty.
	 */
	@Override
	public void sumStr(ArrayList<Weight> current, ArrayList<String> mods) {
		if (current == null) current = new ArrayList<Weight>();
		Weight toEdit = null;
		if (current.size() > 0) {
			for (int i = current.size() - 1; i >= 0; i--) {
				Weight w = current.get(i);
				if (w.getType() == this.getType()) {
					if (toEdit != null) {
						current.remove(i);
					} else {
						toEdit = w;
					}
				}
			}
		}
		if (toEdit == null) {
			current.add(this);
			toEdit = this;
		}
		String toApply = mods.get(mods.size() -1);
		// An equal value leaves the weight marked unmodified.
		if (toEdit.value != null && toEdit.value.equals(toApply)) {
			toEdit.mod = false;
		} else {
			toEdit.value = toApply;
			toEdit.mod = true;
		}
	}

	@Override
	public String getTypeName() {
		return mName;
	}
	
}
