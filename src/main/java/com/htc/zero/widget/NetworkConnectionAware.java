package com.htc.zero.widget;

/**
 * A screen that watches the network while it is started and can tell whether it is connected.
 */
public interface NetworkConnectionAware {
    boolean isNetworkConnected();
}
