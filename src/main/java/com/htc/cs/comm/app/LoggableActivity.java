/*
 * Base activity that writes a verbose log line as each of four lifecycle calls starts, including
 * the saved state and intent where given, and then lets Activity carry on.
 */
package com.htc.cs.comm.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.logging.Logger;

/**
 * Activity that logs its lifecycle.
 */
public abstract class LoggableActivity extends Activity {

    public Logger mLogger = Logger.getLogger(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super, so the entry appears even if the platform call fails.
        mLogger.verbose("onCreate: savedInstanceState = ", savedInstanceState, ", intent = ", getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mLogger.verbose("onNewIntent: intent = ", intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        mLogger.verbose("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLogger.verbose("onDestroy");
        super.onDestroy();
    }
}
