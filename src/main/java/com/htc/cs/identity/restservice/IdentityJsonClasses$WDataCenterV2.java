package com.htc.cs.identity.restservice;

import java.util.UUID;

/**
 * A data center and the URI of its services.
 */
public class IdentityJsonClasses$WDataCenterV2 {
    public UUID Id;
    public String ServiceUri;
}
