/*
 * Fetches the email grace-period status of the signed-in account. The server URI is fixed at
 * construction: it comes from user data, or from the config base URI when user data has none.
 * `execute` gets the default auth token, calls the profile service, and copies the four reply
 * fields into an `EmailGracePeriodStatus`. A token-expired reply invalidates the token and calls
 * `execute` again; other failures are wrapped in the workflow's own exception types.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.EmailGracePeriodStatus;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.UnexpectedAccountException;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.restservice.IdentityJsonClasses$WGracePeriodStatus;
import com.htc.cs.identity.restservice.ProfileResource;
import com.htc.cs.identity.restservice.RestServiceException;
import com.htc.cs.identity.restservice.ServiceErrorCode;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class GetEmailGracePeriodWorkflow implements Workflow<EmailGracePeriodStatus> 
{
	private Logger mLogger = Logger.getLogger(this);
	
	private Context mContext;
	private AccountHelper mAccountHelper;
	private String mSourceService;
	private String mServerUri;
	
	public GetEmailGracePeriodWorkflow(Context context, String sourceService) {
		if (context == null) throw new IllegalArgumentException("'context' is null.");

		this.mContext = context;
		
		this.mAccountHelper = new AccountHelper(this.mContext);
		
		try
		{
			this.mServerUri = this.mAccountHelper.getUserDataHelper().getServerUri();
		}
		catch (MissingUserDataException e)
		{
			// Only a missing server-URI value falls back to configuration. A missing account is
			// handled separately below, as an illegal state.
			this.mServerUri = IdentityConfigModel.get(this.mContext).getConfig().baseUri;
		}
		catch (HtcAccountNotExistsException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
		
		this.mSourceService = sourceService;
	}
	
	@Override
	public EmailGracePeriodStatus execute() throws UnexpectedAccountException, UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException {
		this.mLogger.verbose();
		
		String token = null;
		try {
			// Any failure to obtain the token, checked or runtime, is reported as
			// `UnexpectedAccountException`.
			token = this.mAccountHelper.getDefaultAuthToken();
		}
		catch (Exception e) {
			throw new UnexpectedAccountException(e.getMessage(), e);
		}
		
		try {
			ProfileResource profileResource = new ProfileResource(this.mContext, this.mServerUri, token, this.mSourceService);
			IdentityJsonClasses$WGracePeriodStatus status = profileResource.getGracePeriodStatus();
			
			// Arguments follow the reply's order: `IsVerified`, `IsExpired`,
			// `GracePeriodExpireTime`, `CheckPeriod`.
			return new EmailGracePeriodStatus(status.IsVerified, 
					status.IsExpired, 
					status.GracePeriodExpireTime, 
					status.CheckPeriod);
		}
		catch (RestServiceException e) {
			// Only `ServiceErrorCode.TokenExpired` is recoverable. Any other service error code
			// becomes `UnexpectedHttpException`.
			if (e.getErrorCode() != ServiceErrorCode.TokenExpired) {
				throw new UnexpectedHttpException(e.getMessage(), e);
			}
			else {
				this.mAccountHelper.invalidateAuthToken(token);
			}
		}
		catch (HttpException e) {
			throw new UnexpectedHttpException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new UnexpectedIOException(e.getMessage(), e);
		}
		catch (ConnectionException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		}
		catch (NetworkNotAvailableException e) {
			throw new UnexpectedNetworkException(e.getMessage(), e);
		}
		catch (InterruptedException e) {
			throw new UnexpectedExecutionException(e.getMessage(), e);
		}
		
		// Reached only after a token-expired reply. The recursive call fetches a new default token
		// with the same server URI. Each further token-expired reply repeats the
		// invalidate-and-call round.
		return execute();
	}
}
