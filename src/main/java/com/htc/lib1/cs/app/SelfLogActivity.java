/*
 * Base activity that writes a verbose log line when it is created, destroyed or finished, before
 * handing over to the platform.
 */
package com.htc.lib1.cs.app;

import android.app.Activity;
import android.os.Bundle;

import com.htc.lib1.cs.logging.CommLoggerFactory;
import com.htc.lib1.cs.logging.HtcLogger;

/**
 * Activity that logs its lifecycle with the library logger.
 */
public abstract class SelfLogActivity extends Activity {

    /**
     * Built in a field initializer, so it exists before onCreate runs and is named after the
     * concrete subclass's simple name.
     */
    protected HtcLogger mLogger = new CommLoggerFactory(this).create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.verbose("onCreate: savedInstanceState = ", savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mLogger.verbose("onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        mLogger.verbose("finish");
        super.finish();
    }
}
