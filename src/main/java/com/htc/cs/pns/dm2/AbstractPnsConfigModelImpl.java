package com.htc.cs.pns.dm2;

import android.content.Context;
import android.os.Looper;

import com.htc.cs.logging.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/* package */ abstract class AbstractPnsConfigModelImpl {

	protected Logger mLogger = Logger.getLogger(this);
	protected Context mContext;

	/**
	 * Holds the cached base config without system properties applied. It is null until the first
	 * fetch and is shared across threads.
	 */
	protected AtomicReference<PnsConfig> mBaseConfig = new AtomicReference<PnsConfig>();

	protected AbstractPnsConfigModelImpl(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		mContext = context;
	}

	/**
	 * On the main thread the wait is zero, so an unfinished fetch fails and the default config is
	 * cached instead. Off it, the wait is 10 000 ms.
	 */
	public PnsConfig getConfig() {
		// On the main thread, don't wait for the config. Otherwise wait for it up to the timeout interval.
		return Looper.myLooper() == Looper.getMainLooper() ? getConfig(0, TimeUnit.MILLISECONDS) : getConfig(10 * 1000/* 10 seconds */, TimeUnit.MILLISECONDS);
	}

	public abstract PnsConfig getConfig(long timeout, TimeUnit unit);
}
