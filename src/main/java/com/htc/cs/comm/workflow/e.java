package com.htc.cs.comm.workflow;

/**
 * UnexpectedExceptionHandler under its library name.
 */
public interface e extends UnexpectedExceptionHandler {
}
