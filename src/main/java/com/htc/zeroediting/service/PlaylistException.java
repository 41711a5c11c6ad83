/*
 * Checked exception with no state of its own; each constructor hands its message and cause to
 * Exception.
 */
package com.htc.zeroediting.service;

public class PlaylistException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PlaylistException()
	{
		super();
	}

	public PlaylistException(String s)
	{
		super(s);
	}

	public PlaylistException(Throwable throwable)
	{
		super(throwable);
	}

	public PlaylistException(String s, Throwable throwable)
	{
		super(s, throwable);
	}
}
