/*
 * Static interface methods, called as Gateways.getX(context), that each delegate to the matching
 * implementation's getInstance with the given context.
 */
package com.htc.zero.gateway;

import android.content.Context;

/**
 * The factory of the server gateways: collaborations, shares, profiles, the trending feed and
 * abuse reports.
 */
public interface Gateways {

    /**
     * Being static, these methods are not inherited by implementing classes and must be called
     * through the interface name.
     */
    static CollaborateGateway getCollaborateGateway(Context context) {
        return CollaborateGatewayImpl.getInstance(context);
    }

    static ShareGateway getShareGateway(Context context) {
        return ShareGatewayImpl.getInstance(context);
    }

    static ProfileGateway getProfileGateway(Context context) {
        return ProfileGatewayImpl.getInstance(context);
    }

    static TrendingGateway getTrendingGateway(Context context) {
        return TrendingGatewayImpl.getInstance(context);
    }

    static AbuseGateway getAbuseGateway(Context context) {
        return AbuseGatewayImpl.getInstance(context);
    }
}
