package com.htc.cs.identity.restservice;

/**
 * Sync state of the virtual device.
 */
public enum IdentityJsonClasses$WVirtualDevice$WResyncStateType {
    ResyncStateInSync
}
