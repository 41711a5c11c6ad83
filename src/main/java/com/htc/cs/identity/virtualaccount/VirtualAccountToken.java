/*
 * Carries the uid and access token from a parsed web response. The constructor rejects a null
 * response and a null or empty `uid` or `v_token`. Because the fields are private with no setters,
 * both getters always return non-empty values.
 */
package com.htc.cs.identity.virtualaccount;

import android.text.TextUtils;

import com.htc.cs.identity.restservice.IdentityJsonClasses;

public class VirtualAccountToken 
{
	private String mUid;
	private String mAccessToken;
	
	public VirtualAccountToken(IdentityJsonClasses.WVirtualAccountToken webToken) {
		if (webToken == null) throw new IllegalArgumentException("'webToken' is null.");
		if (TextUtils.isEmpty(webToken.uid)) throw new IllegalArgumentException("'uid' is null or empty.");
		if (TextUtils.isEmpty(webToken.v_token)) throw new IllegalArgumentException("'v_token' is null or empty.");
		
		this.mUid = webToken.uid;
		this.mAccessToken = webToken.v_token;
	}
	
	public String getUid() {
		return this.mUid;
	}
	
	public String getAccessToken() {
		return this.mAccessToken;
	}
}
