/*
 * Reads from the profile service whether the signed-in user receives emails about products. Each
 * attempt gets the default auth token and the stored server URI, then builds a `ProfileResource`.
 * A token-expired reply invalidates that token and runs exactly one more attempt inline. Failures
 * from either attempt are wrapped in the workflow's exception types.
 */
package com.htc.cs.identity.workflow;

import android.accounts.AccountsException;
import android.content.Context;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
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

import java.io.IOException;

public class GetNewsletterSubscriptionWorkflow implements Workflow<Boolean>		
{
	private Context mContext;
	private AccountHelper mAccntHelper;
	private String mSourceService;
	
	/**
	 * `sourceService` is not checked; it is forwarded to `ProfileResource` as given.
	 */
	public GetNewsletterSubscriptionWorkflow(Context context, String sourceService) {
		if (context == null) throw new IllegalArgumentException("'context' is null.");
		
		this.mContext = context;
		this.mSourceService = sourceService;
		this.mAccntHelper = new AccountHelper(this.mContext);
	}
	
	@Override
	public Boolean execute() throws UnexpectedAccountException, UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException {
		String authToken = null;
		
		try {
			// The token is kept in a local variable so the retry path can invalidate exactly the
			// token that was rejected.
			authToken = this.mAccntHelper.getDefaultAuthToken();

			String serverUri = this.mAccntHelper.getUserDataHelper().getServerUri();
			
			ProfileResource resource = new ProfileResource(this.mContext, serverUri, authToken, this.mSourceService);
			return resource.getSendEmailAboutProducts();
		}
		catch (RestServiceException e) {
			// Only `ServiceErrorCode.TokenExpired` leads to a retry. Any other service error code
			// becomes `UnexpectedHttpException`.
			if (e.getErrorCode() != ServiceErrorCode.TokenExpired) {
				throw new UnexpectedHttpException(e.getMessage(), e);
			}
			else {
				// The retry rereads both the token and the server URI. The inner `try` has no
				// retry of its own, so a second token-expired error is not retried again.
				try {
					this.mAccntHelper.invalidateAuthToken(authToken);
					
					authToken = this.mAccntHelper.getDefaultAuthToken();

					String serverUri = this.mAccntHelper.getUserDataHelper().getServerUri();
					
					ProfileResource resource = new ProfileResource(this.mContext, serverUri, authToken, this.mSourceService);
					return resource.getSendEmailAboutProducts();
				}
				catch (AccountsException e2) {
					throw new UnexpectedAccountException(e2.getMessage(), e2);
				}
				catch (IOException e2) {
					throw new UnexpectedIOException(e2.getMessage(), e2);
				}
				catch (HttpException e2) {
					throw new UnexpectedHttpException(e2.getMessage(), e2);
				}
				catch (ConnectionException e2) {
					throw new UnexpectedNetworkException(e2.getMessage(), e2);
				}
				catch (ReSignInRequiredException e2) {
					// A required re-sign-in is reported as an account failure, the same as an
					// `AccountsException`.
					throw new UnexpectedAccountException(e2.getMessage(), e2);
				}
				catch (NetworkNotAvailableException e2) {
					throw new UnexpectedNetworkException(e2.getMessage(), e2);
				}
				catch (InterruptedException e2) {
					throw new UnexpectedExecutionException(e2.getMessage(), e2);
				} catch (MissingUserDataException e2) {
					// A missing server URI is not recoverable here, so it is rethrown unchecked,
					// as in the first attempt below.
					throw new RuntimeException(e2.getMessage(), e2);
				}
			}
		} catch (HttpException e) {
			throw new UnexpectedHttpException(e.getMessage(), e);
		} catch (IOException e) {
			throw new UnexpectedIOException(e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (AccountsException e) {
			throw new UnexpectedAccountException(e.getMessage(), e);
		} catch (ReSignInRequiredException e) {
			throw new UnexpectedAccountException(e.getMessage(), e);
		} catch (NetworkNotAvailableException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new UnexpectedExecutionException(e.getMessage(), e);
		} catch (MissingUserDataException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
