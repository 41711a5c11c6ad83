/*
 * Returns a fixed package name string rather than querying the running app.
 */
package com.htc.videohighlights.resources;

public class PackageResourceHelper {

    public static String getPackageName() {
        return "com.htc.zero";
    }

}
