package com.htc.zero.gateway;

/**
 * Result of one server API call: the response body, or a cancel when the call failed.
 */
public interface ApiTaskListener {

    void onResult(String result);

    void onCancel();
}
