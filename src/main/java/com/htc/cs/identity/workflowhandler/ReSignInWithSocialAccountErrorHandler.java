/*
 * Handles a failed re-sign-in with a social account by reporting the failure to the authenticator
 * activity given at construction and closing it. Any ModelException is logged, its message is
 * passed on through setAccountAuthenticatorException, and the activity is finished. Among
 * unexpected exceptions, only UnexpectedSocialAccountException gets the same treatment plus a
 * toast string; every other type is left untouched.
 */
package com.htc.cs.identity.workflowhandler;

import android.app.Activity;

import com.htc.cs.R;
import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.comm.workflow.ModelException;
import com.htc.cs.comm.workflow.ModelExceptionHandler;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.comm.workflow.UnexpectedExceptionHandler;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedSocialAccountException;
import com.htc.cs.logging.Logger;

public class ReSignInWithSocialAccountErrorHandler implements ModelExceptionHandler, UnexpectedExceptionHandler
{
    private Logger                   mLogger = Logger.getLogger( this );

    private AccountAuthenticatorActivity mAuthActivity;

    public ReSignInWithSocialAccountErrorHandler( AccountAuthenticatorActivity authActivity )
    {
        if ( authActivity == null ) {
            throw new IllegalArgumentException( "'authActivity' is null." ); //$NON-NLS-1$
        }

        mAuthActivity = authActivity;
    }

    public boolean onException( Activity activity, ModelException exception )
    {
        mLogger.error( exception );

        mAuthActivity.setAccountAuthenticatorException( 1, exception.getMessage() );
        
        mAuthActivity.finish();

        return true;
    }

    public boolean onException( Activity activity, UnexpectedException exception )
    {
        // Only this type is claimed; for any other the method returns false without logging or
        // showing anything.
        if ( exception instanceof UnexpectedSocialAccountException )
        {
            mLogger.error( exception );

            // The message goes through the activity argument, while the authenticator result and
            // finish act on mAuthActivity; the two need not be the same object.
            ToastUtils.showText( activity, R.string.toast_txt_error_access_social_networks_failed );
            
            mAuthActivity.setAccountAuthenticatorException( 1, exception.getMessage() );
            
            mAuthActivity.finish();
            
            return true;
        }
        else
        {
            return false;
        }
    }
}
