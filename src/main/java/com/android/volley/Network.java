package com.android.volley;

/**
 *  Perform the network operation in specified request.
 */
public interface Network {
    /**
     * Executes the given request and returns its raw network response.
     */
    public NetworkResponse performRequest(Request<?> request);
}
