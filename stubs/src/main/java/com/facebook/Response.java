// Stand-in for the Facebook Android SDK 3.x: Response, the result of a Graph request.
package com.facebook;

public class Response {
    private final Request mRequest;
    private final FacebookRequestError mError;

    Response(Request request, FacebookRequestError error) {
        mRequest = request;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    public String toString() {
        return "{Response: error: " + mError + "}";
    }
}
