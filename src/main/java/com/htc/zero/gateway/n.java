package com.htc.zero.gateway;

import android.content.Context;

/**
 * The collaboration gateway under its short name, and the factory of the server gateways
 * (the callers' build names it n): a collaborations, b shares, d profiles, e the trending feed,
 * f abuse reports.
 */
public interface n extends CollaborateGateway {

    static n a(Context context) {
        return (n) CollaborateGatewayImpl.getInstance(context);
    }

    static ShareGateway b(Context context) {
        return ShareGatewayImpl.getInstance(context);
    }

    static ProfileGateway d(Context context) {
        return ProfileGatewayImpl.getInstance(context);
    }

    static TrendingGateway e(Context context) {
        return TrendingGatewayImpl.getInstance(context);
    }

    static AbuseGateway f(Context context) {
        return AbuseGatewayImpl.getInstance(context);
    }
}
