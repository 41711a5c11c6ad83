/*
 * Resumes every node in mANodeMap via controller.resumeNode, then runs the interpreter's audio
 * schedule at mAudioRenderPts with false as the last argument, sets mAudioProcessed and calls
 * checkState. A throw at any step goes to controller.error and skips the rest.
 */
package com.htc.videoengine;

import com.htc.videoengine.interfaces.IManagedNode;

class AudioResumeTask implements Runnable {
    final ControllerImp controller;

    AudioResumeTask(ControllerImp controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            synchronized(this.controller.mANodeMap) {
                int size = this.controller.mANodeMap.size();

                for(int i = 0; i < size; ++i) {
                    IManagedNode node = this.controller.mANodeMap.valueAt(i);
                    this.controller.resumeNode(node);
                }
            }

            this.controller.mInterpreter.onAudioSchedule(this.controller, this.controller.mAudioRenderPts, false);
            this.controller.mAudioProcessed = true;
            this.controller.checkState();
        } catch (Exception e) {
            e.printStackTrace();
            this.controller.error(e);
        }

    }
}
