/*
 * Tears down the audio side of the controller on the audio schedule thread. While mAudioRunning is
 * set it reposts itself to mAudioScheduleHandler. Once the flag is clear it removes every node in
 * mANodeMap through controller.removeNode, releases and clears mAudioOutputNode, and quits
 * mAudioScheduleThread. Any uncaught failure still quits the thread.
 */
package com.htc.videoengine;

import android.os.Build;
import android.util.Log;

import com.htc.videoengine.interfaces.INode;

import java.util.Iterator;
import java.util.LinkedList;

class AudioReleaseTask implements Runnable {
    final ControllerImp controller;

    AudioReleaseTask(ControllerImp controller) {
        this.controller = controller;
    }

    public void run() {
        try {
            // Reposting rather than waiting keeps the handler thread free; the check repeats each
            // time the task comes round until mAudioRunning is false.
            if(this.controller.mAudioRunning) {
                Log.d("VideoEngine", "[Controller] release, wait for audio schedule");
                this.controller.mAudioScheduleHandler.post(this);
            } else {
                Log.d("VideoEngine", "[Controller] release, audio release begin");
                synchronized(this.controller.mANodeMap) {
                    Log.d("VideoEngine", "[Controller] release, audio nodes");
                    // copy the keys first, removing nodes changes the map
                    LinkedList<Integer> keys = new LinkedList<>();
                    int size = this.controller.mANodeMap.size();

                    for(int i = 0; i < size; ++i) {
                        keys.add(Integer.valueOf(this.controller.mANodeMap.keyAt(i)));
                    }

                    Iterator<Integer> iterator = keys.iterator();

                    while(iterator.hasNext()) {
                        int key = iterator.next().intValue();

                        // Each removal has its own try, so one failing node is logged and the loop
                        // goes on to the next key.
                        try {
                            INode node = (INode)this.controller.mANodeMap.get(key);
                            // The result is dropped; a null entry throws here and is logged by the
                            // catch below rather than reaching removeNode.
                            node.getName();
                            this.controller.removeNode(key);
                        } catch (Exception e) {
                            Log.e("VideoEngine", "  [Controller] release, Remove audio node error");
                            e.printStackTrace();
                        }
                    }
                }

                if(this.controller.mAudioOutputNode != null) {
                    Log.d("VideoEngine", "[Controller] release, Remove audio output node");
                    this.controller.mAudioOutputNode.removeProperty(-65535);
                    this.controller.mAudioOutputNode.release();
                    // Clearing the field means a later run skips this output node block.
                    this.controller.mAudioOutputNode = null;
                    Log.d("VideoEngine", "[Controller] release, Remove audio output node complete");
                }

                Log.d("VideoEngine", "[Controller] release, audio thread quit safely");
                // quitSafely, available from API level 18, lets messages already due run before
                // the looper stops; quit on older levels drops all pending messages.
                if(Build.VERSION.SDK_INT >= 18) {
                    this.controller.mAudioScheduleThread.quitSafely();
                } else {
                    this.controller.mAudioScheduleThread.quit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(Build.VERSION.SDK_INT >= 18) {
                this.controller.mAudioScheduleThread.quitSafely();
            } else {
                this.controller.mAudioScheduleThread.quit();
            }
        }

    }
}
