package com.htc.zero.task;

/**
 * The gateways' handler of a request's outcome.
 */
public interface ZeroRequestCallback extends ResponseHandler {
}
