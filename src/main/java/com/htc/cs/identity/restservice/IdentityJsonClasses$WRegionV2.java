package com.htc.cs.identity.restservice;

import java.util.UUID;

/**
 * A region; its data center is given by id (GetRegionsV2).
 */
public class IdentityJsonClasses$WRegionV2 {
    public UUID Id;
    public String Name;
    public String CountryCode;
    public UUID DataCenterId;
    public IdentityJsonClasses$WDataCenterV2 DataCenter;
    public boolean DefaultSendEmailAboutProduct;
}
