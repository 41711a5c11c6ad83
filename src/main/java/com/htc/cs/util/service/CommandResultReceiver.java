/*
 * Routes each result code sent to this receiver to its CommandServiceTask: 0 goes to onResult and
 * any other code goes to onError.
 */
package com.htc.cs.util.service;

import android.os.Bundle;
import android.os.ResultReceiver;

// handler for responses.
class CommandResultReceiver
    extends ResultReceiver
{
    /**
     * Must be set before any result is sent.
     */
    CommandServiceTask task;

    protected CommandResultReceiver()
    {
        super( null );
    }

    @Override
    protected void onReceiveResult( int resultCode, Bundle resultData )
    {
        if ( resultCode == 0 ) {
            task.onResult( resultCode, resultData );
        } else {
            task.onError( resultCode, resultData );
        }
    }
}
