/*
 * Describes one handset sent inside a social sign-in account: its id and country, six
 * remote-operation states and a resync state, all matched to JSON by their exact field names.
 */
package com.htc.cs.identity.restservice;

import java.util.UUID;

/**
 * The handset as the account service records it.
 */
public class IdentityJsonClasses$WVirtualDevice {
    public UUID HandsetDeviceId;
    public String CountryCode;
    /**
     * Each of these six states uses an enum whose only constant is Unknown.
     */
    public IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus ForceRingState;
    public IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus RemoteDataWipeState;
    public IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus LockedHandsetState;
    public IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus MessageForwardStateEmail;
    public IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus MessageForwardStatePhone;
    public IdentityJsonClasses$WVirtualDevice$WPhoneOperationStatus CallForwardingState;
    public IdentityJsonClasses$WVirtualDevice$WResyncStateType ResyncState;
}
