/*
 * Finishes the audio side of a suspend once the audio schedule is idle. Suspendable nodes in
 * mANodeMap are suspended in place. The IDs of the other nodes are collected and handed to the
 * interpreter's onAudioRetire, and this task does not remove those nodes itself. Then suspend[1]
 * is set, and, as with the stop pair, whichever half sets its flag second moves the controller
 * from Suspending to Suspended, notifies the interpreter and listener, and runs gc.
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.IManagedNode;
import com.htc.videoengine.interfaces.ISuspendableNode;

import java.util.ArrayList;

/**
 * Audio half of suspend. VisualSuspendTask is the visual half; both share the suspend array and the
 * begin time.
 */
class AudioSuspendTask implements Runnable {
    final ControllerImp controller;
    final boolean[] suspend;
    final long begin;

    AudioSuspendTask(ControllerImp controller, boolean[] suspend, long begin) {
        this.controller = controller;
        this.suspend = suspend;
        this.begin = begin;
    }

    public void run() {
        if(this.controller.mAudioRunning) {
            // audio schedule still running, try again later
            this.controller.mAudioScheduleHandler.post(this);
        } else {
            try {
                // Holds the IDs of nodes that cannot be suspended; an empty list is still passed
                // to onAudioRetire.
                ArrayList<Integer> retiredIds = new ArrayList<>(10);
                synchronized(this.controller.mANodeMap) {
                    int size = this.controller.mANodeMap.size();

                    for(int i = 0; i < size; ++i) {
                        IManagedNode node = this.controller.mANodeMap.valueAt(i);
                        if(node.isSuspendable()) {
                            ((ISuspendableNode)node).suspend();
                        } else {
                            retiredIds.add(Integer.valueOf(node.getID()));
                        }
                    }
                }

                this.controller.mInterpreter.onAudioRetire(this.controller, retiredIds);
            } catch (Exception e) {
                e.printStackTrace();
                this.controller.error(e);
            }

            // suspend[0]: visual side done, suspend[1]: audio side done
            synchronized(this.suspend) {
                this.suspend[1] = true;
                if(this.suspend[0]) {
                    synchronized(this.controller.mLock) {
                        // A state change away from Suspending in the meantime leaves the flags set
                        // and skips the transition and callbacks.
                        if(this.controller.mState == IController$State.Suspending) {
                            Log.d("VideoEngine", "[Controller] is suspended, spend: " + (SystemClock.elapsedRealtime() - this.begin) + "ms");
                            this.controller.changeState(IController$State.Suspended);
                            this.controller.mInterpreter.onSuspended(this.controller);
                            ControllerImp.gc();
                            synchronized(this.controller.mListenerLock) {
                                if(this.controller.mOnSuspendListener != null) {
                                    this.controller.mOnSuspendListener.onSuspended(this.controller);
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
