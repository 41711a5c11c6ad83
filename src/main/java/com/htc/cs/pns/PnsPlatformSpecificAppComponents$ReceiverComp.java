/*
 * Keys for the two broadcast receivers an app supplies through the app-components interface.
 */
package com.htc.cs.pns;

public enum PnsPlatformSpecificAppComponents$ReceiverComp {
    PACKAGE_CHANGE_RECEIVER, BOOT_COMPLETED_RECEIVER
}
