/*
 * Runs the interpreter's visual prepare step for the controller and sets mVisualProcessed only
 * when that call returns without throwing; an exception is printed and passed to controller.error
 * instead.
 */
package com.htc.videoengine;

import android.os.SystemClock;

class VisualPrepareTask implements Runnable {
    final ControllerImp controller;

    VisualPrepareTask(ControllerImp controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            long start = SystemClock.elapsedRealtime();
            this.controller.mInterpreter.onVisualPrepare(this.controller);
            long end = SystemClock.elapsedRealtime();
            long spent = end - start;
            this.controller.mVisualProcessed = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.controller.error(e);
        }

    }
}
