/*
 * Maps enum keys to the hosting app's Android resource ids for strings, drawables and layouts, so
 * the resource ids come from that app.
 */
package com.htc.cs.pns;

import java.io.Serializable;

public interface PnsPlatformSpecificResources extends Serializable {

    int getStringResId(PnsPlatformSpecificResources$StringRes id);

    int getDrawableResId(PnsPlatformSpecificResources$DrawableRes id);

    int getLayoutResId(PnsPlatformSpecificResources$LayoutRes id);

}
