// Stand-in for the Facebook Android SDK 3.x: GraphUser, a Facebook user as the Graph API returns it.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getName();

    Map<String, Object> asMap();
}
