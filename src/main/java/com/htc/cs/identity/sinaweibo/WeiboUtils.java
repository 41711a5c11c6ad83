/*
 * Reads the Sina Weibo app key from the application's manifest meta-data under WEIBO_APPKEY,
 * returning null when the meta-data bundle or the entry is absent.
 */
package com.htc.cs.identity.sinaweibo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.app.ApplicationInfoHelper;
import com.htc.cs.logging.Logger;

public class WeiboUtils {
    private static Logger sLogger = Logger.getLogger(WeiboUtils.class);

    public static String getWeiboAppKey(Context context) {
        Bundle bundle = ApplicationInfoHelper.get(context).getApplicationMetaData();
        String result = null;
        if (bundle != null) {
            result = bundle.getString("WEIBO_APPKEY");
        }
        // An empty or missing key is only logged; the caller still receives it and must check it.
        if (TextUtils.isEmpty(result)) {
            sLogger.error("Invalid Sina Weibo app key. Have you declared mata-data 'WEIBO_APPKEY in AndroidManifest.xml?");
        }
        sLogger.verboseS(result);
        return result;
    }
}
