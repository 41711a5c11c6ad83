// Stand-in for Google Play services: Api, names one Play services API for a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
