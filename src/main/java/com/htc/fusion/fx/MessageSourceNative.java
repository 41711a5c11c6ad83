/*
 * Message source tied to native state, which finalization releases through deleteNative before the
 * superclass finalizer.
 */
package com.htc.fusion.fx;

class MessageSourceNative<T> extends MessageSource<T>
{
    private int nativeHandle;

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			deleteNative();
		}
		finally
		{
			super.finalize();
		}
	}

	private native void deleteNative();
}
