/*
 * Tracks whether the device is charging and whether its screen is off, in static flags shared by
 * every instance. When charging and screen-off coincide, or the alarm action arrives, it starts
 * the RelevanceEngine service for background processing, provided the location and external
 * storage permissions are granted. While charging, the shared RelevanceEngine.receiver is
 * registered for screen on/off broadcasts, and it is unregistered on discharge. available reports
 * the combined condition.
 */
package com.htc.zero.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.util.Log;

public class RelevanceEngineReceiver extends BroadcastReceiver {

	protected static boolean isCharging = false;
	protected static boolean isScreenOff = false;
	/**
	 * Static so the lock taken when starting the service can be released later through available.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * Calling this also releases and discards the wake lock from startBackgroundProcessing, so the
	 * next start creates a fresh one.
	 */
	public static boolean available() {

		if (wakeLock != null) {
			if (wakeLock.isHeld())
				wakeLock.release();
			wakeLock = null;
		}

		return isCharging && isScreenOff;
	}

	private Context mContext = null;

	public RelevanceEngineReceiver() {
	}

	/**
	 * Construct an EngineReceiver from a context, to be used to schedule a
	 * backgroundprocessing cmp when the engine initiates, if the conditions
	 * apply.
	 * 
	 * @param ctx
	 *            the context
	 */
	public RelevanceEngineReceiver(Context ctx) {
		mContext = ctx;
	}

	public void checkCharge() {
		try {

			PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			isScreenOff = powerManager.isScreenOn() == false;

			// A null receiver only returns the sticky battery intent, registering nothing; a
			// missing status reads as -1, which counts as not charging.
			Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// This local shadows the static flag; the static one is set inside onCharge or
			// onDischarge.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			if (isCharging) {
				onCharge();
			} else {
				onDischarge();
			}
			Log.i("ShoeBox_LGG", String.format("[SBPW] New EngineReceiver, checking charge status : charging: %s, screen off: %s", isCharging, isScreenOff));
		} catch (Throwable t) {
			Log.e("ShoeBox_LGG", "error while finding battery status");
		}
	}

	/**
	 * Returns false only when no context was given, after still setting the charging flag.
	 */
	private synchronized boolean onCharge() {
		isCharging = true;
		if (mContext == null)
			return false;

		// use this instance as the shared receiver if none is set yet
		if (RelevanceEngine.receiver == null) {
			RelevanceEngine.receiver = this;
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);

		// Registers the shared receiver, which may be another instance than this one.
		mContext.registerReceiver(RelevanceEngine.receiver, intentFilter);

		return true;
	}

	private synchronized boolean onDischarge() {
		isCharging = false;
		if (mContext == null)
			return false;
		// unregister we don't need it while discharging
		try {
			// Thrown when the receiver is not currently registered, e.g. on a second discharge.
			mContext.unregisterReceiver(RelevanceEngine.receiver);
		} catch (IllegalArgumentException e) {
			Log.w("ShoeBox_LGG", "already unregister receiver");
		}

		return true;
	}

	private void startBackgroundProcessing(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null)
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartBackgroundProcessing");
		// The timed acquire lets the lock lapse on its own after ten seconds.
		if (!wakeLock.isHeld())
			wakeLock.acquire(10000);

		Intent intent = new Intent(context, RelevanceEngine.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.htc.zero.BACK_CMP");
		context.startService(intent);
	}
	
	private boolean checkPermission(Context context){
		boolean rc = false; 
		if( context != null ){
			rc = checkPermission( context, android.Manifest.permission.ACCESS_FINE_LOCATION ) 
				&& checkPermission( context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE );
			Log.i("ShoeBox_LGG", "checkPermission " + rc);
		}
		return rc;
	}
	
	private static boolean checkPermission(Context context, String permission){
		boolean rc = false;
		try {
			rc = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e){}
		return rc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ShoeBox_LGG", "Action " + intent.getAction());
		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
			Log.v("ShoeBox_LGG", "POWER ON");

			// An instance made without a context, as with the no-argument constructor, gets false
			// from onCharge and so starts processing at power connect. An instance with a context
			// registers for screen events instead and starts nothing here.
			if (!onCharge() && checkPermission(context) ) {
				startBackgroundProcessing(context);
			}
		}

		else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
			Log.v("ShoeBox_LGG", "POWER OFF");
			onDischarge();
		}

		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Log.v("ShoeBox_LGG", "SCREEN ON");
			isScreenOff = false;
		}

		else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Log.v("ShoeBox_LGG", "SCREEN OFF");
			isScreenOff = true;
			// Screen turning off while charging is the main trigger for background processing.
			if (isCharging ) {
				if ( checkPermission(context) ) 
					startBackgroundProcessing(context);
			}
		}

		else if ("com.htc.zero.ACTION_ALARM_TRIGGERED".equals(intent.getAction())) {
			if ( checkPermission(context) ) 
				startBackgroundProcessing(context);
		}
	}

	/**
	 * Does nothing for an instance without a context.
	 */
	public void unregisterAll() {
		if (mContext == null)
			return;
		if (RelevanceEngine.receiver != null) {
			try {
				mContext.unregisterReceiver(RelevanceEngine.receiver);
			} catch (IllegalArgumentException e) {
				Log.w("ShoeBox_LGG", "already unregister receiver");
			}
		}
	}

}
