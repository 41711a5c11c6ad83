// Stand-in for Google Play services: Scope, an OAuth scope asked by a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    public String getScopeUri() {
        return mUri;
    }
}
