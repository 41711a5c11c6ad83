/*
 * Checked exception whose constructors forward an optional message and cause to Exception
 * unchanged.
 */
package com.htc.zeroediting.service;

public class RequestFeedException extends Exception {

	public RequestFeedException()
	{
	}
	public RequestFeedException(Throwable cause)
	{
		super(cause);
	}

	public RequestFeedException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public RequestFeedException(String msg)
	{
		super(msg);
	}
}
