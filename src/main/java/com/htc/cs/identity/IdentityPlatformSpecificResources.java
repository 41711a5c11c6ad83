/*
 * Maps string, drawable and layout keys to integer resource IDs; implementations are Serializable.
 */
package com.htc.cs.identity;

import java.io.Serializable;

public interface IdentityPlatformSpecificResources extends Serializable {

  int getStringResId(IdentityPlatformSpecificResources$StringRes id);


  int getDrawableResId(IdentityPlatformSpecificResources$DrawableRes id);

  
  int getLayoutResId(IdentityPlatformSpecificResources$LayoutRes id);
}
