/*
 * Base for tasks that bind to a remote service by intent action, make one call on the connected
 * proxy and expose the outcome as a ServiceFuture. bind starts the asynchronous connection.
 * onServiceConnected wraps the binder with asInterface, stores it in serviceProxy and passes it,
 * with the shared response callback, to withConnectedService. Either the response callback or a
 * thrown exception resolves the future, and ensureUnbind or the catch blocks release the
 * connection. serviceProxy is the shared state that records whether a connection is held.
 */
package com.htc.cs.util.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.slf4j.LoggerFactory;

public abstract class BoundServiceTask<ServiceType extends IInterface>
    extends ServiceTask
    implements ServiceConnection
{
    final static org.slf4j.Logger LOGGER = LoggerFactory.getLogger( BoundServiceTask.class );

    /**
     * Invoked with the connected service; the outcome is reported through the given response callback.
     */
    public abstract void withConnectedService( ServiceType serviceProxy, IServiceResponse serviceResponse )
        throws RemoteException;

    /**
     * Bind to the remote service to make the call. This will happen on the callers thread.
     */
    public ServiceFuture bind()
    {
        LOGGER.debug( "Binding to remote service" );

        final Intent intent = new Intent();
        intent.setAction( bindServiceAction() );
        // bindService returns false when the bind cannot start, and the future then fails at once,
        // so get does not block waiting for a connection.
        if ( !context.bindService( intent, this, Context.BIND_AUTO_CREATE ) ) {
            LOGGER.debug( "Bind attempt failed." );
            futureTask.resolveFutureWithException( new RemoteException( "Bind service failure." ) );
        }

        // The task itself is returned as the future, so callers can wait on it even when binding
        // failed.
        return this;

    }

    /**
     * Returns the intent action used to bind the remote service.
     */
    protected abstract String bindServiceAction();

    /**
     * Returns the specific interface (as a binder interface from the aidl).
     */
    protected abstract ServiceType asInterface( IBinder serviceBinder );

    /**
     * Remote service connection track here...
     */
    ServiceType serviceProxy;

    public BoundServiceTask( Context context, ServiceCallback callback, Handler handler )
    {
        super( context, callback, handler );
    }

    /**
     * Handle response callbacks.
     */
    private IServiceResponse serviceResponse = new BoundServiceTask$ServiceResponse( this );

    public void ensureUnbind()
    {
        LOGGER.trace( "enter" );
        // Unbinding happens only while a proxy is held and its binder is alive; clearing
        // serviceProxy afterwards makes repeated calls do nothing.
        if ( serviceProxy != null && serviceProxy.asBinder().isBinderAlive() ) {
            LOGGER.debug( "Unbinding remote service: connection={}", this );
            context.unbindService( this );
            serviceProxy = null;
        }
    }

    @Override
    public void onServiceConnected( ComponentName componentName, IBinder binder )
    {
        LOGGER.debug( "onServiceConnected: componentName={} connection={}", componentName, this );
        LOGGER.debug( "onServiceConnected: binder={}", binder );
        serviceProxy = asInterface( binder );
        LOGGER.debug( "onServiceConnected: serviceProxy={}", serviceProxy );
        // Any failure while starting the call, remote or not, unbinds if a proxy was set and fails
        // the future with that throwable, so waiting callers are not left blocked.
        try {
            withConnectedService( serviceProxy, serviceResponse );
        }
        catch ( RemoteException e ) {
            LOGGER.debug( "Service invocation failure: serviceProxy={}", serviceProxy );
            if ( serviceProxy != null ) {
                context.unbindService( this );
                serviceProxy = null;
            }
            futureTask.resolveFutureWithException( e );
        }
        catch ( Throwable t ) {
            LOGGER.error( "Error in remote service method: {}", t );
            if ( serviceProxy != null ) {
                context.unbindService( this );
                serviceProxy = null;
            }
            futureTask.resolveFutureWithException( t );
        }
    }

    @Override
    public void onServiceDisconnected( ComponentName componentName )
    {
        LOGGER.debug( "onServiceDisconnected: componentName={} connection={}", componentName, this );
        serviceProxy = null;

    }
}
