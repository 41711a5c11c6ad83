/*
 * Appends a slash to a URL unless it already ends with one.
 */
package com.htc.lib1.cs;

public class StringUtils {
    public static String ensureTrailingSlash(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }
}
