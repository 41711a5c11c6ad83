package com.htc.cs.dm.config;

/**
 * Callback of a configuration request.
 */
public interface c extends com.htc.cs.util.service.ServiceCallback {
}
