package com.htc.cs.identity.restservice;

import android.content.Context;

import com.htc.cs.comm.httpclient.HtcRestRequestPropertiesBuilder;

/**
 * Request headers of the account services, with the service (calling package) the request is
 * made for.
 */
class SourceServiceRequestPropertiesBuilder extends HtcRestRequestPropertiesBuilder {

    SourceServiceRequestPropertiesBuilder(Context context, String sourceService) {
        super(context);
        mRequestProperties.put("X-HTC-Source-Service", sourceService);
    }
}
