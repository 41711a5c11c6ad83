package com.htc.lib1.cs.account;

import java.util.concurrent.Callable;

/**
 * Marker type for data service work that adds nothing to Callable.
 */
public interface DataServiceFuture$DataServiceCallable<V> extends Callable<V> {
}
