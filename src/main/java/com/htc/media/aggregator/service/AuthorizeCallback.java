/*
 * Callback for an authorization that completes, fails or is canceled.
 */
package com.htc.media.aggregator.service;

public interface AuthorizeCallback {
    void onComplete(Object... objs);

    void onError(Throwable e, Object... objs);

    void onCancel(Object... objs);
}
