package com.htc.zero.gateway;

/**
 * The share gateway under its short name (n.b returns it).
 */
public interface q extends ShareGateway {
}
