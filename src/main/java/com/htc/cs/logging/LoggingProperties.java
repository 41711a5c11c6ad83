/*
 * Holds the logging settings for the process as one lazily created instance. On first access it
 * looks up an optional class by a fixed name through reflection. It uses that class if it
 * implements LogProperties and can be instantiated, and DefaultProperties otherwise; setProperties
 * can replace the choice later. The instance accessors delegate to that LogProperties and reject
 * an empty tag or formatter list.
 */
package com.htc.cs.logging;

import android.text.TextUtils;
import android.util.Log;

import com.htc.cs.logging.a.LogFormatter;

public class LoggingProperties {

    private static LoggingProperties sInstance;

    /**
     * Synchronized on the class together with setProperties, so two first callers cannot build two
     * instances and run the lookup twice.
     */
    public synchronized static LoggingProperties get() {
        if (sInstance == null) {
            sInstance = new LoggingProperties();
        }

        return sInstance;
    }

    /**
     * Calling this first still builds the instance through get(), so the custom-class lookup runs
     * once before prop overwrites its result.
     */
    public synchronized static void setProperties( LogProperties prop ) {
        if ( prop == null ) {
            throw new IllegalArgumentException( "'prop' is null." );
        }

        if ( Log.isLoggable("liblogging", Log.INFO) ) {
            Log.d( "liblogging", "Set properties: " + prop.toString() );
        }

        get().mProperties = prop;
    }

    private static LogProperties getCustomProperties() {
        // Look up an optional 'com.htc.cs.logging.CustomProperties' class that replaces the default properties.
        try {
            Class<LogProperties> defaultClass = LogProperties.class;
            Class<?> customClass = Class.forName( "com.htc.cs.logging.CustomProperties" );

            if ( !defaultClass.isAssignableFrom( customClass ) ) {
                if ( Log.isLoggable( "liblogging", Log.WARN ) ) {
                    Log.w( "liblogging", "Custom logging properties class '" + customClass.getName()
                            + "' does not implement the '" + LogProperties.class.getName() + "' interface." );
                }

                return null;
            }

            // If newInstance fails, for example without an accessible no-argument constructor, the
            // error is only logged and object stays null. The cast then yields null, and the
            // constructor falls back to DefaultProperties.
            Object object = null;
            try {
                object = customClass.newInstance();
            } catch ( Exception exp ) {
                if ( Log.isLoggable( "liblogging", Log.ERROR ) ) {
                    Log.e( "liblogging", Log.getStackTraceString( exp ) );
                }
            }
            return (LogProperties) object;
        } catch ( ClassNotFoundException e ) {
            if ( Log.isLoggable( "liblogging", Log.DEBUG ) ) {
                Log.d( "liblogging", "Custom logging properties class '" + "com.htc.cs.logging.CustomProperties" + "' not found." );
            }
        }

        return null;
    }

    // Members

    private LogProperties mProperties;

    private LoggingProperties() {
        LogProperties customProp = getCustomProperties();
        if ( customProp != null ) {
            if ( Log.isLoggable( "liblogging", Log.INFO ) ) {
                Log.i( "liblogging", "Using CustomProperties." );
            }

            // Use the custom 'setting'.
            mProperties = customProp;
        } else {
            if ( Log.isLoggable( "liblogging", Log.INFO ) ) {
                Log.i( "liblogging", "Using DefaultProperties." );
            }

            // Use the default 'setting'.
            mProperties = new DefaultProperties();
        }
    }

    public String tag() {
        String tag = mProperties.tag();

        // TextUtils.isEmpty covers both null and "", and the check runs on every call, so a bad
        // tag fails at first use rather than in setProperties.
        if ( TextUtils.isEmpty( tag ) ) {
            throw new IllegalStateException( "'tag()' returns null or empty string: " + mProperties.getClass().getName() );
        }

        return tag;
    }

    public boolean enableMethodLog() {
        return mProperties.enableMethodLog();
    }

    public boolean enableFileInfoLog() {
        return mProperties.enableFileInfoLog();
    }

    public LogFormatter[] getFormatters() {
        LogFormatter[] formatters = mProperties.getFormatters();

        if ( formatters == null || formatters.length == 0 ) {
            throw new IllegalStateException( "'getFormatters()' returns null or empty array: " + mProperties.getClass().getName() );
        }

        return formatters;
    }
}
