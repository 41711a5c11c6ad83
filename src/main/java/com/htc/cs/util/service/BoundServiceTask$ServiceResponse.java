/*
 * Receives the remote service's reply for a BoundServiceTask and turns it into the outcome of the
 * task's future. A result bundle resolves the future, and an error code becomes an exception or a
 * cancellation; the terminal paths then release the connection through ensureUnbind.
 */
package com.htc.cs.util.service;

import android.os.Bundle;
import android.os.RemoteException;

class BoundServiceTask$ServiceResponse
    extends IServiceResponse.Stub
{
    @Override
    public void onResult( Bundle bundle )
    {
        BoundServiceTask.LOGGER.debug( "onResult: bundle={}", bundle );
        // A retry reuses the current proxy and this same callback. A RemoteException during it
        // completes the future with that exception and unbinds.
        if ( bundle.getBoolean( "retry" ) ) {
            try {
                task.withConnectedService( task.serviceProxy, this );
            }
            catch ( RemoteException ex ) {
                BoundServiceTask.LOGGER.error( "Remote exception during retry: {}", ex );
                task.futureTask.resolveFutureWithException( ex );
                task.ensureUnbind();
            }
        } else {
            BoundServiceTask.LOGGER.debug( "Resolve the future: bundle={}", bundle );
            task.futureTask.resolveFuture( bundle );
            task.ensureUnbind();
        }
    }

    @Override
    public void onError( int opCode, Bundle errorData )
    {
        BoundServiceTask.LOGGER.debug( "onError: opCode={} errorData={}", opCode, errorData );
        // Op code 400 cancels the task rather than failing it, so the future reports cancellation;
        // this branch does not unbind.
        if ( opCode == 400 ) {
            task.cancel( true );
        } else {
            // Other codes go through convertErrorToException; for example, 11 becomes an
            // IllegalArgumentException that carries the errorMessage string.
            task.futureTask.resolveFutureWithException( task.convertErrorToException( opCode, errorData ) );
            task.ensureUnbind();
        }
    }

    /*package*/final BoundServiceTask task;

    BoundServiceTask$ServiceResponse( BoundServiceTask task )
    {
        this.task = task;
    }
}
