package com.htc.cs.dm.config.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.htc.cs.dm.config.DMException;
import com.htc.cs.dm.config.OperationCanceledException;
import com.htc.cs.dm.config.UnauthorizedException;
import com.htc.cs.dm.config.UnavailableException;
import com.htc.cs.dm.config.ConfigManagerCallback;
import com.htc.cs.dm.config.ConfigManagerFuture;
import com.htc.cs.util.service.BoundServiceTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the client-side Future operation which connects to the core service via BIND_CORE_SERVICE and mediates the communication.
 */
public abstract class ConfigManagerBoundServiceTask extends BoundServiceTask<IConfigManager> implements ConfigManagerFuture
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigManagerBoundServiceTask.class);

    /**
     * @param context
     *            The client's application context
     * @param callback
     *            User callback to handle the results of the task, or null to use only the Future API
     * @param handler
     *            The Handler object on which the callback should be invoked, or null to indicate that the callback should be invoked on the Looper attached
     *            to the Application's main thread
     */
    public ConfigManagerBoundServiceTask(Context context, ConfigManagerCallback callback, Handler handler)
    {
        super(context, callback, handler);
    }

    @Override
    protected String bindServiceAction()
    {
        // The core service must answer this intent action for the bind to connect.
        return "com.htc.cs.dm.intent.action.BIND_CORE_SERVICE";
    }

    @Override
    protected IConfigManager asInterface(IBinder obj)
    {
        // Turns the raw binder into the IConfigManager interface, either a proxy or the local
        // object when in-process.
        return IConfigManager.Stub.asInterface(obj);
    }

    @Override
    public Bundle getResult(Long timeout, TimeUnit unit) throws DMException
    {

        LOGGER.debug("getResult: timeout={} unit={}", timeout, unit);

        try
        {
            // A null timeout waits with no limit and ignores unit. Otherwise both values go to
            // get.
            if (timeout == null)
            {
                return get();
            }
            else
            {
                return get(timeout, unit);
            }
        }

        catch (CancellationException e)
        {
            throw new OperationCanceledException("Operation canceled", e);
        }
        catch (TimeoutException e)
        {
            // Fully qualified because java.util.concurrent.TimeoutException is imported under the
            // same simple name.
            throw new com.htc.cs.dm.config.TimeoutException("Operation timeout", e);
        }
        catch (InterruptedException e)
        {
            // An interruption is reported as a cancel, not as a separate error type.
            throw new OperationCanceledException("Operation interrupted", e);
        }
        catch (ExecutionException e)
        {
            // Get the original cause of execution failure on the service and re-throw it in the client as the same type

            Throwable cause = e.getCause();
            // Unchecked causes and Errors are rethrown unchanged, and a DMException keeps its own
            // type. Anything else is wrapped, with the ExecutionException kept as the cause.
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
                throw (Error) cause;
            }
            if (cause instanceof DMException)
            {
                throw (DMException) cause;
            }
            throw new IllegalStateException("Unknown exception type thrown when getting result", e);
        }
        finally
        {
            // regardless of what happened above, be sure to cancel the operation and safely disconnect from the service

            cancel(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Exception convertErrorToException(int opCode, Bundle errorData)
    {

        LOGGER.debug("convertErrorToException: opCode={} errorData={}", opCode, errorData);

        Exception e;
        switch (opCode)
        {
            // 201: DM unavailable, 202: DM unauthorized
            case 201:
            case 202:
                // Missing keys give null strings and a reasonCode of 0.
                String errorMessage = errorData.getString("errorMessage");
                int reasonCode = errorData.getInt("reasonCode");
                String reasonJson = errorData.getString("reasonJson");
                switch (opCode)
                {
                    case 201:
                        e = new UnavailableException(reasonCode, reasonJson, errorMessage);
                        break;
                    case 202:
                        e = new UnauthorizedException(reasonCode, reasonJson, errorMessage);
                        break;
                    default:
                        e = new IllegalStateException("Unknown core service error opCode: " + opCode);
                }
                break;
            default:
                // Every other code is mapped by the base class.
                e = super.convertErrorToException(opCode, errorData);
        }
        return e;
    }
}
