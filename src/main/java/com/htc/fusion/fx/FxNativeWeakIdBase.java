package com.htc.fusion.fx;

/**
 * Base class for native classes, the native pointer is held through a NativeWeakId
 * 
 *
 */
public class FxNativeWeakIdBase {
    /**
     * Disposable objects get a NativeId so disposeNative and treeDisposeNative can be used on
     * them; other objects only hold a NativeWeakId.
     */
    protected FxNativeWeakIdBase(int nativeClassId, int pointerId, boolean disposable) {
    	if (disposable)
    		mNativeWeakId = new NativeId(nativeClassId, pointerId);
    	else
    		mNativeWeakId = new NativeWeakId(nativeClassId, pointerId);
    }
    
    /**
     * Wraps the given id as it is passed, so this object and the caller share the same id object.
     */
    protected FxNativeWeakIdBase(NativeWeakId weakid) {
    	mNativeWeakId = weakid;
    }
    
    /**
     * Clears the native handle held by this object
     * @deprecated  never use this API
     */
    @Deprecated
    public void clearHandle() {
    	mNativeWeakId.clearHandle();
    }
    
    /**
     * Test whether this NativeWeakId is invalid (did not hold a valid reference)
     * @return true if it is invalid, otherwise it return false.
     */
    public boolean isInvalid() {
    	return mNativeWeakId.isInvalid();
    }
    
    /**
     * Dispose the native pointer immediately, do not call this API until you are sure that the object is not being used
     * @see NativeId#disposeNative()
     */
    protected void disposeNative()
    {
    	((NativeId)mNativeWeakId).disposeNative();
    }
    
    /**
     * Dispose the native pointer tree immediately, do not call this API until you are sure that the object is not being used
     * @see NativeId#treeDisposeNative()
     */
    protected void treeDisposeNative()
    {
    	((NativeId)mNativeWeakId).treeDisposeNative();
    }
    
    private NativeWeakId mNativeWeakId;
    
    /**
     * Equality and hashCode both go through the held id, so two wrappers of the same native id
     * compare equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
    	boolean ret = false;
    	if (o != null) {
            if (o == this) {
            	ret = true;
            } else if (o instanceof FxNativeWeakIdBase) {
                FxNativeWeakIdBase other = (FxNativeWeakIdBase)o;
                ret = mNativeWeakId.equals(other.mNativeWeakId);
            }
        }
    	return ret;
    }

    @Override
	public int hashCode() {
		return mNativeWeakId.hashCode();
	}
}
