package com.htc.cs.comm;

/**
 * The broadcast handler under its library name.
 */
public interface BroadcastHandler extends a {
}
