/*
 * Reads Android system properties by calling the static get(String) of android.os.SystemProperties
 * through reflection.
 */
package com.galvetec.app.hyperlapse.utils;

import java.lang.reflect.Method;

public class HtcWrapSystemProperties
{
  private static Class mClazz = null;

  // Reads a system property through reflection; returns null on any failure.
  public static String get(String key)
  {
    String value = null;
    try
    {
      // The class object is looked up once and kept in the static field for later calls.
      if (mClazz == null)
        mClazz = Class.forName("android.os.SystemProperties");
      Class[] parameterTypes = new Class[1];
      parameterTypes[0] = String.class;
      Method getMethod = mClazz.getMethod("get", parameterTypes);
      Object[] arguments = new Object[1];
      arguments[0] = new String(key);
      // The class is passed as receiver; for a static method invoke ignores it.
      value = (String)getMethod.invoke(mClazz, arguments);
    }
    catch (IllegalArgumentException illegalArgumentException)
    {
    }
    catch (Exception exception)
    {
    }
    return value;
  }
}
