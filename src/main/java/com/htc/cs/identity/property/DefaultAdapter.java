/*
 * Supplies the built-in value for every property that IdentityProperties asks its adapters for.
 * Some answers depend on the global debug flag and the rest are fixed. IdentityProperties always
 * places this adapter last in its chain, so these values apply whenever no earlier adapter
 * answers. Every getter here returns a non-null value, so a lookup that reaches this adapter
 * always resolves instead of throwing.
 */
package com.htc.cs.identity.property;

import android.content.Context;
import android.content.pm.PackageManager;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class DefaultAdapter implements PropertyAdapter {
	
	/**
	 * Read only by enableDebugMenu, to query the package manager.
	 */
	private Context mContext;
	
	public DefaultAdapter(Context context) {
		super();
		if(null == context) throw new IllegalArgumentException("'context' is null.");
		mContext = context;
	}

	@Override
	public Boolean enableProvisioning() {
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? true : true;
	}

	@Override
	public String getFallbackBaseUri() {
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? "https://www.portal.example/$SS$/" : "https://www.portal.example/$SS$/";
	}

	@Override
	public Boolean enableStrictMode() {
		// Strict mode, the system exception handler and server-version recording all follow the
		// debug flag: they are on in debug builds and off otherwise.
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? false : true;
	}

	@Override
	public Boolean enableDebugMenu() {
		// Both conditions must hold. Outside debug builds the result is false without touching the
		// package manager. Otherwise getApplicationInfo throws NameNotFoundException when the
		// debugger package is absent, and that maps to false.
		if(!HtcWrapHtcDebugFlag.Htc_DEBUG_flag) return false;
		// The debug menu is available only when the debugger app is installed.
		try {
			mContext.getPackageManager().getApplicationInfo("com.htc.cs.identity.debugger", 0);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public Boolean enableSystemExceptionHandler() {
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? false : true;
	}

	@Override
	public Boolean recordServerVersion() {
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? false : true;
	}

	@Override
	public Boolean enableFacebookLogin() {
		// The social login switches are always on here. In debug builds a system-property adapter
		// placed ahead of this one can still switch them off.
		return true;
	}

	@Override
	public Boolean enableGoogleLogin() {
		return true;
	}

	@Override
	public Boolean enableSinaLogin() {
		return true;
	}

	@Override
	public Boolean enableQQLogin() {
		return true;
	}

	@Override
	public Boolean pretendFirstLogin() {
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? false : false;
	}

	@Override
	public String getHttpAuthHost() {
		// The HTTP auth values are non-null, so the adapter chain stops here rather than failing
		// with "None of the proxies provides valid value".
		return "";
	}

	@Override
	public String getHttpAuthRealm() {
		return "";
	}

	@Override
	public String getHttpAuthUsername() {
		return "";
	}

	@Override
	public String getHttpAuthPassword() {
		return "";
	}

	@Override
	public String getFallbackCountryCode() {
		// IdentityProperties upper-cases whatever this returns.
		return !HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? "US" : "US";
	}

	@Override
	public String getFallbackVasBaseUri() {
		return "https://account.vas.example/";
	}
}
