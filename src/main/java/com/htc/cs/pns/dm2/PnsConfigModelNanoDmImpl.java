/*
 * Follows the same cache-once pattern as the DM2 model, but fetches the config through
 * NanoDeviceManagement on AsyncWorkflowTask's thread pool. The caller waits at most the given
 * timeout. The fetched string map is converted field by field into a PnsConfig, merged with
 * defaults and cached, and system properties are laid over it on each call. Any failure caches
 * defaults instead.
 */
package com.htc.cs.pns.dm2;

import android.content.Context;

import com.htc.cs.comm.nanodm.NanoDeviceManagement;
import com.htc.cs.comm.nanodm.ProvisioningFailedException;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/* package */ class PnsConfigModelNanoDmImpl extends AbstractPnsConfigModelImpl {

	private static PnsConfigModelNanoDmImpl sInstance = null;

	public static synchronized PnsConfigModelNanoDmImpl get(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("'context' is null.");
		}
		if(sInstance == null) {
			sInstance = new PnsConfigModelNanoDmImpl(context.getApplicationContext());
		}
		return sInstance;
	}

	private PnsConfigModelNanoDmImpl(Context context) {
		super(context);
	}

	@Override
	public PnsConfig getConfig(long timeout, TimeUnit unit) {
		PnsConfig config = mBaseConfig.get();
		if(config == null) {
			// To get configuration, nano DM of pns always executed under the AsyncWorkflowTask.THREAD_POOL_EXECUTOR
			FutureTask<PnsConfig> taskFetchConfig = new FutureTask<PnsConfig>(new FetchConfigCallable(this));
			// The fetch runs on the pool so the caller can bound its wait with get(timeout, unit).
			// If that wait times out, the task is not cancelled, and its eventual result is
			// discarded.
			AsyncWorkflowTask.THREAD_POOL_EXECUTOR.execute(taskFetchConfig);
			try {
				// With a zero timeout (the main-thread path), get throws TimeoutException unless
				// the task has already finished, so that first call caches defaults.
				PnsConfig newConfigFromNanoDM = taskFetchConfig.get(timeout, unit);
				PnsConfig uConfig = PnsConfig.createWithDefaultFrom(mContext, newConfigFromNanoDM);
				mBaseConfig.set(uConfig);
			} catch(Exception ex) {
				// This catches a timeout, an ExecutionException wrapping a
				// ProvisioningFailedException or a conversion error, and interruption. All of them
				// lead to the default config.
				mLogger.error(ex);
				mBaseConfig.set(PnsConfig.createDefault(mContext)); // Set default if anything wrong.
			}
		}
		return PnsConfig.createWithSysPropsFrom(mContext, mBaseConfig.get());
	}

	class FetchConfigCallable implements Callable<PnsConfig> {

		final PnsConfigModelNanoDmImpl owner;

		FetchConfigCallable(PnsConfigModelNanoDmImpl owner) {
			this.owner = owner;
		}

		@Override
		public PnsConfig call() throws ProvisioningFailedException {
			NanoDeviceManagement ndm = NanoDeviceManagement.get(owner.mContext);
			// fetch runs before the map is read. A ProvisioningFailedException from fetch leaves
			// call and reaches the caller through the future.
			ndm.fetch();
			return convert(ndm.getConfig());
		}

		/**
		 * Keys missing from the map leave the matching fields null. A null map throws, which ends
		 * in the default config.
		 */
		private PnsConfig convert(Map<String, String> config) {
			if(config == null) {
				throw new IllegalArgumentException("'configMap' is null.");
			}
			PnsConfig cfg = new PnsConfig();
			cfg.gcmBaseUri = config.get("gcmBaseUri");
			cfg.baiduBaseUri = config.get("baiduBaseUri");
			cfg.jpushBaseUri = config.get("jpushBaseUri");
			cfg.pushProvider = config.get("pushProvider");
			String updatePeriodValue = config.get("updatePeriod");
			// "3600" parses to 3600L, and a missing value stays null. A non-numeric value throws
			// NumberFormatException, which also leads to defaults.
			cfg.updatePeriod = updatePeriodValue == null ? null : Long.parseLong(updatePeriodValue);
			return cfg;
		}
	}
}
