package com.htc.videoengine;

import com.htc.videoengine.interfaces.OutputNode;
import com.htc.videoengine.interfaces.OutputNodeListener;

/**
 * Target and size changes post the same Runnable, which is created once in the constructor.
 */
class Controller$1 implements OutputNodeListener {
    Runnable mRunnable;
    final Controller controller;

    Controller$1(Controller controller) {
        this.controller = controller;
        this.mRunnable = new Controller$1$1(this);
    }

    @Override
    public void onTargetChange(OutputNode node) {
        // A burst of changes may queue several runs; each one reads the output's current target
        // and size.
        this.controller.mVisualScheduleHandler.post(this.mRunnable);
    }

    @Override
    public void onSizeChange(OutputNode node) {
        this.controller.mVisualScheduleHandler.post(this.mRunnable);
    }
}
