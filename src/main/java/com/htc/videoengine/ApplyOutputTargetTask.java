/*
 * Re-applies the visual output node's current target surface and input size to the GL wrapper,
 * then gives that size to every transform node in mVNodeMap, passes those nodes to updatePostNode
 * and requests a visual pass with scheduleVisual(0). All state is reached through
 * parent.controller. OutputTargetChangeListener posts one shared instance of this task to the
 * visual schedule handler whenever the output target or size changes.
 */
package com.htc.videoengine;

import android.os.Build;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.IManagedNode;

import java.util.LinkedList;

class ApplyOutputTargetTask implements Runnable {
    final OutputTargetChangeListener parent;

    ApplyOutputTargetTask(OutputTargetChangeListener parent) {
        this.parent = parent;
    }

    public void run() {
        try {
            // API level 17 and later go through mGL, older levels through mGL10; GLInitTask and
            // VisualReleaseTask split on the same level, so the surface is set on the wrapper that
            // was initialized.
            if (Build.VERSION.SDK_INT >= 17) {
                this.parent.controller.mGL.setCurrentSurface(this.parent.controller.mVisualOutputNode.getTarget(), this.parent.controller.mVisualOutputNode.getInputFormat().getWidth(), this.parent.controller.mVisualOutputNode.getInputFormat().getHeight());
            } else {
                this.parent.controller.mGL10.setCurrentSurface(this.parent.controller.mVisualOutputNode.getTarget(), this.parent.controller.mVisualOutputNode.getInputFormat().getWidth(), this.parent.controller.mVisualOutputNode.getInputFormat().getHeight());
            }

            // Transform nodes get the new output format and are handed on as post nodes
            LinkedList<IVisualTransformNode> transformNodes = new LinkedList<>();
            synchronized(this.parent.controller.mVNodeMap) {
                int size = this.parent.controller.mVNodeMap.size();

                for(int i = 0; i < size; ++i) {
                    IManagedNode node = this.parent.controller.mVNodeMap.valueAt(i);
                    if(node.getNodeType() == Common.NodeType.Transform) {
                        ((IVisualTransformNode)node).setTargetOutputFormat(this.parent.controller.mVisualOutputNode.getInputFormat());
                        transformNodes.add((IVisualTransformNode)node);
                    }
                }
            }

            this.parent.controller.updatePostNode(transformNodes);
            this.parent.controller.scheduleVisual(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.parent.controller.error(e);
        }

    }
}
