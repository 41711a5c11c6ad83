package com.htc.cs.dm.config;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.htc.cs.dm.config.service.ConfigManagerBoundServiceTask;
import com.htc.cs.dm.config.service.IConfigManager;
import com.htc.cs.util.service.IServiceResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User-facing API for retrieving config data, as well as registering for config and authorization change events.
 */
public class ConfigManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigManager.class);

    /**
     * A custom URI used as the authority when sending config and authorization
     * change events to applications via {@link IntentFilter} specifications.
     */
    public static final Uri CHANGE_EVENT_AUTHORITY_URI = Uri.parse("event://dm");

    /**
     * One instance per process, created lazily under the class lock in get().
     */
    private static ConfigManager sInstance = null;

    /**
     * Gets an instance of the DM API that is usable within an application
     * or service. If the <a href="http://developer.android.com/reference/android/app/Application.html">Application</a> object already exists, it is recommended
     * that you store the {@link ConfigManager} as a member variable of your Application-derived class.
     *
     * While it is legal to pass in <a href="http://developer.android.com/reference/android/app/Activity.html">Activity</a> and/or <a href=
     * "http://developer.android.com/reference/android/app/Service.html">Service</a> references, memory leak detection tools will complain about the possibility
     * of leaked OS resources.
     *
     * @param context
     *            the application's <a href="http://developer.android.com/reference/android/content/Context.html">Context</a>
     * @return the singleton {@link ConfigManager} object
     * @throws IllegalArgumentException
     *             thrown if context is null
     */
    public static ConfigManager get(Context context)
    {

        // Checked before locking, so a null context never reaches the constructor.
        if (context == null) throw new IllegalArgumentException("context is null");

        synchronized (ConfigManager.class)
        {
            // Only the first caller's context is kept. Later calls return the existing instance
            // and ignore their argument.
            if (sInstance == null)
            {
                sInstance = new ConfigManager(context);
                LOGGER.debug("Created new instance: {}", sInstance);
            }
            return sInstance;
        }
    }

    private Context appContext;

    private ConfigManager(Context context)
    {
        // We only want the application's Context and not an Activity/Service Context to avoid possible memory leaks.

        this.appContext = context.getApplicationContext();
    }

    /**
     * <p>
     * Gets the full config data (config specifications paired with authorization data). This method has the same effect as calling {@link #getConfig(Bundle)}
     * with {@link Bundle#EMPTY Bundle.EMPTY} for the options argument.
     * </p>
     *
     * @return the full config data
     */
    public ConfigManagerFuture getConfig()
    {
        return getConfig(Bundle.EMPTY);
    }

    /**
     * <p>
     * Gets the full config data (config specifications paired with authorization data). This method has the same effect as calling
     * {@link ConfigManager#getConfig(Bundle, ConfigManagerCallback, Handler)} with null for the optional async callback and/or handler arguments.
     * </p>
     *
     * @param options
     *            the options to direct which config and auth data to consider when fulfilling the request
     * @return the full config data
     */
    public ConfigManagerFuture getConfig(Bundle options)
    {
        return getConfig(options, (ConfigManagerCallback) null, null);
    }

    /**
     * <p>
     * Gets the full config data (config specifications paired with authorization data) asynchronously. After issuing this request, your callback can be
     * used to handle the result. The returned {@link ConfigManagerFuture} can be used to both cancel the operation and to synchronously request
     * the {@link Bundle} with the result.
     * </p>
     *
     * @see ConfigManagerFuture#cancel(boolean)
     * @see ConfigManagerFuture#getResult()
     * @see ConfigManagerFuture#getResult(long,java.util.concurrent.TimeUnit)
     *
     * @param options
     *            the options to direct which config and auth data to consider when fulfilling the request
     * @param callback
     *            asynchronous response handler that receive asynchronous responses and errors
     * @param handler
     *            the Handler object on which the callback should be invoked, or null to indicate that the callback should be invoked on the Looper attached
     *            to the Application's main thread
     * @return the full config data
     */
    public ConfigManagerFuture getConfig(Bundle options, final ConfigManagerCallback callback, final Handler handler)
    {

        // The copy lets the caller change its Bundle after this returns without affecting the
        // request. A null options argument becomes Bundle.EMPTY.
        final Bundle optionsCopy = (options == null) ? Bundle.EMPTY : new Bundle(options);

        // The package name is sent to the service as the app ID. An empty one stops the call
        // before any binding starts.
        final String packageName = appContext.getPackageName();
        if (TextUtils.isEmpty(packageName))
        {
            throw new IllegalStateException("Unable to determine the application's package name!");
        }

        // This logs the caller's original options, which may be null.
        LOGGER.debug("getConfig: appID={}, options={}", packageName, options);

        // The task implements ConfigManagerFuture, so the cast holds. withConnectedService receives the bound
        // service and the response callback to pass on.
        return (ConfigManagerFuture) new ConfigManagerBoundServiceTask(appContext, callback, handler)
        {
            @Override
            public void withConnectedService(IConfigManager service, IServiceResponse callback) throws RemoteException
            {
                service.getConfig(callback, packageName, optionsCopy);
            }
        }.bind();
    }
}
