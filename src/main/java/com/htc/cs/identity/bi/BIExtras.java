package com.htc.cs.identity.bi;

import android.content.Intent;

/**
 * The BI extras of a request: its source service (see {@link SourceServiceHelper}).
 */
public class BIExtras {

    public static String fromIntent(Intent intent) {
        return SourceServiceHelper.getSourceService(intent);
    }
}
