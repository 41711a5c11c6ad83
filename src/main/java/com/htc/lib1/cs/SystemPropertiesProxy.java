/*
 * Reads Android system properties through reflection on android.os.SystemProperties, loaded with
 * the given context's class loader. Each call logs failures and falls back to a default, except
 * that IllegalArgumentException is passed on to the caller.
 */
package com.htc.lib1.cs;

import android.content.Context;

import com.htc.lib1.cs.logging.CommLoggerFactory;
import com.htc.lib1.cs.logging.HtcLogger;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {
	private static HtcLogger sLogger = new CommLoggerFactory(SystemPropertiesProxy.class).create();

	/**
	 * Returns the initial value if loading, lookup or invocation fails.
	 */
	public static String get(Context context, String key) {
		String string = "";
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class <?> cls = classLoader.loadClass("android.os.SystemProperties");

			Method method = cls.getMethod("get",
					new Class[] { String.class });
			// The method is static, so invoke ignores the receiver argument.
			string = (String) method.invoke(cls,
					new Object[] { new String(key) });
		} catch (IllegalArgumentException e) {
			// Rethrown rather than logged, unlike every other failure.
			throw e;
		} catch (Exception exception) {
			sLogger.error(exception.getMessage());
		}
		sLogger.debug(key, "=", string);
		return string;
	}
	public static Long getLong(Context context, String key, long def) {
		Long defaultValue = Long.valueOf(def);
		Long result = defaultValue;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class <?> systemPropertiesClz = classLoader.loadClass("android.os.SystemProperties");

			Method method = systemPropertiesClz.getMethod("getLong",
					new Class[] { String.class, long.class });
			// The boxed default is unboxed to match the long parameter, and the result comes back
			// boxed; on failure the given default is returned.
			result = (Long) method.invoke(systemPropertiesClz,
					new Object[] { new String(key), defaultValue });
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception exception) {
			sLogger.error(exception.getMessage());
		}
		sLogger.debug(key, "=", result);
		return result;
	}
}
