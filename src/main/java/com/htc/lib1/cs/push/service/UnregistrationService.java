/*
 * Intent service that passes a cause to the push model's unregister call, or logs an error when
 * there is none.
 */
package com.htc.lib1.cs.push.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.htc.lib1.cs.logging.HtcLogger;
import com.htc.lib1.cs.push.PnsModel;
import com.htc.lib1.cs.push.PushLoggerFactory;

public class UnregistrationService extends IntentService {

    public UnregistrationService() {
        super(UnregistrationService.class.getName());
    }

    private HtcLogger mLogger = new PushLoggerFactory(this).create();

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.verbose(intent);
        String cause;
        // Unlike the registration service, a non-empty action here takes precedence over the cause
        // extra.
        if (TextUtils.isEmpty(intent.getAction())) {
    	cause = intent.getStringExtra("com.htc.cs.pns.Cause");
        } else {
    	cause = intent.getAction();
        }
        if (!TextUtils.isEmpty(cause)) {
            PnsModel.get().unregister(cause);
        } else {
            mLogger.error("Neither 'com.htc.cs.pns.Cause' nor action is given.");
        }
    }
}
