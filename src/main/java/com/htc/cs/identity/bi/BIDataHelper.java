package com.htc.cs.identity.bi;

import android.content.Intent;
import android.os.Bundle;

/**
 * The source service kept in fragment arguments (see {@link a}).
 */
public class BIDataHelper {

    public static Bundle putSource(Bundle args, String sourceService) {
        args.putString(a.EXTRA_SOURCE_SERVICE, sourceService);
        return args;
    }

    public static void copySource(Intent intent, Bundle args) {
        a.a(intent, args.getString(a.EXTRA_SOURCE_SERVICE));
    }
}
