/*
 * NativeWeakId that also informs native code when its id is let go. Each release path saves the
 * pair, zeroes it, then passes the saved pair to one native call: close on finalize or
 * clearHandle, dispose through disposeNative, and tree dispose through treeDisposeNative.
 */
package com.htc.fusion.fx;

class NativeId extends NativeWeakId
{
	protected NativeId( int idValue, int idCode )
	{
		super( idValue, idCode );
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
			else if( obj instanceof NativeId )
			{
				// Only another NativeId can match here, even though a plain NativeWeakId holds the
				// same two fields.
				NativeWeakId another = (NativeWeakId)obj;
				bEqual = another.mIdValue == this.mIdValue && another.mIdCode == this.mIdCode;
			}
		}
		return bEqual;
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

	@Override
	protected void clearHandle()
	{
		// The pair is copied first because super.clearHandle sets both fields to 0 before the
		// native call.
		int idValue = mIdValue;
		int idCode = mIdCode;
		super.clearHandle();

		closeNativeWeakId( idValue, idCode );
	}

	protected void disposeNative()
	{
		int idValue = mIdValue;
		int idCode = mIdCode;
		// Calling super rather than this.clearHandle keeps the override from also closing the id,
		// so only the dispose call is made.
		super.clearHandle();

		disposeNativeWeakId( idValue, idCode );
	}

	protected void treeDisposeNative()
	{
		int idValue = mIdValue;
		int idCode = mIdCode;
		super.clearHandle();

		treeDisposeNativeWeakId( idValue, idCode );
	}

	private static native void closeNativeWeakId( int idValue, int idCode );
	private static native void disposeNativeWeakId( int idValue, int idCode );
	private static native void treeDisposeNativeWeakId( int idValue, int idCode );
}
