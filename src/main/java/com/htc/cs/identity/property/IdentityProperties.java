/*
 * Resolves identity settings by asking an ordered chain of PropertyAdapter objects and caching the
 * first non-null answer under a property key. get() lazily builds one shared instance. Outside
 * debug builds the chain holds only DefaultAdapter. In debug builds a SystemPropertiesAdapter
 * comes first, so device system properties override the defaults. Each public accessor passes a
 * cache key and an adapter method name to getBooleanProperty or getStringProperty, which call that
 * method by reflection. Cached values are never cleared, so a system property changed after its
 * first read is ignored for the life of the instance.
 */
package com.htc.cs.identity.property;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;

import com.htc.cs.logging.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IdentityProperties {

	/**
	 * Created on the first call to get. That method is static synchronized, so creation happens
	 * once, under the class lock.
	 */
	private static IdentityProperties sInstance;
	
	private Logger mLogger;
	
	private List<PropertyAdapter> mAdapters;
	
	/**
	 * Keyed by the system property name. containsKey separates "never read" from a cached false,
	 * which getBoolean alone could not do.
	 */
	private Bundle mCache;
	
	/**
	 * Array order is priority order. A null array or any null element is rejected before lookups
	 * can hit it. The elements are added to a new list, so later changes to the array do not
	 * affect the chain.
	 */
	private IdentityProperties(PropertyAdapter[] proxyies) {
		super();
		mLogger = Logger.getLogger(this);
		mAdapters = new ArrayList<PropertyAdapter>();
		mCache = new Bundle();
		if(null == proxyies) throw new IllegalArgumentException("'proxyies' is null.");
		for(PropertyAdapter adapter : proxyies) {
			if(null == adapter) throw new IllegalArgumentException("One or more proxyies are null.");
			mAdapters.add(adapter);
		}
	}

	public synchronized static IdentityProperties get(Context context) {
		if(null == context) throw new IllegalArgumentException("'context' is null");
		if(null == sInstance) {
			DefaultAdapter defAdapter = new DefaultAdapter(context.getApplicationContext());
			if(!HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
				sInstance = new IdentityProperties(new PropertyAdapter[] { defAdapter });
			} else {
				SystemPropertiesAdapter sysAdapter = new SystemPropertiesAdapter(context);
				sInstance = new IdentityProperties(new PropertyAdapter[] { sysAdapter, defAdapter });
			}
			
			// Evaluated once, right after the instance is created, so this first lookup also fills
			// the cache. setThreadPolicy affects only the calling thread. Violations are only
			// logged.
			if(sInstance.enableStrictMode()) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			                .detectAll()
			                .penaltyLog()
			                .build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			                .detectAll()
			                .penaltyLog()
			                .build());
			}
		}
		
		return sInstance;
	}
	
	public boolean enableProvisioning() {
		return getBooleanProperty("debug.myhtc.prov.on", "enableProvisioning");
	}
	
	public String getFallbackBaseUri() {
		return getStringProperty("debug.myhtc.uri.fallback", "getFallbackBaseUri");
	}
	
	public boolean enableStrictMode() {
		return getBooleanProperty("debug.myhtc.strictmode.on", "enableStrictMode");
	}
	
	public boolean enableSystemExceptionHandler() {
		return getBooleanProperty("debug.myhtc.sys.exphdlr.on", "enableSystemExceptionHandler");
	}
	
	public boolean enableFacebookLogin() {
		return getBooleanProperty("debug.myhtc.facebook.on", "enableFacebookLogin");
	}
	
	public boolean enableGoogleLogin() {
		return getBooleanProperty("debug.myhtc.google.on", "enableGoogleLogin");
	}
	
	public boolean enableSinaLogin() {
		return getBooleanProperty("debug.myhtc.sina.on", "enableSinaLogin");
	}
	
	public boolean enableQQLogin() {
		return getBooleanProperty("debug.myhtc.qq.on", "enableQQLogin");
	}
	
	public boolean pretendFirstLogin() {
		return getBooleanProperty("debug.myhtc.firstlogin", "pretendFirstLogin");
	}
	
	public String getHttpAuthHost() {
		return getStringProperty("debug.myhtc.httpauth.host", "getHttpAuthHost");
	}
	
	public String getHttpAuthRealm() {
		return getStringProperty("debug.myhtc.httpauth.realm", "getHttpAuthRealm");
	}
	
	public String getHttpAuthUsername() {
		return getStringProperty("debug.myhtc.httpauth.name", "getHttpAuthUsername");
	}
	
	public String getHttpAuthPassword() {
		return getStringProperty("debug.myhtc.httpauth.pwd", "getHttpAuthPassword");
	}
	
	public String getFallbackVasBaseUri() {
		return getStringProperty("debug.myhtc.vasuri.fallback", "getFallbackVasBaseUri");
	}
	
	public String getFallbackCountryCode() {
		// Locale.ENGLISH keeps the result independent of the device language; for example, a
		// system property set to "us" becomes "US".
		return getStringProperty("debug.myhtc.def.country", "getFallbackCountryCode").toUpperCase(Locale.ENGLISH);
	}
	
	/**
	 * Synchronized so that checking and filling the cache happen together. getMethod with null
	 * parameter types finds the public no-argument method of that name. Any reflection failure, or
	 * a non-Boolean result, is wrapped in IllegalStateException. Example: in a debug build with
	 * debug.myhtc.strictmode.on unset, SystemPropertiesAdapter returns null, DefaultAdapter
	 * returns true, and true is cached.
	 */
	private synchronized boolean getBooleanProperty(String key, String methodName) {
		if(!mCache.containsKey(key)) {
			try {
				// The first adapter returning a non-null value wins.
				for(PropertyAdapter adapter : mAdapters) {
					Method method = adapter.getClass().getMethod(methodName, (Class[]) null);
					Boolean result = (Boolean) method.invoke(adapter, (Object[]) null);
					if(null != result) {
						mCache.putBoolean(key, result);
						mLogger.debugS(key, ": ", result);
						return result;
					}
				}
			} catch(Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			// Reached only when every adapter returned null. Outside the try, so it is not wrapped
			// a second time.
			throw new IllegalStateException("None of the proxies provides valid value.");
		}
		
		return mCache.getBoolean(key);
	}
	
	/**
	 * Same mechanism as getBooleanProperty, for string-valued methods. A result of any other type
	 * causes a ClassCastException, which is rethrown as IllegalStateException.
	 */
	private synchronized String getStringProperty(String key, String methodName) {
		if(!mCache.containsKey(key)) {
			String result;
			try {
				// The first adapter returning a non-null value wins.
				for(PropertyAdapter adapter : mAdapters) {
					Method method = adapter.getClass().getMethod(methodName, (Class[]) null);
					result = (String) method.invoke(adapter, (Object[]) null);
					if(null != result) {
						mCache.putString(key, result);
						mLogger.debugS(key, ": ", result);
						return result;
					}
				}
			} catch(Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}

			throw new IllegalStateException("None of the proxies provides valid value.");
		}
		
		return mCache.getString(key);
	}
}
