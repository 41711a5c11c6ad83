package com.htc.zero.gateway;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.library.feed.FeedItem;

import java.util.List;

/**
 * One answer of a gateway request: its status (below 300 on success, 204 for an empty result), the
 * parsed result, the token of the next page, the request it answers (the error text on failure) and
 * the API it came from.
 */
public class GatewayResponse {

    /** Receives gateway answers as GatewayResponse. */
    public interface Listener {
        void onResponse(GatewayResponse response);
    }

    private final String mApiSource;
    private final int mStatus;
    private final Object mResponse;
    private final String mNextToken;
    private final String mRequest;

    public GatewayResponse(String apiSource, int status, Object response, String nextToken, String request) {
        mApiSource = apiSource;
        mStatus = status;
        mResponse = response;
        mNextToken = nextToken;
        mRequest = request;
    }

    /** A feed page: 200 with the items, 204 when there are none, 500 when the request failed. */
    public static GatewayResponse ofFeedData(String apiSource, CollaborateGateway.FeedData data) {
        if (data == null) {
            return new GatewayResponse(apiSource, 500, null, null, "Feed data is null!");
        }
        List<FeedItem> list = data.getCollaborateList();
        return new GatewayResponse(apiSource, list == null || list.isEmpty() ? 204 : 200, list,
                data.getNextFeedsKey(), apiSource);
    }

    /** A ProfileListener handing the profile (or the failure) to listener. */
    public static ProfileListener toProfileListener(final String apiSource, final Listener listener) {
        return new ProfileListener() {
            @Override
            public void onComplete(ProfileItem profile) {
                listener.onResponse(new GatewayResponse(apiSource, 200, profile, null, apiSource));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onResponse(new GatewayResponse(apiSource, errorCode, null, null, errorMessage));
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                listener.onResponse(new GatewayResponse(apiSource, 500, null, null, serverMessage));
            }
        };
    }

    public String getApiSource() {
        return mApiSource;
    }

    public int getStatus() {
        return mStatus;
    }

    public Object getResponse() {
        return mResponse;
    }

    public String getNextToken() {
        return mNextToken;
    }

    public String getRequest() {
        return mRequest;
    }
}
