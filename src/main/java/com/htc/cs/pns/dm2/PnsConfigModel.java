package com.htc.cs.pns.dm2;

import android.content.Context;

import com.htc.cs.logging.Logger;

/**
 * Process-wide singleton that picks a provisioning strategy once, at creation, and forwards
 * getConfig to that strategy's own singleton.
 */
public class PnsConfigModel {

	enum Strategy {
		DM2,
		NANO_DM
	}

	private static PnsConfigModel sInstance = null;

	public static synchronized PnsConfigModel get(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		if(sInstance == null) {
			// The application context is kept, so the singleton holds no activity or service.
			sInstance = new PnsConfigModel(context.getApplicationContext());
		}
		return sInstance;
	}

	private Logger mLogger = Logger.getLogger(this);

	private Strategy mStrategy;
	private Context mContext;

	private PnsConfigModel(Context context) {
		// The strategy is fixed for the life of the instance. DM2 is chosen only when
		// DmClientHelper.isDmClientInstalled returns true.
		if(com.htc.cs.comm.nanodm.DmClientHelper.isDmClientInstalled(context)) {
			mLogger.informative("Use dm-client for provisioning.");
			mStrategy = Strategy.DM2; // device management v2
		} else {
			mLogger.informative("Use nano-dm for provisioning.");
			mStrategy = Strategy.NANO_DM;
		}
		mContext = context;
	}

	/**
	 * Get PNS configuration.
	 * @return The PNS configuration.
	 */
	public PnsConfig getConfig() {
		PnsConfig config = null;
		switch(mStrategy) {
		case DM2:
			config = PnsConfigModelDM2Impl.get(mContext).getConfig();
			break;
		case NANO_DM:
			config = PnsConfigModelNanoDmImpl.get(mContext).getConfig();
			break;
		default:
			throw new IllegalStateException("Unimplemented strategy: " + mStrategy);
		}
		return config;
	}
}
