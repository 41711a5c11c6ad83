/*
 * Tears down the visual side of the controller on the visual schedule thread. It reposts itself
 * while mVisualRunning is set. Once the flag is clear it removes every node in mVNodeMap, detaches
 * and releases mVisualOutputNode, releases the GL wrapper and quits mVisualScheduleThread. An
 * uncaught failure skips straight to quitting the thread.
 */
package com.htc.videoengine;

import android.os.Build;
import android.util.Log;

import com.htc.videoengine.interfaces.INode;

import java.util.Iterator;
import java.util.LinkedList;

class VisualReleaseTask implements Runnable {
    final ControllerImp controller;

    VisualReleaseTask(ControllerImp controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            // Reposting rather than waiting keeps the handler thread free; the check repeats each
            // time the task comes round until mVisualRunning is false.
            if(this.controller.mVisualRunning) {
                Log.d("VideoEngine", "[Controller] release, wait for visual schedule");
                this.controller.mVisualScheduleHandler.post(this);
            } else {
                Log.d("VideoEngine", "[Controller] release, visual release begin");
                synchronized(this.controller.mVNodeMap) {
                    Log.d("VideoEngine", "[Controller] release, visual nodes");
                    // copy the keys first, removing nodes changes the map
                    LinkedList<Integer> keys = new LinkedList<>();
                    int size = this.controller.mVNodeMap.size();

                    for(int i = 0; i < size; ++i) {
                        keys.add(Integer.valueOf(this.controller.mVNodeMap.keyAt(i)));
                    }

                    Iterator<Integer> iterator = keys.iterator();

                    while(iterator.hasNext()) {
                        int key = iterator.next().intValue();

                        // Each key is removed in its own try, so one failing node is logged and
                        // the rest still go; a null entry throws at getName and never reaches
                        // removeNode.
                        try {
                            INode node = (INode)this.controller.mVNodeMap.get(key);
                            node.getName();
                            this.controller.removeNode(key);
                        } catch (Exception e) {
                            Log.e("VideoEngine", "  [Controller] release, Remove visual node error");
                            e.printStackTrace();
                        }
                    }
                }

                if(this.controller.mVisualOutputNode != null) {
                    Log.d("VideoEngine", "[Controller] release, Remove visual output node");
                    this.controller.mVisualOutputNode.removeProperty(-65535);
                    // Clearing the target change listener before release detaches
                    // OutputTargetChangeListener, so it stops posting ApplyOutputTargetTask to a
                    // handler whose thread is about to quit.
                    this.controller.mVisualOutputNode.setTargetChangeListener(null);
                    this.controller.mVisualOutputNode.release();
                    this.controller.mVisualOutputNode = null;
                    Log.d("VideoEngine", "[Controller] release, Remove visual output node complete");
                }

                Log.d("VideoEngine", "[Controller] release, GL release");
                // GL release comes after the nodes and output node are gone and uses the same API
                // level 17 split as GLInitTask, so the wrapper that was initialized is the one
                // released.
                if(Build.VERSION.SDK_INT >= 17) {
                    this.controller.mGL.release();
                } else {
                    this.controller.mGL10.release();
                }

                Log.d("VideoEngine", "[Controller] release, GL release complete");
                Log.d("VideoEngine", "[Controller] release, visual thread quit safely");
                if(Build.VERSION.SDK_INT >= 18) {
                    this.controller.mVisualScheduleThread.quitSafely();
                } else {
                    this.controller.mVisualScheduleThread.quit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(Build.VERSION.SDK_INT >= 18) {
                this.controller.mVisualScheduleThread.quitSafely();
            } else {
                this.controller.mVisualScheduleThread.quit();
            }
        }

    }
}
