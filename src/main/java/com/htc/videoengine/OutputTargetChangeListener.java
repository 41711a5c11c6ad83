/*
 * Turns both target and size change callbacks into one action. Each posts the single
 * ApplyOutputTargetTask built in the constructor to the visual schedule handler, and that task
 * reads the new values from the controller rather than from the node argument.
 */
package com.htc.videoengine;

import com.htc.videoengine.interfaces.IVisualOutputNode;
import com.htc.videoengine.interfaces.OnTargetChangeListener;

class OutputTargetChangeListener implements OnTargetChangeListener {
    Runnable mRunnable;
    final ControllerImp controller;

    OutputTargetChangeListener(ControllerImp controller) {
        this.controller = controller;
        this.mRunnable = new ApplyOutputTargetTask(this);
    }

    @Override
    public void onTargetChange(IVisualOutputNode node) {
        this.controller.mVisualScheduleHandler.post(this.mRunnable);
    }

    @Override
    public void onSizeChange(IVisualOutputNode node) {
        this.controller.mVisualScheduleHandler.post(this.mRunnable);
    }
}
