/*
 * Collects queued analytics event records and uploads them with a device description, then keeps a
 * repeating alarm that fires this same service again. Every intent reloads the preferences helper
 * and server address, then runs one of three actions: scheduled trigger, forced send, or forced
 * wipe. Two preference keys carry state between runs: "nextCheck" holds the time of the pending
 * alarm, and "latestState" records whether the last send succeeded. dispatch() reads both keys to
 * decide whether to send now or only re-arm. sendBIData() reports success, which picks a 24 hour
 * or 6 hour delay for the next alarm.
 */
package com.htc.cs.identity.bi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.htc.cs.comm.ConnectivityHelper;
import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.identity.SharedPrefsHelper;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.restservice.BIJsonClasses$DeviceEvent;
import com.htc.cs.identity.restservice.BILogResource;
import com.htc.cs.identity.restservice.ConfigurationResource;
import com.htc.cs.logging.Logger;

import java.util.Date;
import java.util.Locale;

public class SendBILogService extends IntentService {
    
    public SendBILogService() {
        super(SendBILogService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time. The two fields below
        // must be set before any branch reads them. An unknown action does nothing.
        mLogger.verbose();
        
        mSharedPrefs = new SharedPrefsHelper(this, "bi_prefs");
        mServerUri = IdentityConfigModel.get(this).getConfig().baseUri;
        
        final String action = intent.getAction();
        if("com.htc.cs.bi.service.TRIGGER_BI_SENDER".equals(action)) {
            dispatch();
        } else if("com.htc.cs.bi.service.FORCE_SEND_BI_LOG".equals(action)) {
            // Both forced actions drop the pending alarm and "nextCheck" first. Neither branch
            // sets a new alarm.
            cancelAlarms();
            sendBIData();
        } else if("com.htc.cs.bi.service.FORCE_CLEAN_BI_LOG".equals(action)) {
            cancelAlarms();
            cleanAllLogs();
        }
    }

    /**
     * Decides whether to upload now or only re-arm the alarm, using the stored check time and the
     * result of the last attempt.
     */
    private void dispatch() {
        final long now = System.currentTimeMillis();
        final long nextCheckTime = mSharedPrefs.getLong("nextCheck", 0);
        final boolean latestState = mSharedPrefs.getBoolean("latestState", false);
        
        // An early trigger, for example from a token-renewal broadcast, sends again only if the
        // last attempt failed. Otherwise it restores the same alarm time.
        if(now < nextCheckTime) {
            if(latestState) {
                // Previous work was done, setup new alarm
                setupAlarm(cancelAlarms());
            } else {
                // Previous work was not done yet, send again
                cancelAlarms();
                setupNextAlarm(sendBIData());
            }
        } else {
            // Check time reached, send data and schedule the next check
            setupNextAlarm(sendBIData());
        }
        
    }

    /**
     * Returns true when there is nothing to send, or when the push succeeds. No data, no Wi-Fi, or
     * an unavailable service are checked in that order, and the first failing check stops the
     * upload. Queued events are deleted only after a successful push.
     */
    private boolean sendBIData() {
    	mLogger.verbose();
        boolean isSent = false;
        if(!hasBIData()) {
            isSent = true;
        	mLogger.informative("No data are needed to send.");
        } else if(!isWiFiAvailable()) {
        	mLogger.warning("WiFi is not available.");
        } else if(!isServiceAvailable()) {
        	mLogger.warning("This service has stopped. Check it next time.");
        } else {
    		BILogResource resource = new BILogResource(this, mServerUri);
    		BIJsonClasses$DeviceEvent bi = getBIData();
    		final int sentDataSize = bi.EventData.size();
    		mLogger.debugS("Server URI = ", mServerUri, "sent data size = ", sentDataSize);
        	try {
    			int statusCode = resource.pushDeviceEvent(bi);
    			mLogger.debugS("received response = ", sentDataSize);
    			// The push counts as sent only when the value returned by pushDeviceEvent equals
    			// the number of events in the payload, e.g. 12 events and a return of 12. An
    			// exception leaves isSent false, so the events stay queued.
    			isSent = sentDataSize == statusCode ? true : false;
    		} catch (Exception e) {
    			mLogger.error(e.getMessage());
    		}
			if(isSent) {
	            BIProviderHelper.deleteSentEventData(this);
			}
        }
		return isSent;
	}

	private boolean hasBIData() {
		final int eventCount = BIProviderHelper.getEventDataCount(this);
		mLogger.debugS("Event data count = ", eventCount);
		return eventCount != 0 ? true : false;
    }

    /**
     * Asks the server for the event policy. A positive return means available. Zero, a negative
     * value, or any exception means unavailable.
     */
    private boolean isServiceAvailable() {
		boolean isAvailable = true;
		BILogResource resource = new BILogResource(this, mServerUri);
    	try {
			final int statusCode = resource.getDeviceEventPolicy();
			mLogger.debugS("Service status code = ", statusCode);
			isAvailable = statusCode > 0;
		} catch (Exception e) {
			isAvailable = false;
			mLogger.error(e.getMessage());
		}
		return isAvailable;
	}

	/**
	 * Builds the payload: every queued event plus device identity, versions, country, locale,
	 * operator and a send timestamp.
	 */
	private BIJsonClasses$DeviceEvent getBIData() {
        mLogger.verbose();
        
    	BIJsonClasses$DeviceEvent bi = new BIJsonClasses$DeviceEvent();
        bi.EventData = BIProviderHelper.getEventData(this);
        bi.DeviceSN = Build.SERIAL;
        bi.ModelId = DeviceProfileHelper.get(this).getModelId();
        bi.AndroidVersion = Build.VERSION.RELEASE;
        bi.ROMVersion = DeviceProfileHelper.get(this).getRomVersion(); 
        bi.SenseVersion = DeviceProfileHelper.get(this).getSenseVersion();
        try {
	        // The country comes from the SIM ISO code when present, otherwise from a geo-IP lookup
	        // on the same server. Any exception during either lookup leaves the country as an
	        // empty string.
	        if(!TextUtils.isEmpty(DeviceProfileHelper.get(this).getSimCardISO())) {
	        	bi.Country = DeviceProfileHelper.get(this).getSimCardISO();
	        } else {
	        	bi.Country = (new ConfigurationResource(this, mServerUri)).getGeoIpCountry().CountryCode;
	        }
        } catch (Exception e) {
        	bi.Country = "";
        	mLogger.error("Unable to get country.");
        }
        bi.Locale = Locale.getDefault().getCountry();
        String operator = DeviceProfileHelper.get(this).getSimOperator();
        bi.Operator = operator != null ? operator : "";
        bi.Timestamp = System.currentTimeMillis();
		return bi;
	}

	/**
	 * True only when the active network is Wi-Fi and connected, so uploads never use mobile data.
	 */
	private boolean isWiFiAvailable() {
        final ConnectivityHelper conn = ConnectivityHelper.get(this);
        return conn.getActiveNetworkType() == ConnectivityManager.TYPE_WIFI && conn.isConnected();
    }

    /**
     * On success the next check is 24 hours away (86,400,000 ms). On failure it is 6 hours away
     * (21,600,000 ms). The outcome is stored so the next dispatch knows whether to retry early.
     */
    private void setupNextAlarm(boolean isSucceeded) {
        final long now = System.currentTimeMillis();
        if(isSucceeded) {
            setupAlarm(now + PERIOD_MILLISEC);
        } else {
            setupAlarm(now + PERIOD_RETRY_MILLISEC);
        }
        
        // Record latest state of the work
        mSharedPrefs.putBoolean("latestState", isSucceeded);
    }

    /**
     * Only sets the alarm when it is later than the stored time, so a pending alarm is never moved
     * earlier. RTC alarms fire at wall-clock time without waking the device.
     */
    private void setupAlarm(long nextTime) {
    	// Only set the alarm if it is later than the recorded check time
    	final long nextCheckTime = mSharedPrefs.getLong("nextCheck", 0);
        if(nextCheckTime < nextTime) {
        	mLogger.debugS("Set bi alarm: Time: ", new Date(nextTime));
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, nextTime, getPendingIntent());
            mSharedPrefs.putLong("nextCheck", nextTime);
        }
    }

    /**
     * Returns the removed "nextCheck" value, or 0 when none was stored, so callers can re-arm at
     * the same moment.
     */
    private long cancelAlarms() {
    	mLogger.verbose();
    	AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	mgr.cancel(getPendingIntent());
    	final long alarmTime = mSharedPrefs.getLong("nextCheck", 0);
    	mSharedPrefs.remove("nextCheck");
        return alarmTime;
    }
    
    private void cleanAllLogs() {
        mLogger.verbose();
        BIProviderHelper.deleteAllEventData(this);
    }

    /**
     * Uses the same request code and intent each time, so cancel() matches the alarm that set()
     * registered. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent.
     */
    private PendingIntent getPendingIntent() {
        return PendingIntent.getService(this, 0,
                new Intent("com.htc.cs.bi.service.TRIGGER_BI_SENDER").setPackage(getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private SharedPrefsHelper mSharedPrefs;
    private String mServerUri;
    private Logger mLogger = Logger.getLogger(this);
    private static final long PERIOD_MILLISEC = 24L * 60L * 60L * 1000L;
    private static final long PERIOD_RETRY_MILLISEC = 6L * 60L * 60L * 1000L;
}
