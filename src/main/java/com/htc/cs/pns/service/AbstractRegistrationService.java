/*
 * Registers the device with a push provider, but only when an account exists and the last failure
 * is at least 30000 ms old. The provider comes from the intent extra or, failing that, from the
 * stored config, and RegistratorBuilder turns it into a Registrator. On success,
 * RegistrationInfoHelper stores the provider and credentials, the boot receiver is enabled, the
 * update alarm is set and any pending retry is cancelled. On failure, a randomized backoff retry
 * is scheduled. Every path ends in one broadcast to the caller.
 */
package com.htc.cs.pns.service;

import android.app.IntentService;
import android.content.Intent;

import com.htc.cs.comm.account.HtcAccountHelper;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.AlarmHelper;
import com.htc.cs.pns.BroadcastUtils;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ReceiverComp;
import com.htc.cs.pns.PushProvider;
import com.htc.cs.pns.RegistrationCredentials;
import com.htc.cs.pns.RegistrationInfoHelper;
import com.htc.cs.pns.PnsPlatformSpecificAppComponentsProvider;
import com.htc.cs.pns.PnsPlatformSpecificResourcesProvider;
import com.htc.cs.pns.dm2.PnsConfigModel;
import com.htc.cs.pns.exception.RegistrationFailedException;
import com.htc.cs.pns.registrator.Registrator;
import com.htc.cs.pns.registrator.RegistratorBuilder;

import java.util.Random;
import java.util.UUID;

/**
 * The registration service implementation.<br>
 * Once it receives a registration intent, chooses the proper push provider to register, and start the registration flow.<br>
 * Besides, it will do other cleaning job, such as set up alarms, enable BCR, and send notification if registration is successfully.
 */
public abstract class AbstractRegistrationService extends IntentService implements PnsPlatformSpecificAppComponentsProvider, PnsPlatformSpecificResourcesProvider {
	
	private Logger mLogger = Logger.getLogger(this);
	
	public AbstractRegistrationService(String name) {
		
		super(name);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		mLogger.verbose(intent);

		// Build registrator
		HtcAccountHelper accountHelper = new HtcAccountHelper(this);
		boolean htcAccountExists = accountHelper.accountExists();
		
		// Without an account, registration stops before any builder or storage work, and the
		// caller gets a failure broadcast.
		if (!htcAccountExists) {
			
			String msg = "HTC Account does not exist. Stop registration.";
			mLogger.warning(msg);
			BroadcastUtils.registrationFailed(this, msg);
			return;
		}
		
		Registrator registrator;
		RegistratorBuilder builder = new RegistratorBuilder(this, getPnsPlatformSpecificResources(), getPnsPlatformSpecificAppComponents());

		PushProvider provider = PushProvider.fromString(intent.getStringExtra("com.htc.cs.pushclient.PUSH_PROVIDER"));
		// The intent extra takes precedence; the stored config's provider is used only when the
		// extra yields no provider.
		if (provider == null) {
			
			PnsConfigModel pnsConfig = PnsConfigModel.get(this);
			provider = PushProvider.fromString(pnsConfig.getConfig().pushProvider);
		}
		
		mLogger.debug("Preferred push provider: ", provider);
		
		builder.setProvider(provider);
		registrator = builder.build();

		// Get registration info helper
		RegistrationInfoHelper helper = RegistrationInfoHelper.get(this);
		
		// A UUID is created once and kept for later runs. It is set before the frequency check, so
		// a throttled attempt still leaves one stored.
		if (helper.getUuid() == null) {
			
			helper.setUuid(UUID.randomUUID());
		}
		
		// Frequency limitation.
		long now = System.currentTimeMillis();
		long minimum = 30000L;
		// The update service also writes this timestamp on failure, so a recent failure in either
		// flow throttles the other for 30000 ms.
		long elapsed = now - helper.getLastFailureTimestamp();
		boolean capResend = elapsed < minimum;
		if (capResend) {
			String msg = "Retry happens too frequently. Skip this retry.";
			mLogger.warning(msg);
			BroadcastUtils.registrationFailed(this, msg);
			return ;
		}
		
		try {
			
			RegistrationCredentials result = registrator.register();
			
			// Save to storage
			helper.setPushProvider(registrator.getProvider());
			helper.setRegCredentials(result);
			helper.setRegistered(true);
			
			// Enable BCRs
			AppComponentSettingUtils.enable(this, getPnsPlatformSpecificAppComponents().getReceiver(PnsPlatformSpecificAppComponents$ReceiverComp.BOOT_COMPLETED_RECEIVER));
			// Set up update alarm
			AlarmHelper.get(this).setNextUpdateAlarm(true);
			// Cancel possible retry (just in case)
			AlarmHelper.get(this).cancelNextRegistrationRetry();
			
			// Send notification to caller.
			BroadcastUtils.registrationSuccessed(this);
			
			mLogger.informative("Registration successed.");
			
		} catch (RegistrationFailedException e) {
			
			mLogger.error(e);

			// Retry later
			long failure = helper.getRegistrationFailCount();
			// From 15 failures on, no retry alarm is set and the count and timestamp stay
			// unchanged.
			if (failure < 15L) {
				
				long seed = 1 << (int) Math.min(failure, 10);
				// The remainder keeps the sign of nextLong, so it ranges from -(seed-1) to seed-1.
				// With failure 3, seed is 8 and base runs from -60000 to 80000, which the clamp
				// below turns into 30000 to 80000 ms. With failure 0, backoff is always 30000 ms.
				// The shift stops at 10, so the top is 10240000 ms.
				long base = (new Random().nextLong() % seed + 1) * 10 * 1000;
				long backoff = Math.max(base, 30000L);
				
				mLogger.debug("Backoff: ", backoff, " ms");
				
				AlarmHelper.get(this).setNextRegistraitonRetry(backoff);
				
				helper.increaseRegistrationFailCount();
				helper.setLastFailureTimestamp(System.currentTimeMillis());
			}
			
			// Send notification to caller.
			BroadcastUtils.registrationFailed(this, e.getMessage());
		}
	}
	
}
