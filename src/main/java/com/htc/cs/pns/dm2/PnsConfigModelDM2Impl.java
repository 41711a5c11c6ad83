/*
 * Holds a single instance that loads the PNS config once from ConfigManager's "configJson", merges
 * it with defaults, and caches the result in mBaseConfig. Each call then lays system properties
 * over that cached base.
 */
package com.htc.cs.pns.dm2;

import android.content.Context;

import com.htc.cs.comm.JsonUtils;
import com.htc.cs.dm.config.ConfigManager;

import java.util.concurrent.TimeUnit;

/* package */ class PnsConfigModelDM2Impl extends AbstractPnsConfigModelImpl {

	private static PnsConfigModelDM2Impl sInstance = null;

	public static synchronized PnsConfigModelDM2Impl get(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		if(sInstance == null) {
			// The application context is stored, so the long-lived singleton does not hold a
			// shorter-lived context.
			sInstance = new PnsConfigModelDM2Impl(context.getApplicationContext());
		}
		return sInstance;
	}

	private PnsConfigModelDM2Impl(Context context) {
		super(context);
	}

	@Override
	public PnsConfig getConfig(long timeout, TimeUnit unit) {
		PnsConfig config = mBaseConfig.get();
		if(config == null) {
			try {
				ConfigManager configurationManager = ConfigManager.get(mContext);
				// getResult is given the caller's timeout. Through the base class's getConfig(),
				// that timeout is zero on the main thread.
				String configJson = configurationManager.getConfig().getResult(timeout, unit).getString("configJson");
				PnsConfig conFromDm = (PnsConfig) JsonUtils.fromJson(configJson, PnsConfig.class);
				PnsConfig uConfig = PnsConfig.createWithDefaultFrom(mContext, conFromDm);
				mBaseConfig.set(uConfig);
			} catch(Exception ex) {
				// Set default if anything wrong.
				mBaseConfig.set(PnsConfig.createDefault(mContext));
			}
		}
		// The system-property overlay is applied on every call; only the base config is cached.
		return PnsConfig.createWithSysPropsFrom(mContext, mBaseConfig.get());
	}
}
