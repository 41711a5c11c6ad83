/*
 * The single drawable key resolved through getDrawableResId, for the notification icon.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificResources$DrawableRes {
  NOTIFICATION_ICON,
}
