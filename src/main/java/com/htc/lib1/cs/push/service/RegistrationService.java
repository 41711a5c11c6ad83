/*
 * Intent service that passes a cause string to the push model's register call on its worker
 * thread. Callers use startService, which checks its arguments and puts the cause in an extra. The
 * handler reads that extra first and falls back to the intent action, so the service can also be
 * started by action alone. If neither is present, it only logs an error.
 */
package com.htc.lib1.cs.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.htc.lib1.cs.logging.HtcLogger;
import com.htc.lib1.cs.push.PnsModel;
import com.htc.lib1.cs.push.PushLoggerFactory;

public class RegistrationService extends IntentService {

    private HtcLogger mLogger = new PushLoggerFactory(this).create();

    public RegistrationService() {
        super(RegistrationService.class.getName());
    }

    public static void startService(Context context, String cause) {
	if (context == null) {
	    throw new IllegalArgumentException("'context' is null.");
	}
	if (TextUtils.isEmpty(cause)) {
	    throw new IllegalArgumentException("'cause' is null or empty.");
	}
	Intent intent = new Intent(context, RegistrationService.class);
	intent.putExtra("com.htc.cs.pns.Cause", cause);
	// startService returns null when no matching service is found, which is usually a missing
	// manifest entry.
	if (context.startService(intent) == null) {
	    throw new IllegalStateException("Unable to start service "
		    + intent.toString()
		    + ". "
		    + "Have you forgot to declared it in AndroidManifest.xml, "
		    + "or set 'manifestmerger.enabled=true' in your project.properties?");
	}
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.verbose(intent);
        String cause;
        // An extra that is present wins even if it is empty, and an empty one still leads to the
        // error branch.
        if (intent.hasExtra("com.htc.cs.pns.Cause")) {
    	cause = intent.getStringExtra("com.htc.cs.pns.Cause");
        } else {
    	cause = intent.getAction();
        }
        if (!TextUtils.isEmpty(cause)) {
            PnsModel.get().register(cause);
        } else {
            mLogger.error("Neither 'com.htc.cs.pns.Cause' nor action is given.");
        }
    }
}
