package com.htc.cs.comm.httpclient;

/**
 * ErrorStreamReader under its library name.
 */
public interface a extends ErrorStreamReader {
}
