/*
 * Resolves a command task's future from result codes delivered by CommandResultReceiver, turning
 * error codes into exceptions, or into cancellation for code 400.
 */
package com.htc.cs.util.service;

import android.os.Bundle;

import org.slf4j.LoggerFactory;

abstract public class CommandServiceTask
    extends ServiceTask
{
    final private static org.slf4j.Logger LOGGER = LoggerFactory.getLogger( CommandServiceTask.class );

    final void onResult( int opCode, Bundle results )
    {
        futureTask.resolveFuture( results );
    }

    final void onError( int opCode, Bundle errorData )
    {
        LOGGER.debug( "onError: opCode={} errorData={}", opCode, errorData );
        if ( opCode == 400 ) {
            this.cancel( true );
        } else {
            // convertErrorToException reads errorMessage from errorData, so errorData must be
            // non-null for codes 1, 10, 11 and 500.
            futureTask.resolveFutureWithException( convertErrorToException( opCode, errorData ) );
        }
    }

    protected CommandServiceTask()
    {
        super( null, null, null );
    }

}
