package com.htc.lib1.cs.account;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/**
 * Result handle for an asynchronous data service call. getResult reports cancellation or I/O
 * failure by throwing.
 */
public interface DataServiceFuture<V> {

    public V getResult() throws OperationCanceledException, IOException;
}
