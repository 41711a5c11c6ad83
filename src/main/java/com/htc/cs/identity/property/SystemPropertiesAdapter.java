/*
 * Reads identity settings from device system properties through SystemPropertiesHelper. Unset or
 * empty properties become null, so IdentityProperties falls through to the next adapter. Boolean
 * properties are parsed from text, and string properties are returned as read. IdentityProperties
 * builds this adapter only in debug builds and puts it first in the chain.
 */
package com.htc.cs.identity.property;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.SystemPropertiesHelper;

public class SystemPropertiesAdapter implements PropertyAdapter {

	private Context mContext;
	
	public SystemPropertiesAdapter(Context context) {
		super();
		if(null == context) throw new IllegalArgumentException("'context' is null.");
		mContext = context;
	}

	/**
	 * parseBoolean is true only for "true" in any letter case. Other non-empty text such as "1" or
	 * "yes" yields false rather than null, so it still overrides the default.
	 */
	public Boolean getBooleanProperty(String key) {
		String property;
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, key)) ? Boolean.parseBoolean(property) : null;
	}
	
	@Override
	public Boolean enableProvisioning() {
		return getBooleanProperty("debug.myhtc.prov.on");
	}

	@Override
	public String getFallbackBaseUri() {
		String property;
		// Each string getter follows this pattern: an empty or unset property gives null,
		// otherwise the raw text is returned.
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.uri.fallback")) ? property : null;
	}

	@Override
	public Boolean enableStrictMode() {
		return getBooleanProperty("debug.myhtc.strictmode.on");
	}

	@Override
	public Boolean enableDebugMenu() {
		// Checks a dedicated key first. Only if that key is unset or empty does it fall back to
		// the profiler key, so "false" on the first key wins over anything set on the second.
		Boolean result = getBooleanProperty("debug.myhtc.debugmenu.on");
		return null != result ? result : getBooleanProperty("profiler.csdebug");
	}

	@Override
	public Boolean enableSystemExceptionHandler() {
		return getBooleanProperty("debug.myhtc.sys.exphdlr.on");
	}

	@Override
	public Boolean recordServerVersion() {
		return getBooleanProperty("debug.myhtc.rec.serv.ver");
	}

	@Override
	public Boolean enableFacebookLogin() {
		return getBooleanProperty("debug.myhtc.facebook.on");
	}

	@Override
	public Boolean enableGoogleLogin() {
		return getBooleanProperty("debug.myhtc.google.on");
	}

	@Override
	public Boolean enableSinaLogin() {
		return getBooleanProperty("debug.myhtc.sina.on");
	}
	
	@Override
	public Boolean enableQQLogin() {
		return getBooleanProperty("debug.myhtc.qq.on");
	}

	@Override
	public Boolean pretendFirstLogin() {
		return getBooleanProperty("debug.myhtc.firstlogin");
	}

	@Override
	public String getHttpAuthHost() {
		String property;
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.httpauth.host")) ? property : null;
	}

	@Override
	public String getHttpAuthRealm() {
		String property;
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.httpauth.realm")) ? property : null;
	}

	@Override
	public String getHttpAuthUsername() {
		String property;
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.httpauth.name")) ? property : null;
	}

	@Override
	public String getHttpAuthPassword() {
		String property;
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.httpauth.pwd")) ? property : null;
	}

	@Override
	public String getFallbackCountryCode() {
		String property;
		// Returned without changing case; IdentityProperties upper-cases it.
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.def.country")) ? property : null;
	}

	@Override
	public String getFallbackVasBaseUri() {
		String property;
		return !TextUtils.isEmpty(property = SystemPropertiesHelper.get(mContext, "debug.myhtc.vasuri.fallback")) ? property : null;
	}
}
