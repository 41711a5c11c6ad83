/*
 * Gets a Google auth token for one named account through `GoogleAuthenticatorHelper`, wrapping any
 * failure in `UnexpectedGoogleException`.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.exception.UnexpectedGoogleException;
import com.htc.cs.identity.googleplus.GoogleAuthenticatorHelper;

public class GetGoogleAuthTokenWorkflow implements Workflow<String>
{
	private Context mContext;
	private GoogleAuthenticatorHelper mAccntHelper;
	private String mAccntName;
	
	public GetGoogleAuthTokenWorkflow(Context context, String accountName) {
		// Invalid arguments raise `IllegalStateException` here, unlike the
		// `IllegalArgumentException` used by the other workflows.
		if (context == null) throw new IllegalStateException("'context' is null.");
		if (TextUtils.isEmpty(accountName)) throw new IllegalStateException("'accountName' is null or empty.");
		
		this.mContext = context;
		this.mAccntHelper = new GoogleAuthenticatorHelper(this.mContext);
		
		this.mAccntName = accountName;
	}
	
	@Override
	public String execute() throws UnexpectedGoogleException {
		try {
			return this.mAccntHelper.getGoogleAuthToken(this.mAccntName);
		}
		catch (Exception e) {
			throw new UnexpectedGoogleException(e.getMessage(), e);
		}
	}
}
