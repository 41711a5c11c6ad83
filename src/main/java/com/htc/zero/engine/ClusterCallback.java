package com.htc.zero.engine;

/**
 * Hooks of a cluster; the default ones do nothing.
 */
public class ClusterCallback {
}
