/*
 * Carries the current id to weights; contextAware starts false, and the class never sets it.
 */
package com.htc.zero.engine.weight;

import android.content.Context;

public class UserContext {
	public long currentId;
	private boolean contextAware = false;

	public UserContext(Context context) {
		super();
		
	}

	public boolean isContextAware() {
		return contextAware;
	}
}
