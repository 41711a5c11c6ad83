package com.htc.zero.task;

/**
 * The request handler under its short name (the collaboration and abuse gateways use it).
 */
public interface a extends ResponseHandler {
}
