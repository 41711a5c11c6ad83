/*
 * Refreshes a push registration when it has expired or the intent forces an update, using the
 * provider saved in RegistrationInfoHelper. Attempts within 30000 ms of the last failure are
 * skipped. A successful update records its time and resets the update alarm. A re-registration
 * demand restarts the registration service, and other failures schedule a randomized backoff
 * retry. When no update is due but the device is registered, only the next alarm is set and
 * success is broadcast.
 */
package com.htc.cs.pns.service;

import android.app.IntentService;
import android.content.Intent;

import com.htc.cs.logging.Logger;
import com.htc.cs.pns.AlarmHelper;
import com.htc.cs.pns.BroadcastUtils;
import com.htc.cs.pns.RegistrationInfoHelper;
import com.htc.cs.pns.PnsPlatformSpecificAppComponentsProvider;
import com.htc.cs.pns.PnsPlatformSpecificResourcesProvider;
import com.htc.cs.pns.exception.ReRegistrationNeeddedException;
import com.htc.cs.pns.exception.RegistrationFailedException;
import com.htc.cs.pns.registrator.Registrator;
import com.htc.cs.pns.registrator.RegistratorBuilder;

import java.util.Random;

public abstract class AbstractUpdateRegistrationService extends IntentService implements PnsPlatformSpecificAppComponentsProvider, PnsPlatformSpecificResourcesProvider {

	private Logger mLogger = Logger.getLogger(this);
	
	public AbstractUpdateRegistrationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		mLogger.verbose(intent);

		RegistrationInfoHelper helper = RegistrationInfoHelper.get(this);
        
		boolean expired = helper.isRegistrationExpired();
		boolean forceUpdate = intent.getBooleanExtra("com.htc.cs.pushclient.FORCE_UPDATE", false);
		// Expiry alone triggers an update, while a forced update also needs the device to be
		// registered. For example, expired=false, force=true and registered=false falls through to
		// the not-registered failure below.
		boolean shouldUpdate = expired || (forceUpdate && helper.isRegistered());
		
		Registrator registrator;
		
		if(shouldUpdate) { // If expired or forced to update
			
			RegistratorBuilder builder = new RegistratorBuilder(this, getPnsPlatformSpecificResources(),getPnsPlatformSpecificAppComponents());
			// The provider saved by the registration service selects the Registrator.
			registrator = builder.setProvider(helper.getPushProvider()).build();

			// Prevent retry too frequently
			long now = System.currentTimeMillis();
			long minimumRetryInterval = 30000L;
			// The registration service shares this timestamp, so a recent failure in either flow
			// blocks this one.
			long elapsed = now - helper.getLastFailureTimestamp();
			boolean capResend = elapsed < minimumRetryInterval;
			if (capResend) {
				String msg = "Retry happens too frequently. Skip this retry.";
				mLogger.warning(msg);
				BroadcastUtils.updateFailed(this, msg);
				return ;
			}
			
			try {

				registrator.update();
				
				// Save update time
				helper.setLastUpdateTimestamp(System.currentTimeMillis());
				
				// Reset alarm
				AlarmHelper.get(this).setNextUpdateAlarm(true);
				
				// Send notification to caller.
				BroadcastUtils.updateSuccessed(this);

				mLogger.informative("Update registration successed.");
				
			} catch (ReRegistrationNeeddedException e) {
				
				// This case is caught before the general failure. No update retry is scheduled;
				// the work is handed to the register action, and the caller still hears that the
				// update failed.
				mLogger.warning("Re-registration needed.");
				
				Intent registerIntent = new Intent("com.htc.cs.pushclient.REGISTER");
				// Setting the package means the intent resolves only to a service in this app.
				registerIntent.setPackage(getPackageName());
				this.startService(registerIntent);
				
				// Send notification to caller.
				BroadcastUtils.updateFailed(this, "Re-registration needed.");
						
			} catch (RegistrationFailedException e) {
				
				mLogger.error(e);
				
				// Retry later
				long failure = helper.getUpdateFailCount() ;
				// Uses the same backoff as registration but counts update failures. Failure 0
				// always gives 30000 ms, and from 15 failures on no retry is set.
				if (failure < 15L) {
					
					long seed = 1 << (int) Math.min(failure, 10);
					long base = (new Random().nextLong() % seed + 1) * 10 * 1000;
					long backoff = Math.max(base, 30000L);
					
					mLogger.debug("Backoff: ", backoff, " ms");
					
					AlarmHelper.get(this).setNextUpdateRetry(backoff);
					helper.increaseUpdateFailCount();
					helper.setLastFailureTimestamp(System.currentTimeMillis());
				}
				
				// Send notification to caller.
				BroadcastUtils.updateFailed(this, e.getMessage());
			}
			
		} else if (helper.isRegistered()){
			
			// Setup next alarm
			AlarmHelper.get(this).setNextUpdateAlarm(false);
			
			// Nothing is sent to the provider here; the next alarm is set with the false flag and
			// success is reported.
			BroadcastUtils.updateSuccessed(this);		
			
		} else {
			
			// Only reason device is not registered.
			String reason = "Device was not registered.";
			
			mLogger.warning(reason);
			
			// Send notification to caller.
			BroadcastUtils.updateFailed(this, reason);
		}
	}


}
