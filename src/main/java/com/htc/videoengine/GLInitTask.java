/*
 * Initializes the GL wrapper on the visual output node's target surface and input size, moves the
 * controller to Initialized, and releases the semaphore it was given so a thread blocked acquiring
 * it can continue.
 */
package com.htc.videoengine;

import android.os.Build;
import android.util.Log;

import com.htc.videoengine.interfaces.IController$State;

import java.util.concurrent.Semaphore;

class GLInitTask implements Runnable {
    final ControllerImp controller;
    final Semaphore available;

    GLInitTask(ControllerImp controller, Semaphore available) {
        this.controller = controller;
        this.available = available;
    }

    public void run() {
        try {
            synchronized(this.controller.mLock) {
                Log.d("VideoEngine", "[Controller] init, GL init");
                if(Build.VERSION.SDK_INT >= 17) {
                    this.controller.mGL.init(this.controller.mVisualOutputNode.getTarget(), this.controller.mVisualOutputNode.getInputFormat().getWidth(), this.controller.mVisualOutputNode.getInputFormat().getHeight());
                } else {
                    this.controller.mGL10.init(this.controller.mVisualOutputNode.getTarget(), this.controller.mVisualOutputNode.getInputFormat().getWidth(), this.controller.mVisualOutputNode.getInputFormat().getHeight());
                }

                Log.d("VideoEngine", "[Controller] init, GL inited");
                this.controller.changeState(IController$State.Initialized);
                this.available.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.controller.error(e);
            this.available.release();
        }

    }
}
