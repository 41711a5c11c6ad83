package com.htc.cs.util.service;

import android.os.Bundle;
import android.os.ResultReceiver;

// handler for responses.
class CommandServiceTask$1
    extends ResultReceiver
{
    CommandServiceTask task;

    protected CommandServiceTask$1()
    {
        // With a null handler, results are delivered on whatever thread sends them.
        super( null );
    }

    @Override
    protected void onReceiveResult( int resultCode, Bundle resultData )
    {
        // Only 0 counts as success. Every other code, including 400, is an error.
        if ( resultCode == 0 ) {
            task.onResult( resultCode, resultData );
        } else {
            task.onError( resultCode, resultData );
        }
    }
}
