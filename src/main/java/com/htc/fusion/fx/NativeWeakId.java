/*
 * Pair of id value and code that native code can check for validity. Two instances are equal when
 * both ints match, while the hash uses only the code. isInvalid asks native code about the pair,
 * and clearHandle zeroes both fields without any native call.
 */
package com.htc.fusion.fx;

class NativeWeakId
{
	protected int mIdValue = 0;
	protected int mIdCode = 0;
	protected static final int NULL = 0;

	protected NativeWeakId( int idValue, int idCode )
	{
		this.mIdValue = idValue;
		this.mIdCode = idCode;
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
			else if( obj instanceof NativeWeakId )
			{
				NativeWeakId another = (NativeWeakId)obj;
				bEqual = another.mIdValue == this.mIdValue && another.mIdCode == this.mIdCode;
			}
		}
		return bEqual;
	}

	@Override
	public int hashCode()
	{
		return this.mIdCode ^ 0x74583974;
	}

	protected boolean isInvalid()
	{
		return isNativeWeakIdInvalid( mIdValue, mIdCode );
	}

	protected void clearHandle()
	{
		mIdValue = 0;
		mIdCode = 0;
	}

	private static native boolean isNativeWeakIdInvalid( int idValue, int idCode );

	protected static native void disposeAllNativeWeakId();
}
