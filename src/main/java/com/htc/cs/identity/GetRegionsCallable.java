/*
 * Loads the list of regions from the configuration service, using the base URI stored in the
 * identity config. It tries the V2 regions call first, which returns data centers and regions as
 * separate lists, and joins them by data center ID to give each Region its service URI. If that
 * call throws HttpException, it logs a warning and builds the list from the legacy regions call
 * instead, where each region carries its data center inline.
 */
package com.htc.cs.identity;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.restservice.ConfigurationResource;
import com.htc.cs.identity.restservice.IdentityJsonClasses$WDataCenterV2;
import com.htc.cs.identity.restservice.IdentityJsonClasses$WRegion;
import com.htc.cs.identity.restservice.IdentityJsonClasses$WRegionV2;
import com.htc.cs.identity.restservice.IdentityJsonClasses$WRegionsResult;
import com.htc.cs.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class GetRegionsCallable implements Callable<List<Region>>
{
    Logger mLogger = Logger.getLogger(this);

    private Context mContext;

    public GetRegionsCallable(Context context)
    {
        if(context == null)
        {
            throw new IllegalArgumentException("'context' is null.");
        }

        mContext = context;
    }

    @Override
    public List<Region> call() throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException
    {
        String configurationServerUri = IdentityConfigModel.get(mContext).getConfig().baseUri;
        ConfigurationResource configurationResource = new ConfigurationResource(mContext, configurationServerUri);

        List<Region> regions = new ArrayList<Region>();

        try
        {
            // Only an HttpException thrown on this V2 path leads to the legacy fallback below;
            // anything the legacy call throws goes to the caller.
            IdentityJsonClasses$WRegionsResult regionsResult = configurationResource.getRegionsV2();

            // a map for data center Id vs rest service uri.
            Map<Object, String> dataCenters = new HashMap<Object, String>();

            // If two data centers share an ID, the later one's URI wins. Example: data center 7
            // with URI A lets every region whose DataCenterId is 7 resolve to A.
            for (IdentityJsonClasses$WDataCenterV2 wDataCenter : regionsResult.DataCenters.Results)
            {
                dataCenters.put(wDataCenter.Id, wDataCenter.ServiceUri);
            }

            for(IdentityJsonClasses$WRegionV2 wRegion : regionsResult.Regions.Results)
            {
                String regionServerUri = dataCenters.get(wRegion.DataCenterId);

                // A region that names an unknown data center, or one with an empty URI, aborts the
                // whole call with IllegalStateException, which the HttpException handler does not
                // catch.
                if(TextUtils.isEmpty(regionServerUri))
                {
                    throw new IllegalStateException("'regionServerUri' is null or empty.");
                }


                Region region = new Region(
                    wRegion.Id,
                    wRegion.Name,
                    wRegion.CountryCode,
                    regionServerUri,
                    wRegion.DefaultSendEmailAboutProduct
                );

                regions.add(region);
            }
        }
        catch (HttpException e)
        {
            mLogger.warning("Fallback to legacy GetRegions call because of failure: ", e);

            // The legacy path makes no empty-URI check and uses each region's
            // DataCenter.ServiceUri as given.
            for(IdentityJsonClasses$WRegion wRegion : configurationResource.getRegions().Results)
            {
                Region region = new Region(
                    wRegion.Id,
                    wRegion.Name,
                    wRegion.CountryCode,
                    wRegion.DataCenter.ServiceUri,
                    wRegion.DefaultSendEmailAboutProduct
                );

                regions.add(region);
            }
        }

        return regions;
    }
}
