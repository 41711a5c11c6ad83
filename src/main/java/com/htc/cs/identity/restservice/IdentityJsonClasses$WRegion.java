package com.htc.cs.identity.restservice;

import java.util.UUID;

/**
 * A region with its data center (legacy GetRegions).
 */
public class IdentityJsonClasses$WRegion {
    public UUID Id;
    public String Name;
    public String CountryCode;
    public UUID DataCenterId;
    public IdentityJsonClasses$WDataCenterV2 DataCenter;
    public boolean DefaultSendEmailAboutProduct;
}
