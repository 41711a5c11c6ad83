/*
 * Keys for the three broadcast receivers resolved through getReceiver.
 */
package com.htc.cs.identity;

public enum IdentityPlatformSpecificAppComponents$ReceiverComp {
  
  ACCOUNT_CHANGE_RECEIVER,

  PACKAGE_ADDED_RECEIVER,

  BOOT_COMPLETED_RECEIVER,
}
