/*
 * Resumes every node in mVNodeMap via controller.resumeNode, then runs the interpreter's visual
 * schedule at mVisualRenderPts with false as the last argument, sets mVisualProcessed and calls
 * checkState. A throw at any step goes to controller.error and skips the rest.
 */
package com.htc.videoengine;

import com.htc.videoengine.interfaces.IManagedNode;

class VisualResumeTask implements Runnable {
    final ControllerImp controller;

    VisualResumeTask(ControllerImp controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            synchronized(this.controller.mVNodeMap) {
                int size = this.controller.mVNodeMap.size();

                for(int i = 0; i < size; ++i) {
                    IManagedNode node = this.controller.mVNodeMap.valueAt(i);
                    this.controller.resumeNode(node);
                }
            }

            this.controller.mInterpreter.onVisualSchedule(this.controller, this.controller.mVisualRenderPts, false);
            this.controller.mVisualProcessed = true;
            this.controller.checkState();
        } catch (Exception e) {
            e.printStackTrace();
            this.controller.error(e);
        }

    }
}
