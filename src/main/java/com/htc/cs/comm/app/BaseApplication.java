/*
 * Logs diagnostic details when the process starts and keeps them current while it runs. onCreate
 * logs version details first. Next, only when Htc_DEBUG_flag is set, it logs a table of the
 * package's activities, services, providers and receivers with their enabled and exported state.
 * Last, it registers a PackageChangeReceiver that holds this application and calls back into
 * mLogger and logComponentInfo, which is why those two members are visible outside the class. The
 * memory callbacks only log.
 */
package com.htc.cs.comm.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.htc.cs.comm.VersionHelper;
import com.htc.cs.logging.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * The base {@link Application} that provides common behaviors.
 */
public class BaseApplication extends Application {
	/**
	 * Logger shared with subclasses and the package change receiver.
	 */
	public Logger mLogger = Logger.getLogger(this);
	
	/**
	 * Set in onCreate and kept for the life of the application object.
	 */
	private PackageChangeReceiver mPackageChangeReceiver;
	
	/**
	 * Called when application is created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Log general version information.
		logVersionInfo();
		
		// Log component information.
		logComponentInfo();
		
		// Listen to package change.
		mPackageChangeReceiver = new PackageChangeReceiver(this);
		IntentFilter packageChangeIntentFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
		registerReceiver(mPackageChangeReceiver, packageChangeIntentFilter);
	}
	
	/*
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		mLogger.warning("System warns low memory.");
	}
	
	/*
	 * @see android.app.Application#onTrimMemory(int)
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		
		// Maps each known trim level constant to its name; any other value falls to default and
		// logs the raw number.
		switch (level) {
			case TRIM_MEMORY_COMPLETE:
				mLogger.verbose("TRIM_MEMORY_COMPLETE");
				break;
			case TRIM_MEMORY_MODERATE:
				mLogger.verbose("TRIM_MEMORY_MODERATE");
				break;
			case TRIM_MEMORY_BACKGROUND:
				mLogger.verbose("TRIM_MEMORY_BACKGROUND");
				break;
			case TRIM_MEMORY_UI_HIDDEN:
				mLogger.verbose("TRIM_MEMORY_UI_HIDDEN");
				break;
			case TRIM_MEMORY_RUNNING_CRITICAL:
				mLogger.verbose("TRIM_MEMORY_RUNNING_CRITICAL");
				break;
			case TRIM_MEMORY_RUNNING_LOW:
				mLogger.verbose("TRIM_MEMORY_RUNNING_LOW");
				break;
			case TRIM_MEMORY_RUNNING_MODERATE:
				mLogger.verbose("TRIM_MEMORY_RUNNING_MODERATE");
				break;
			default:
				mLogger.verbose("Unknown level: ", level);
				break;
		}
	}

	/**
	 * Version name, code and path come from VersionHelper.get(this); labels are padded to one
	 * width so the values line up in the log.
	 */
	private void logVersionInfo() {
		final VersionHelper helper = VersionHelper.get(this);
		mLogger.informative("PackageName:             ", getPackageName());
		mLogger.informative("VersionName:             ", helper.getVersionName());
		mLogger.informative("VersionCode:             ", helper.getVersionCode());
		mLogger.informative("ApplicationPath:         ", helper.getApplicationPath());
		mLogger.informative("Htc_SECURITY_DEBUG_flag: ", false);
		mLogger.informative("Htc_DEBUG_flag:          ", HtcWrapHtcDebugFlag.Htc_DEBUG_flag);
		mLogger.informative("BuildConfig.DEBUG:       ", false);
	}
	
	/**
	 * Package-private and final so PackageChangeReceiver can call it again; returns at once unless
	 * Htc_DEBUG_flag is true, so the PackageManager query runs only in that case.
	 */
	final void logComponentInfo() {
		if (!HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
			return;
		
		final PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// GET_DISABLED_COMPONENTS makes components that are disabled in the manifest or at
			// runtime appear too, so the table lists every declared component.
			packageInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
							| PackageManager.GET_DISABLED_COMPONENTS);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package is treated as an impossible state; the
			// unchecked exception propagates out of whichever caller ran this, onCreate or the
			// receiver's onReceive.
			throw new IllegalStateException(e.getMessage(), e);
		}
		
		final StringBuilder sb = new StringBuilder("\n");
		sb.append("------------------------------------------------------------------------------------\n");
		sb.append("Component Name                                                  | Enabled | Exported \n");
		
		// Each component array is null when the package declares none of that kind, hence a check
		// before every loop.
		if (packageInfo.activities != null) {
			for (ActivityInfo info : packageInfo.activities) {
				// Pads the name to 64, enabled to 7 and exported to 8 characters to match the
				// header columns; longer names are not cut and shift the row right.
				sb.append(String.format("%-64s| %-7s | %-8s \n",
					info.name,
					getComponentEnabledSetting(pm, info.name, info.enabled),
					info.exported ? "Yes" : "No"));
			}
		}
		
		if (packageInfo.services != null) {
			for (ServiceInfo info : packageInfo.services) {
				sb.append(String.format("%-64s| %-7s | %-8s \n",
					info.name,
					getComponentEnabledSetting(pm, info.name, info.enabled),
					info.exported ? "Yes" : "No"));
			}
		}
		
		if (packageInfo.providers != null) {
			for (ProviderInfo info : packageInfo.providers) {
				sb.append(String.format("%-64s| %-7s | %-8s \n",
					info.name,
					getComponentEnabledSetting(pm, info.name, info.enabled),
					info.exported ? "Yes" : "No"));
			}
		}
		
		if (packageInfo.receivers != null) {
			for (ActivityInfo info : packageInfo.receivers) {
				sb.append(String.format("%-64s| %-7s | %-8s \n",
					info.name,
					getComponentEnabledSetting(pm, info.name, info.enabled),
					info.exported ? "Yes" : "No"));
			}
		}
		
		sb.append("------------------------------------------------------------------------------------");
		mLogger.verbose(sb);
	}
	
	/**
	 * The runtime setting wins over the manifest: DEFAULT falls back to the manifest flag passed
	 * in, so a receiver declared enabled=false with no runtime change prints "No"; ENABLED prints
	 * "Yes", and DISABLED or any other state prints "No".
	 */
	private String getComponentEnabledSetting(PackageManager pm, String component, boolean componentDefaultEnabled) {
		switch (pm.getComponentEnabledSetting(new ComponentName(getPackageName(), component))) {
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				return componentDefaultEnabled ? "Yes" : "No";
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				return "Yes";
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			default:
				return "No";
		}
	}
}
