/*
 * Looks up the Sina Weibo screen name for a uid using an access token. The context, token and uid
 * are all required to be non-null and non-empty at construction. `execute` builds a
 * `SinaWeiboResource` with the token, asks it for the uid's screen name, and maps transport
 * failures to the workflow's exception types. A connection failure and an unavailable network both
 * become `UnexpectedNetworkException`.
 */
package com.htc.cs.identity.workflow;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.workflow.Workflow;
import com.htc.cs.identity.exception.UnexpectedExecutionException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedIOException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.restservice.SinaWeiboResource;

import java.io.IOException;

public class GetScreenNameWorkflow implements Workflow<String>
{
	private Context mContext;
	private String mAccessToken;
	private String mUid;
	
	public GetScreenNameWorkflow(Context context, String accessToken, String uid) {
		if (context == null) throw new IllegalArgumentException("'context' is null.");
		if (TextUtils.isEmpty(accessToken)) throw new IllegalArgumentException("'accessToken' is null or empty.");
		if (TextUtils.isEmpty(uid)) throw new IllegalArgumentException("'uid' is null or empty.");
		
		this.mContext = context;
		this.mAccessToken = accessToken;
		this.mUid = uid;
	}
	
	@Override
	public String execute() throws UnexpectedExecutionException, UnexpectedHttpException, UnexpectedIOException, UnexpectedNetworkException {
		try {
			SinaWeiboResource sinaWeiboResource = new SinaWeiboResource(this.mContext, this.mAccessToken);
			return sinaWeiboResource.getScreenName(this.mUid);
		}
		catch (HttpException e) {
			// The wrapped message is built from `toString()` rather than `getMessage()`, so it
			// also carries the HTTP exception's class name. The other branches pass only the
			// message.
			throw new UnexpectedHttpException(e.toString(), e);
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
			// Interruption is wrapped as an execution failure.
			throw new UnexpectedExecutionException(e.getMessage(), e);
		}
	}
}
