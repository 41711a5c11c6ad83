/*
 * Reads the QQ app ID from the QQ_APPID entry in the application's manifest meta-data. The result
 * is null when the meta-data or key is absent. A missing or empty value is logged as an error but
 * still returned, so callers must check it.
 */
package com.htc.cs.identity.qq;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.app.ApplicationInfoHelper;
import com.htc.cs.logging.Logger;

public class QQUtils {

	private static Logger sLogger = Logger.getLogger(QQUtils.class);
	
	public static String getAppId(Context context) {
		Bundle metaData = ApplicationInfoHelper.get(context).getApplicationMetaData();
		String appId = null;
		if(null != metaData) {
			appId = metaData.getString("QQ_APPID");
		}
		
		if(TextUtils.isEmpty(appId)) {
			sLogger.error("Invalid QQ app ID. Have you declared mata-data 'QQ_APPID in AndroidManifest.xml?");
		}
		
		sLogger.verboseS(appId);
		return appId;
	}
}
