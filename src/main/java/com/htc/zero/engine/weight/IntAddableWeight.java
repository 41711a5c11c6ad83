/*
 * Treats values as integer counters: sumStr finds the first entry of the same type in the list,
 * adds this object when there is none, and adds every submitted value to it.
 */
package com.htc.zero.engine.weight;

import java.util.ArrayList;

/**
 * A counter: each submitted value is added to the one entry of its type.
 */
public abstract class IntAddableWeight extends Weight {

	public IntAddableWeight(String v, int t, int w) {
		super(v, t, w);
	}

	@Override
	public void sumStr(ArrayList<Weight> current, ArrayList<String> mods) {
		Weight toEdit = null;
		for (Weight w : current) {
			if (w.getType() == getType()) {
				toEdit = w;
				break;
			}
		}
		if (toEdit == null) {
			current.add(this);
			toEdit = this;
		}
		// A missing value starts at 0. For example, "2" plus "1" and "3" gives "6".
		int sum = toEdit.value == null ? 0 : Integer.parseInt(toEdit.value);
		for (String m : mods) {
			sum += Integer.parseInt(m);
		}
		// mod records whether the sum changed the stored text.
		toEdit.mod = !String.valueOf(sum).equals(toEdit.value);
		toEdit.value = String.valueOf(sum);
	}
}
