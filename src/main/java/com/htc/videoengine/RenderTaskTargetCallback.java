/*
 * Lets a visual transform node direct its drawing either to the render task's output texture or to
 * the controller's final output. Each method checks the Android API level and routes the call to
 * mGL on JELLY_BEAN_MR1 or later and to mGL10 on older releases, both reached through the task's
 * enclosing controller. The task's mOutputTexture decides between the two destinations: when it is
 * null, the default target is the output itself.
 */
package com.htc.videoengine;

import android.os.Build;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback$Target;

class RenderTaskTargetCallback implements IVisualTransformNode$ITargetCallback {
    RenderTaskTargetCallback(VisualRenderTask task) {
        this.task = task;
    }

    public void setDefaultRenderTarget() throws Common.CommonException {
        // Bind to the output texture if there is one, otherwise to the output
        if (task.mOutputTexture == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                task.this$0.mGL.setRenderTargetToOutput();
            else
                task.this$0.mGL10.setRenderTargetToOutput();
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                task.this$0.mGL.setRenderTarget(task.mOutputTexture.mTextureID, task.mOutputTexture.mWidth, task.mOutputTexture.mHeight);
            else
                task.this$0.mGL10.setRenderTarget(task.mOutputTexture.mTextureID, task.mOutputTexture.mWidth, task.mOutputTexture.mHeight);
        }
    }

    /**
     * Without an output texture, only width and height are filled, taken from the output node's
     * input format. The texture ID and frame buffer keep the IVisualTransformNode$ITargetCallback$Target defaults.
     */
    public IVisualTransformNode$ITargetCallback$Target getDefaultRenderTargetInfo() throws Common.CommonException {
        // A new Target is built on every call, so no two callers share one instance.
        IVisualTransformNode$ITargetCallback$Target target = new IVisualTransformNode$ITargetCallback$Target();
        if (task.mOutputTexture != null) {
            target.mTextureID = task.mOutputTexture.mTextureID;
            target.mWidth = task.mOutputTexture.mWidth;
            target.mHeight = task.mOutputTexture.mHeight;
            // Only the texture branch asks the GL wrapper for a frame buffer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                target.mFrameBuffer = task.this$0.mGL.getFrameBuffer();
            else
                target.mFrameBuffer = task.this$0.mGL10.getFrameBuffer();
        }
        else {
            // Size falls back to the output node's input format, so a 1280x720 input format yields
            // a 1280x720 target.
            target.mWidth = task.this$0.mVisualOutputNode.getInputFormat().getWidth();
            target.mHeight = task.this$0.mVisualOutputNode.getInputFormat().getHeight();
        }

        return target;
    }

    /**
     * Unlike setDefaultRenderTarget, the texture and size come from the caller, not from the task.
     */
    public void setRenderTarget(int textureID, int width, int height) throws Common.CommonException {
        // Bind to the given texture
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            task.this$0.mGL.setRenderTarget(textureID, width, height);
        else
            task.this$0.mGL10.setRenderTarget(textureID, width, height);
    }

    /**
     * Task whose output texture and enclosing controller every method reads; set once in the
     * constructor.
     */
    final VisualRenderTask task;
}
