/*
 * Starts a header map with JSON Content-Type and Accept values for subclasses to add to. The map
 * ignores case, so a later put of "content-type" replaces the default. build returns the same live
 * map.
 */
package com.htc.cs.comm.httpclient;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request headers of a JSON REST call.
 */
public class JsonRestRequestPropertiesBuilder {

    protected Map<String, String> mRequestProperties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public JsonRestRequestPropertiesBuilder() {
        mRequestProperties.put("Content-Type", "application/json");
        mRequestProperties.put("Accept", "application/json");
    }

    public Map<String, String> build() {
        return mRequestProperties;
    }
}
