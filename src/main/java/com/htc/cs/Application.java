/*
 * Sets up app-wide logging before base-class startup, then installs a process-wide handler for
 * uncaught exceptions that logs the exception and its direct cause. Depending on an identity
 * property, the handler either passes the crash to the handler that was installed before or kills
 * its own process and exits with status 10.
 */
package com.htc.cs;

import android.os.Process;
import android.util.Log;

import com.htc.cs.comm.app.BaseApplication;
import com.htc.cs.identity.property.IdentityProperties;
import com.htc.cs.logging.LoggingProperties;
import com.htc.cs.logging.AbstractLogProperties;

public class Application extends BaseApplication {

    /**
     * Handler that was present before this class replaced it; only the new handler's callback
     * reads it.
     */
    Thread.UncaughtExceptionHandler mSystemDefaultUncaughtExceptionHandler;
    @Override
    public void onCreate() {
        // Runs first so the logging properties are set before the base class's onCreate executes.
        setupLogger();

        super.onCreate();

        mSystemDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable ex) {
                    // only the direct cause of the thrown exception is taken
                    Throwable cause = ex;
                    // Runs at most twice: for ex wrapping A wrapping B, cause becomes A on the
                    // first pass and the second pass breaks, so B is never reached.
                    for (;;) {
                        if (ex.getCause() != null && cause != ex.getCause()) {
                            cause = ex.getCause();
                            continue;
                        }
                        break;
                    }
                    
                    mLogger.whatTheFuck("Uncaught exception: ", Log.getStackTraceString(ex));
                    
                    // Skipped when ex has no cause, since cause then still equals ex.
                    if (cause != ex) mLogger.whatTheFuck("Root cause: ", Log.getStackTraceString(cause));

                    // Either branch ends the handler; the saved handler receives the original
                    // exception, not the cause.
                    if(IdentityProperties.get(Application.this).enableSystemExceptionHandler()){
                        mSystemDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                    }else{
                        Process.killProcess(Process.myPid());
                        System.exit(10);
                    }
                }
            });
    }
    
    private void setupLogger() {
        LoggingProperties.setProperties(new AbstractLogProperties() {
            com.htc.cs.logging.a.LibraryFormatter[] mFormatters = null;
            @Override public synchronized com.htc.cs.logging.a.LibraryFormatter[] getFormatters() {
                // Built on the first call under the instance lock, so every caller gets the same
                // array.
                if (null == mFormatters) mFormatters = new com.htc.cs.logging.a.LibraryFormatter[] {
                        new com.htc.cs.logging.a.IntentFormatter (), new com.htc.cs.logging.a.BundleFormatter (), new com.htc.cs.logging.a.ObjectArrayFormatter (),
                        new com.htc.cs.logging.a.AccountFormatter (), new com.htc.cs.logging.a.ThrowableFormatter (), new com.htc.cs.logging.a.ObjectFormatter (),
                };
                return mFormatters;
            }
            @Override public String tag() { return "MyHTC"; }
            public String senstiveTag() { return "MyHTC_S"; }
            @Override public boolean enableFileInfoLog() { return false; }
            @Override public boolean enableMethodLog() { return true; }
        });
    }
    
}
