package com.htc.lib1.cs.account;

/**
 * Receives the finished future; calling getResult on it yields the value or the failure.
 */
public interface DataServiceFuture$DataServiceCallback<V> {
	void run(DataServiceFuture<V> future);
}
