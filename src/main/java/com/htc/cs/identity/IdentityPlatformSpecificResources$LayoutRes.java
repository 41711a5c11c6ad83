/*
 * Keys for the two layouts resolved through getLayoutResId.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificResources$LayoutRes {
  NEWSLETTER_DIALOG,

  REQUEST_CREDENTIALS,
}
