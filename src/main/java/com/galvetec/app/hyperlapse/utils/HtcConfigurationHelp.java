/*
 * Builds a ContextThemeWrapper whose theme id comes from HtcCommonUtil for a given theme category,
 * then initialises that wrapper through HtcCommonUtil. The one-argument overload uses
 * THEME_CATEGORY_BASE_MODE as the category.
 */
package com.galvetec.app.hyperlapse.utils;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class HtcConfigurationHelp
{
  private static int THEME_CATEGORY_BASE_MODE = 3;

  public static ContextThemeWrapper createContextTheme(Context context, int themeCategory)
  {
    ContextThemeWrapper contextThemeWrapper = null;
    // A null context gives a null result after logging, so callers must check the return value.
    if (context == null)
    {
      Log.i("VideoEditor_Congiguration", "create theme context fail.");
    }
    else
    {
      contextThemeWrapper = new ContextThemeWrapper(context, getHtcThemeId(context, themeCategory));
      // The wrapper is initialised with the base mode whatever themeCategory was passed.
      HtcCommonUtil.initTheme(contextThemeWrapper, THEME_CATEGORY_BASE_MODE);
    }
    return contextThemeWrapper;
  }

  public static ContextThemeWrapper createContextTheme(Context context)
  {
    return createContextTheme(context, THEME_CATEGORY_BASE_MODE);
  }

  public static int getHtcThemeId(Context context, int themeCategory)
  {
    return HtcCommonUtil.getHtcThemeId(context, themeCategory);
  }
}
