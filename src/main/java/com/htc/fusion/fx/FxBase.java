package com.htc.fusion.fx;

/**
 * Base of the Fusion scene objects; each wraps a native object.
 */
public class FxBase extends FxNativeWeakIdBase {
    protected FxBase(int nativeClassId, int pointerId, boolean disposable) {
        super(nativeClassId, pointerId, disposable);
    }
}
