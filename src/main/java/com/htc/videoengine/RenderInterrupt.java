/*
 * Exception type that carries the VisualRenderTask it was created for in its task field.
 */
package com.htc.videoengine;

@SuppressWarnings("unused")
class RenderInterrupt extends Exception {
    RenderInterrupt(VisualRenderTask task)
    {
        this.task = task;
    }

    private static final long serialVersionUID = 4422461609630584685L;
    final VisualRenderTask task;
}
