/*
 * Receives the outcome of a region lookup without any UI. A result is only logged as a verbose
 * entry and discarded, and an unexpected exception is only logged as an error. Both callbacks
 * return true, so either outcome counts as handled.
 */
package com.htc.cs.identity.workflowhandler;

import android.app.Activity;

import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.comm.workflow.UnexpectedExceptionHandler;
import com.htc.cs.identity.Region;
import com.htc.cs.logging.Logger;

import java.util.List;

public class SilentGetRegionsHandler implements ResultHandler<List<Region>>, UnexpectedExceptionHandler
{
    private Logger mLogger = Logger.getLogger( this );

    public SilentGetRegionsHandler()
    {
    }

    public boolean onResult( Activity activity, List<Region> result )
    {
        mLogger.verbose();
        
        // Do nothing.
        return true;
    }

    public boolean onException( Activity activity, UnexpectedException exception )
    {
        mLogger.error( exception );
        
        // Do nothing.
        return true;
    }

}
