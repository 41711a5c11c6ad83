/*
 * Reports an unexpected workflow exception to the user. It logs the exception, then passes a
 * network-unavailable string resource to ToastUtils for UnexpectedNetworkException and a
 * general-failure one for any other type. It optionally finishes the activity and always reports
 * the exception as handled.
 */
package com.htc.cs.identity.workflowhandler;

import android.app.Activity;

import com.htc.cs.R;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.comm.workflow.UnexpectedExceptionHandler;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.logging.Logger;

public class GeneralErrorHandler implements UnexpectedExceptionHandler
{
    private Logger  mLogger         = Logger.getLogger( this );

    /**
     * Stays false unless the second constructor sets it; when true, onException closes the
     * activity it was given after the message is passed on.
     */
    private boolean mFinishActivity = false;

    public GeneralErrorHandler()
    {
    }

    public GeneralErrorHandler( boolean finishActivity )
    {
        mFinishActivity = finishActivity;
    }

    public boolean onException( Activity activity, UnexpectedException exception )
    {
        mLogger.error( exception );

        if ( exception instanceof UnexpectedNetworkException )
        {
            ToastUtils.showText( activity, R.string.toast_txt_error_network_unavailable );
        }
        else {
            ToastUtils.showText( activity, R.string.toast_txt_error_general_failure );
        }

        if ( mFinishActivity )
        {
            activity.finish();
        }

        return true;
    }

}
