/*
 * Unregisters the device from the push provider saved at registration and wipes the saved
 * registration data. The boot receiver is disabled first, whatever follows, and no account check
 * is made. When the device is registered, the stored provider selects the Registrator, the result
 * is broadcast, and storage is cleared either way. Otherwise storage is still cleared and a
 * failure is broadcast with a fixed reason.
 */
package com.htc.cs.pns.service;

import android.app.IntentService;
import android.content.Intent;

import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.BroadcastUtils;
import com.htc.cs.pns.PnsPlatformSpecificAppComponents$ReceiverComp;
import com.htc.cs.pns.RegistrationInfoHelper;
import com.htc.cs.pns.PnsPlatformSpecificAppComponentsProvider;
import com.htc.cs.pns.PnsPlatformSpecificResourcesProvider;
import com.htc.cs.pns.exception.UnregistrationFailedException;
import com.htc.cs.pns.registrator.Registrator;
import com.htc.cs.pns.registrator.RegistratorBuilder;

public abstract class AbstractUnregistrationService extends IntentService implements PnsPlatformSpecificAppComponentsProvider, PnsPlatformSpecificResourcesProvider {

	private Logger mLogger = Logger.getLogger(this);
	
	public AbstractUnregistrationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		mLogger.verbose(intent);

		// Disable BCRs
		AppComponentSettingUtils.disable(this, getPnsPlatformSpecificAppComponents().getReceiver(PnsPlatformSpecificAppComponents$ReceiverComp.BOOT_COMPLETED_RECEIVER));
		
		// We can still unregister even if we don't have a HTC account

		// Get registration info storage
		RegistrationInfoHelper helper = RegistrationInfoHelper.get(this);
		// The registration service sets this flag after a successful register, together with the
		// provider read below.
		if (helper.isRegistered()) {
			
			RegistratorBuilder builder = new RegistratorBuilder(this, getPnsPlatformSpecificResources(), getPnsPlatformSpecificAppComponents());
			Registrator registrator = builder.setProvider(helper.getPushProvider()).build();
			
			try {
				
				registrator.unregister();
				
				// Send notificaiton to caller
				BroadcastUtils.unregistrationSuccessed(this);
				
				mLogger.informative("Unregistration successed.");
				
			} catch (UnregistrationFailedException e) {
				
				mLogger.warning(e);
				
				// Send notification to caller.
				BroadcastUtils.unregistrationFailed(this, e.getMessage());
			}
			
			// Regardless of the result of unregistration, remove all persistent data.
			helper.clear();
			
		} else {
			
			// Only reason.
			String reason = "Device was not registered.";
			mLogger.warning(reason);
			
			// Storage is cleared even though no registration finished, since an earlier failed
			// attempt may already have saved data such as a UUID or a failure count.
			RegistrationInfoHelper.get(this).clear();
			
			// Send notificaiton to caller
			BroadcastUtils.unregistrationFailed(this, reason);
		}
	}

}
