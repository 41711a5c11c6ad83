package com.htc.cs.identity.restservice;

/**
 * State of a remote phone operation.
 */
public enum IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus {
    Unknown
}
