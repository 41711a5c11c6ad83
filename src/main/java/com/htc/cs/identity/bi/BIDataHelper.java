/*
 * Moves the source service between fragment arguments and intents under the same extra key that
 * SourceServiceHelper uses.
 */
package com.htc.cs.identity.bi;

import android.content.Intent;
import android.os.Bundle;

/**
 * The source service kept in fragment arguments (see {@link SourceServiceHelper}).
 */
public class BIDataHelper {

    /**
     * Returns the same bundle so the call can be chained. args must not be null.
     */
    public static Bundle putSource(Bundle args, String sourceService) {
        args.putString(SourceServiceHelper.EXTRA_SOURCE_SERVICE, sourceService);
        return args;
    }

    public static void copySource(Intent intent, Bundle args) {
        SourceServiceHelper.setSourceService(intent, args.getString(SourceServiceHelper.EXTRA_SOURCE_SERVICE));
    }
}
