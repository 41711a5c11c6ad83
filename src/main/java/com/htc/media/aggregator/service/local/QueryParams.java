/*
 * Base type for query parameters that report whether a query can run.
 */
package com.htc.media.aggregator.service.local;

public abstract class QueryParams {
    public abstract boolean isValid();
}
