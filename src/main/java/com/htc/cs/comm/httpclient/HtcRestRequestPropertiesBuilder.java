package com.htc.cs.comm.httpclient;

import android.content.Context;

import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.StringUtils;

import java.util.Locale;

/**
 * Request headers of a JSON REST call to the account services: the device model, ROM and locale.
 */
public class HtcRestRequestPropertiesBuilder extends JsonRestRequestPropertiesBuilder {

    public HtcRestRequestPropertiesBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        DeviceProfileHelper profile = DeviceProfileHelper.get(context);
        mRequestProperties.put("X-HTC-Model-Id", profile.getModelId());
        mRequestProperties.put("X-HTC-Rom-Version", profile.getRomVersion());
        mRequestProperties.put("Accept-Language", StringUtils.getLocaleString(Locale.getDefault()));
    }
}
