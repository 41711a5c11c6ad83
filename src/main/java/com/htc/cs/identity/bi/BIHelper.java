package com.htc.cs.identity.bi;

/**
 * Source service as broadcasts report it: the package without decoration.
 */
public class BIHelper {

    public static String normalizeSourceService(String sourceService) {
        return SourceServiceHelper.getPackageName(sourceService);
    }
}
