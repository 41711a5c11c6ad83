package com.htc.zero.gateway;

import android.content.Context;

/**
 * The factory of the server gateways: a collaborations, b shares, d profiles, e the trending feed,
 * f abuse reports.
 */
public interface Gateways {

    static CollaborateGateway a(Context context) {
        return CollaborateGatewayImpl.getInstance(context);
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
