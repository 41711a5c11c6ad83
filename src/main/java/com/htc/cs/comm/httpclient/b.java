package com.htc.cs.comm.httpclient;

/**
 * ResultStreamReader under its library name.
 */
public interface b<T> extends ResultStreamReader<T> {
}
