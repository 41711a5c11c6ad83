package com.htc.zero.task;

/**
 * The file and token gateways' handler of a request's outcome.
 */
public interface ApiListener extends ResponseHandler {
}
