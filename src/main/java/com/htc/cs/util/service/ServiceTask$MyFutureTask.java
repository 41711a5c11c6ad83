/*
 * Future behind a ServiceTask that is completed from outside through set or setException rather
 * than by running. Once complete, it posts the task's callback to the task's handler.
 */
package com.htc.cs.util.service;

import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ServiceTask$MyFutureTask
    extends FutureTask<Bundle>
{
    final ServiceTask serviceTask;

    @Override
    protected void done()
    {
        ServiceTask.LOGGER.debug( "The future has completed" );
        if ( serviceTask.callback != null ) {
            serviceTask.handler.post( new CallbackDeliveryRunnable( this ) );
        }
    }

    public ServiceTask$MyFutureTask( ServiceTask serviceTask )
    {
        super( new Callable<Bundle>()
        {
            @Override
            public Bundle call()
                throws Exception
            {
                // This callable is not meant to run; if run were called, the future would fail
                // with this exception.
                throw new IllegalStateException( "Run is not implemented" );
            }
        } );
        this.serviceTask = serviceTask;
    }

    public void resolveFutureWithException( Throwable t )
    {
        this.setException( t );
    }

    public void resolveFuture( Bundle result )
    {
        this.set( result );
    }
}
