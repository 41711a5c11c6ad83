/*
 * Finishes an activity, letting one that implements Finishable close only its current content
 * through finishCurrent; null is ignored.
 */
package com.htc.zero.utils;

import android.app.Activity;

import com.htc.zero.pager.Finishable;

public class ActivityFinisher {
	static public void finishActivity(Activity activity) {
		if (activity != null) {
			if (!(activity instanceof Finishable)) {
				activity.finish();
			} else {
				((Finishable) activity).finishCurrent();
			}
		}
	}
}
