package com.htc.cs.dm.config;

/**
 * Callback of a configuration request.
 */
public interface ConfigManagerCallback extends com.htc.cs.util.service.ServiceCallback {
}
