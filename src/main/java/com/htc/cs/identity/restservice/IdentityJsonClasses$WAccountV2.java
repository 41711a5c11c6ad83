package com.htc.cs.identity.restservice;

import java.util.List;
import java.util.UUID;

/**
 * The account sent with a social sign-in.
 */
public class IdentityJsonClasses$WAccountV2 {
    public UUID RegionId;
    public String LanguageCode;
    public List<IdentityJsonClasses$WVirtualDevice> VirtualDevices;
}
