package com.android.volley;

/**
 *  Delivers responses and errors of requests.
 */
public interface ResponseDelivery {
    /**
     * Parsing processing complete, notify client
     * @param request
     * @param response
     * @param runnable
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Parsing processing complete, notify client
     * @param request
     * @param response
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * Notification error occurred while executing the request.
     * @param request
     * @param error
     */
    public void postError(Request<?> request, VolleyError error);
}
