/*
 * Holds one native handle and keeps a native reference count on it. Equality and hash come from
 * the handle alone, and clearHandle or finalization drops the handle to NULL.
 */
package com.htc.fusion.fx;

public class NativeReference
{
	private int handle = 0;
	public static final int NULL = 0;

	protected NativeReference( int handle )
	{
		setHandle( handle );
	}

	@Override
	public boolean equals( Object obj )
	{
		boolean bEqual = false;
		if( obj != null )
		{
			if( obj == this )
			{
				bEqual = true;
			}
			else if( obj instanceof NativeReference )
			{
				NativeReference another = (NativeReference)obj;
				bEqual = another.handle == this.handle;
			}
		}
		return bEqual;
	}

	@Override
	public int hashCode()
	{
		return this.handle ^ 0x74583974;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			clearHandle();
		}
		finally
		{
			super.finalize();
		}
	}

	private void setHandle( int handle )
	{
		int oldHandle;
		synchronized( this)
		{
			// Re-setting the same handle, including 0 from the constructor, returns early and
			// leaves the counts unchanged.
			if( this.handle == handle )
				return;

			if( handle != NULL )
				addReference( handle );

			// Swapping handle 5 for 7 calls addReference(7) here, then removeReference(5) after
			// the lock is released, so the new handle is counted before the old one is let go.
			oldHandle = this.handle;
			this.handle = handle;
		}

		if( oldHandle != NULL )
			removeReference( oldHandle );
	}

	public void clearHandle()
	{
		setHandle( NULL );
	}

	private static native void addReference( int handle );
	private static native void removeReference( int handle );
}
