package com.htc.cs.comm.workflow;

/**
 * ResultHandler under its library name.
 */
public interface d<T> extends ResultHandler<T> {
}
