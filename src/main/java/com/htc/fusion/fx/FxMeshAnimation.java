package com.htc.fusion.fx;

/**
 * An animation of a mesh of a Fusion scene.
 */
public class FxMeshAnimation extends IFxAnimation {
    protected FxMeshAnimation(int nativeClassId, int pointerId, boolean disposable) {
        super(nativeClassId, pointerId, disposable);
    }
}
