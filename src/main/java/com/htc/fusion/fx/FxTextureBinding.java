package com.htc.fusion.fx;

/**
 * A texture bound to a mesh of a Fusion scene.
 */
public class FxTextureBinding extends FxBase {
    protected FxTextureBinding(int nativeClassId, int pointerId, boolean disposable) {
        super(nativeClassId, pointerId, disposable);
    }
}
