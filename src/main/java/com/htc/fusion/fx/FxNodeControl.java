package com.htc.fusion.fx;

/**
 * A control bound to a node of a Fusion scene.
 */
public class FxNodeControl extends FxBase {
    protected FxNodeControl(int nativeClassId, int pointerId, boolean disposable) {
        super(nativeClassId, pointerId, disposable);
    }
}
