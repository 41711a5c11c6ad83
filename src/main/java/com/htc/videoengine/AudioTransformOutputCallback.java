/*
 * Accepts an audio transform's output only when buffers are present and their size equals the
 * audio output node's input frame size; otherwise it throws CommonException with code -1. Accepted
 * buffers are stored on the node under property -65532.
 */
package com.htc.videoengine;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.ITransformNode;
import com.htc.videoengine.interfaces.IAudioTransformCallback;

import java.nio.ByteBuffer;

class AudioTransformOutputCallback implements IAudioTransformCallback {
    final AudioRenderTask this$1;

    AudioTransformOutputCallback(AudioRenderTask this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void callback(ITransformNode node, ByteBuffer[] buffers, int size) throws Common.CommonException {
        if (buffers == null || size != this.this$1.controller.mAudioOutputNode.getInputFormat().getFrameSize()) {
            throw new Common.CommonException("[Controller] Audio transform (" + node.getName() + ", " + node.getID() + ") buffer does not enough", -1);
        }
        node.setProperty(-65532, buffers);
    }
}
