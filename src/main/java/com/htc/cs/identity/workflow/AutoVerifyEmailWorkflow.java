/*
 * Tries to confirm an email address automatically. It looks up a stored verification id for the
 * email and, if one exists, asks the account service to verify it. On success it also marks the
 * local account's email as verified. It returns true only on that success path; a missing id or
 * any exception gives false.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.EmailAccountUtils;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.restservice.AccountResource;
import com.htc.cs.logging.Logger;

import java.util.UUID;

public class AutoVerifyEmailWorkflow implements Workflow<Boolean> 
{
	private Logger mLogger = Logger.getLogger(this);
	
	private Context mContext;
	private String mEmail;
	private String mSourceService;
	
	public AutoVerifyEmailWorkflow(Context context, String email, String sourceService) {
		if (context == null) throw new IllegalArgumentException("'context' is null.");
		if (TextUtils.isEmpty(email)) throw new IllegalArgumentException("'email' is null or empty.");
		
		this.mContext = context;
		this.mEmail = email;
		// `sourceService` is not checked and may be null; it is passed unchanged to
		// `AccountResource`.
		this.mSourceService = sourceService;
	}
	
	@Override
	public Boolean execute() {
		UUID emailVerificationId = EmailAccountUtils.findEmailVerificationId(this.mContext, this.mEmail);
		
		if (emailVerificationId == null) {
			this.mLogger.debug("No verification id found.");
		}
		else {
			this.mLogger.debug("Found verification id. Start auto-verification.");
			
			AccountResource resource = new AccountResource(this.mContext, IdentityConfigModel.get(this.mContext).getConfig().baseUri, this.mSourceService);
			
			try
			{
				resource.verifyEmailAddress(emailVerificationId);

				this.mLogger.debug("workflow successed.");
				
				AccountHelper accntHelper = new AccountHelper(this.mContext);
				// The server-side verification counts as success even when no local account
				// exists; the local flag is only written when one does.
				if (accntHelper.accountExists()) {
					accntHelper.getUserDataHelper().setEmailVerificationStatus(true);
				}
				
				return true;
			}
			catch (Exception e)
			{
				this.mLogger.error(e);
			}
		}
		
		this.mLogger.debug("workflow failed.");

		return false;
	}
}
