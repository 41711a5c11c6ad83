package com.htc.zero.gateway;

/**
 * The profile listener under its short name.
 */
public interface v extends ProfileListener {
}
