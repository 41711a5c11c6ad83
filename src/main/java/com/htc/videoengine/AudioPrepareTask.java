/*
 * Runs the interpreter's audio prepare step for the controller and sets mAudioProcessed only when
 * that call returns without throwing; an exception is printed and passed to controller.error
 * instead.
 */
package com.htc.videoengine;

import android.os.SystemClock;

class AudioPrepareTask implements Runnable {
    final ControllerImp controller;

    AudioPrepareTask(ControllerImp controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            long start = SystemClock.elapsedRealtime();
            this.controller.mInterpreter.onAudioPrepare(this.controller);
            long end = SystemClock.elapsedRealtime();
            long spent = end - start;
            this.controller.mAudioProcessed = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.controller.error(e);
        }

    }
}
