/*
 * Java listener whose message handling runs in native code; finalization calls deleteNative before
 * the superclass finalizer runs.
 */
package com.htc.fusion.fx;

class MessageListenerNative<T> extends MessageListener<T>
{
	@Override
	public native void onMessageReceived(T obj);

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
