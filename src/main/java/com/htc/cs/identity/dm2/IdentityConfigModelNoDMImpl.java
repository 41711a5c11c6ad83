/*
 * Provides identity config without any outside lookup: one lazily built, synchronized singleton
 * serves every caller, and getConfig ignores its timeout, filling the shared config slot with a
 * default on first call and returning that value afterwards.
 */
package com.htc.cs.identity.dm2;

import android.content.Context;

import java.util.concurrent.TimeUnit;

class IdentityConfigModelNoDMImpl extends AbstractIdentityConfigModelImpl {

	private static IdentityConfigModelNoDMImpl sInstance;

	public synchronized static IdentityConfigModelNoDMImpl get(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		if (sInstance == null) {
			sInstance = new IdentityConfigModelNoDMImpl(context.getApplicationContext());
		}
		return sInstance;
	}

	private IdentityConfigModelNoDMImpl(Context context) {
		super(context);
	}

	@Override
	public IdentityConfig getConfig(long timeout, TimeUnit unit) {
		if (mConfig.get() == null) {
			mConfig.set(IdentityConfig.createDefault(mContext));
		}
		return mConfig.get();
	}

}
