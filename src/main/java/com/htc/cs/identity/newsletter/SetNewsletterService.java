/*
 * Runs on the IntentService worker thread and sends the user's newsletter choice to the profile
 * REST resource, using the default account's auth token. onHandleIntent copies the subscription
 * flag and source service from the intent into fields and then calls execute, which reads those
 * fields and so depends on that order. execute makes one request; if the server reports an expired
 * token, it invalidates that token, fetches another and retries once. Checked failures are wrapped
 * in the Unexpected exception types, and onHandleIntent only logs whatever escapes, so a failed
 * update produces no result for the sender.
 */
package com.htc.cs.identity.newsletter;

import android.accounts.AccountsException;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.ReSignInRequiredException;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.restservice.ProfileResource;
import com.htc.cs.identity.restservice.RestServiceException;
import com.htc.cs.identity.restservice.ServiceErrorCode;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class SetNewsletterService extends IntentService
{
    private Logger mLogger = Logger.getLogger(this);
    /**
     * State set by onHandleIntent for each intent and read by execute; calling execute first would
     * leave these unset.
     */
    private Context mContext;
    private AccountHelper mAccntHelper;
    private boolean mSubscription;
    private String mSourcePackage;

    public SetNewsletterService()
    {
        super(SetNewsletterService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        mLogger.verboseS(intent);

        mContext = this;
        mAccntHelper = new AccountHelper(mContext);
        // A missing extra counts as unsubscribe, since the default is false.
        mSubscription = intent.getBooleanExtra("com.htc.cs.identity.SUBSCRIBE", false);
        mSourcePackage = SourceServiceHelper.getSourceService(intent);

        try
        {
            this.execute();
        }
        catch (Exception exc)
        {
            mLogger.warning(exc);
        }
    }

    public void execute() throws UnexpectedAccountException,
        UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException,
        UnexpectedNetworkException
    {
        // Declared outside the try so the expired-token branch can invalidate the exact token that
        // was rejected.
        String token = null;
        try
        {
            token = mAccntHelper.getDefaultAuthToken();
            ProfileResource resource =
                new ProfileResource(mContext, mAccntHelper.getUserDataHelper().getServerUri(), token, mSourcePackage);
            resource.setSendEmailAboutProducts(mSubscription);
        }
        catch (RestServiceException exc)
        {
            // Only a TokenExpired error is retried; any other service error code becomes an
            // UnexpectedHttpException.
            if (exc.getErrorCode() == ServiceErrorCode.TokenExpired)
            {
                try
                {
                    // Refresh token.
                    mAccntHelper.invalidateAuthToken(token);
                    // There is only this one retry, and exceptions from it are translated by the
                    // nested catches rather than the outer ones, because a catch clause does not
                    // cover exceptions thrown inside a sibling catch block.
                    token = mAccntHelper.getDefaultAuthToken();
                    ProfileResource resource = new ProfileResource(mContext, mAccntHelper.getUserDataHelper().getServerUri(), token, mSourcePackage);
                    resource.setSendEmailAboutProducts(mSubscription);
                }
                catch (AccountsException e)
                {
                    throw new UnexpectedAccountException(e.getMessage(), e);
                }
                catch (IOException e)
                {
                    throw new UnexpectedIOException(e.getMessage(), e);
                }
                catch (HttpException e)
                {
                    throw new UnexpectedHttpException(e.getMessage(), e);
                }
                catch (ConnectionException e)
                {
                    throw new UnexpectedNetworkException(e.getMessage(), e);
                }
                catch (ReSignInRequiredException e)
                {
                    throw new UnexpectedAccountException(e.getMessage(), e);
                }
                catch (NetworkNotAvailableException e)
                {
                    throw new UnexpectedNetworkException(e.getMessage(), e);
                }
                catch (MissingUserDataException e)
                {
                    // MissingUserDataException is not in execute's throws list, so it is rethrown
                    // unchecked; onHandleIntent still catches it as an Exception and logs it.
                    throw new RuntimeException(e.getMessage(), e);
                }
                catch (InterruptedException e)
                {
                    throw new UnexpectedExecutionException(e.getMessage(), e);
                }
            }
            else
            {
                throw new UnexpectedHttpException(exc.getMessage(), exc);
            }
        }
        catch (HttpException e)
        {
            throw new UnexpectedHttpException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new UnexpectedIOException(e.getMessage(), e);
        }
        catch (ConnectionException e)
        {
            throw new UnexpectedNetworkException(e.getMessage(), e);
        }
        catch (AccountsException e)
        {
            throw new UnexpectedAccountException(e.getMessage(), e);
        }
        catch (ReSignInRequiredException e)
        {
            // Account-manager failures and re-sign-in demands both surface as
            // UnexpectedAccountException, so callers cannot tell them apart by type.
            throw new UnexpectedAccountException(e.getMessage(), e);
        }
        catch (NetworkNotAvailableException e)
        {
            throw new UnexpectedNetworkException(e.getMessage(), e);
        }
        catch (InterruptedException e)
        {
            throw new UnexpectedExecutionException(e.getMessage(), e);
        }
        catch (MissingUserDataException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
