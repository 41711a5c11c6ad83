/*
 * Finishes the visual side of a suspend once the visual schedule is idle. Suspendable nodes in
 * mVNodeMap are suspended in place and lose their output texture, whose GL texture is freed. IDs
 * of the other nodes go to the interpreter's onVisualRetire. Then suspend[0] is set, and whichever
 * half sets its flag second moves the controller from Suspending to Suspended, notifies the
 * interpreter and listener, and runs gc.
 */
package com.htc.videoengine;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.htc.videoengine.interfaces.IController$State;
import com.htc.videoengine.interfaces.IManagedNode;
import com.htc.videoengine.interfaces.ISuspendableNode;

import java.util.ArrayList;

/**
 * Visual half of suspend. AudioSuspendTask is the audio half; both share the suspend array and the
 * begin time.
 */
class VisualSuspendTask implements Runnable {
    final ControllerImp controller;
    final boolean[] suspend;
    final long begin;

    VisualSuspendTask(ControllerImp controller, boolean[] suspend, long begin) {
        this.controller = controller;
        this.suspend = suspend;
        this.begin = begin;
    }

    public void run() {
        if(this.controller.mVisualRunning) {
            // visual schedule still running, try again later
            this.controller.mVisualScheduleHandler.post(this);
        } else {
            try {
                // Collects the IDs of nodes that cannot be suspended; the list goes to
                // onVisualRetire even when it is empty.
                ArrayList<Integer> retiredIds = new ArrayList<>(10);
                synchronized(this.controller.mVNodeMap) {
                    int size = this.controller.mVNodeMap.size();

                    for(int i = 0; i < size; ++i) {
                        IManagedNode node = this.controller.mVNodeMap.valueAt(i);
                        if(node.isSuspendable()) {
                            ((ISuspendableNode)node).suspend();
                            // drop the node's output texture along with it
                            ControllerImp$OutputTexture texture = (ControllerImp$OutputTexture)node.getObject(-65533, null);
                            // The texture is fetched before the property is removed so its ID is
                            // still known for the GL release below; a node with no texture just
                            // loses the property.
                            node.removeProperty(-65533);
                            if(texture != null) {
                                // This uses the same API level 17 split as GLInitTask, so the
                                // texture is freed on the wrapper that was initialized.
                                if(Build.VERSION.SDK_INT >= 17) {
                                    this.controller.mGL.releaseTexture(texture.mTextureID);
                                } else {
                                    this.controller.mGL10.releaseTexture(texture.mTextureID);
                                }
                            }
                        } else {
                            retiredIds.add(Integer.valueOf(node.getID()));
                        }
                    }
                }

                this.controller.mInterpreter.onVisualRetire(this.controller, retiredIds);
            } catch (Exception e) {
                e.printStackTrace();
                this.controller.error(e);
            }

            // suspend[0]: visual side done, suspend[1]: audio side done
            synchronized(this.suspend) {
                this.suspend[0] = true;
                if(this.suspend[1]) {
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
