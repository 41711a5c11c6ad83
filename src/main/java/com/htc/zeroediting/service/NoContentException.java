/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception, adding no state.
 */
package com.htc.zeroediting.service;

public class NoContentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoContentException()
	{
		super();
	}

	public NoContentException(String s)
	{
		super(s);
	}

	public NoContentException(Throwable throwable)
	{
		super(throwable);
	}

	public NoContentException(String s, Throwable throwable)
	{
		super(s, throwable);
	}
}
