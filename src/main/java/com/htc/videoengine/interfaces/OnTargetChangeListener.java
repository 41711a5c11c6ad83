package com.htc.videoengine.interfaces;

/**
 * Told when a visual output gets another target surface, or its target another size.
 */
public interface OnTargetChangeListener {
    void onTargetChange(IVisualOutputNode node);
    void onSizeChange(IVisualOutputNode node);
}
