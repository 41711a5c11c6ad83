/*
 * Receives a request's outcome, as a loaded result, a cancel or an error, with the request.
 */
package com.htc.media.aggregator.service;

public interface ServiceRequestCallback<T> {
    void onLoad(RequestItem<T> item, T result);
    void onCancel(RequestItem<T> item);
    void onError(RequestItem<T> item, Exception ex);
}
