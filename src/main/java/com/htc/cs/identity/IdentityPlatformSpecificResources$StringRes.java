/*
 * Keys for button label strings resolved through getStringResId.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificResources$StringRes {

  // Button labels.
  BTN_OK,
  BTN_CANCEL,
  BTN_YES,
  BTN_NO,
  BTN_SETTINGS,
  BTN_SKIP,
  BTN_BACK,
  
}
