/*
 * Checked exception carrying only a reference to the AudioRenderTask it is bound to.
 */
package com.htc.videoengine;

class AudioRenderInterrupt extends Exception {
    private static final long serialVersionUID = 4422461609630584686L;
    final AudioRenderTask this$1;

    AudioRenderInterrupt(AudioRenderTask this$1) {
        this.this$1 = this$1;
    }
}
