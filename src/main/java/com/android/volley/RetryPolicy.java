package com.android.volley;

/**
 *  frequency setting for retry policy
 */
public interface RetryPolicy {
    /**
     * Current timeout setting is used to refresh the repeat operation.
     * @return int
     */
    public int getCurrentTimeout();
    /**
     * Back off retry count
     * @return int
     */
    public int getCurrentRetryCount();
    /**
     * retry to get the data again
     * @param error in the last time
     * @throws com.android.volley.VolleyError
     */
    public void retry(VolleyError error) throws VolleyError;
}
