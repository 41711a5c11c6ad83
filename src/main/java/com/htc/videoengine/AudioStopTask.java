/*
 * Finishes the audio side of a stop once the audio schedule is idle: it removes every audio node,
 * ends mAudioOutputNode and marks stop[1]. Each half sets its own flag and reads the other's
 * inside the same lock on the shared array. Only the half that finishes second sees both flags
 * set. That half moves the controller to Stopped, calls onStopped on the interpreter and the stop
 * listener, and runs ControllerImp.gc().
 */
package com.htc.videoengine;

import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.INode;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Audio half of stop. VisualStopTask is the visual half; both share the stop array and the begin
 * time.
 */
class AudioStopTask implements Runnable {
    final ControllerImp controller;
    final boolean[] stop;
    final long begin;

    AudioStopTask(ControllerImp controller, boolean[] stop, long begin) {
        this.controller = controller;
        this.stop = stop;
        this.begin = begin;
    }

    public void run() {
        if(this.controller.mAudioRunning) {
            // audio schedule still running, try again later
            this.controller.mAudioScheduleHandler.post(this);
        } else {
            // The keys are copied first, as in AudioReleaseTask, because removeNode changes
            // mANodeMap while it is being walked; a failing or null entry is logged and the rest
            // are still removed.
            synchronized(this.controller.mANodeMap) {
                LinkedList<Integer> keys = new LinkedList<>();
                int size = this.controller.mANodeMap.size();

                for(int i = 0; i < size; ++i) {
                    keys.add(Integer.valueOf(this.controller.mANodeMap.keyAt(i)));
                }

                Iterator<Integer> iterator = keys.iterator();

                while(iterator.hasNext()) {
                    int key = iterator.next().intValue();

                    try {
                        INode node = (INode)this.controller.mANodeMap.get(key);
                        node.getName();
                        this.controller.removeNode(key);
                    } catch (Exception e) {
                        Log.e("VideoEngine", "  [Controller] stop, Remove audio node error");
                        e.printStackTrace();
                    }
                }
            }

            if(this.controller.mAudioOutputNode != null) {
                this.controller.mAudioOutputNode.end();
            }

            // stop[0]: visual side done, stop[1]: audio side done
            synchronized(this.stop) {
                this.stop[1] = true;
                if(this.stop[0]) {
                    synchronized(this.controller.mLock) {
                        // If the state has left Stopping before both halves finish, the flag is
                        // still set but no transition, gc or listener call happens.
                        if(this.controller.mState == IController$State.Stopping) {
                            Log.d("VideoEngine", "[Controller] is stopped, spend: " + (SystemClock.elapsedRealtime() - this.begin) + "ms");
                            this.controller.changeState(IController$State.Stopped);
                            this.controller.mInterpreter.onStopped(this.controller);
                            ControllerImp.gc();
                            // Reading and calling the listener under mListenerLock keeps a setter
                            // holding that lock from swapping it between the null check and the
                            // call.
                            synchronized(this.controller.mListenerLock) {
                                if(this.controller.mOnStopListener != null) {
                                    this.controller.mOnStopListener.onStopped(this.controller);
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
