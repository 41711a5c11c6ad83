/*
 * Completes a re-sign-in by handing the token string from the workflow back to the authenticator
 * activity given at construction. onResult packs the account type, the current account name and
 * the token into one Bundle and marks it successful. It sets that bundle as both the authenticator
 * result and the RESULT_OK intent extras, then finishes that activity.
 */
package com.htc.cs.identity.workflowhandler;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.identity.HtcAccount;
import com.htc.cs.logging.Logger;

public class ReSignInSuccessHandler implements ResultHandler<String>
{

    private Logger                    mLogger = Logger.getLogger( this );

    private AccountAuthenticatorActivity mAuthActivity;

    public ReSignInSuccessHandler( AccountAuthenticatorActivity authActivity )
    {
        // Checked here because onResult dereferences mAuthActivity without a null test.
        if ( authActivity == null ) {
            throw new IllegalArgumentException( "'authActivity' is null." ); //$NON-NLS-1$
        }

        mAuthActivity = authActivity;
    }

    public boolean onResult( Activity activity, String result )
    {
        mLogger.verboseS( result );

        HtcAccount acct = new HtcAccount( mAuthActivity );
        Bundle bundle = new Bundle();
        // getName throws the checked HtcAccountNotExistsException when no account exists; it is
        // rethrown unchecked, so the bundle is never delivered and the activity is not finished.
        try
        {
            bundle.putString( AccountManager.KEY_ACCOUNT_TYPE, "com.htc.cs" );
            bundle.putString( AccountManager.KEY_ACCOUNT_NAME, acct.getName() );
            bundle.putString( AccountManager.KEY_AUTHTOKEN, result );
        }
        catch ( HtcAccountNotExistsException e )
        {
            // It should not happen here.
            throw new IllegalStateException( e.getMessage(), e );
        }

        // Add result
        bundle.putBoolean( AccountManager.KEY_BOOLEAN_RESULT, true );
        
        mLogger.debug( "Result: ", bundle );

        mAuthActivity.setAccountAuthenticatorResult( bundle );

        Intent intent = new Intent();
        intent.putExtras( bundle );
        // Both results are set before finish, since Android delivers an activity's result only if
        // setResult runs before it finishes; the activity argument of onResult is not used.
        mAuthActivity.setResult( Activity.RESULT_OK, intent );
        
        mAuthActivity.finish();

        return true;
    }
}
