/*
 * Holds getRegionsV2's two lists; regions point to data centers by DataCenterId.
 */
package com.htc.cs.identity.restservice;

/**
 * Regions and data centers (GetRegionsV2).
 */
public class IdentityJsonClasses$WRegionsResult {
    public SearchResults<IdentityJsonClasses$WDataCenterV2> DataCenters;
    public SearchResults<IdentityJsonClasses$WRegionV2> Regions;
}
