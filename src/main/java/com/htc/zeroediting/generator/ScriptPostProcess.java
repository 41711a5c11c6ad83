/*
 * Replays a stored full script on a worker thread, splitting its items into groups the way onStep
 * does for live analysis. Each item is added to the current group; when a transition item arrives
 * and timing allows, the group is published through the generator and the listener is told. After
 * the loop, the remainder becomes the final group, the project end time is set from the last item,
 * and onStop is sent. Any exception deletes the script file and reports onError.
 */
package com.htc.zeroediting.generator;

import android.util.Log;

import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.control.ScriptParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ScriptPostProcess implements Runnable {

    final ScriptGenerator generator;

    public ScriptPostProcess(ScriptGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void run() {
        InputStream scriptInputStream = null;
        ArrayList<ScriptItem> scriptList = new ArrayList<ScriptItem>();
        ArrayList<ScriptItem> transitionScriptItemList = new ArrayList<ScriptItem>();
        ScriptItem scriptItemTemp;
        boolean bIsFirstStore = true;
        int transCounter=0;

        // The path comes from startAutoGenerationProcess or startLoadingProcess. If the file is
        // missing, run returns without any listener callback.
        File localSriptFile = new File(this.generator.mAudioScriptPathName);
        if (localSriptFile.exists()) {
            try {
                scriptInputStream = new BufferedInputStream(new FileInputStream(
                        localSriptFile));
                ScriptParser fse = new ScriptParser(this.generator.mContext);
                scriptList = (ArrayList<ScriptItem>) fse.parse(scriptInputStream);
                transitionScriptItemList.clear();
                // -1 lets the first group be published as soon as six transition items have been
                // counted, since getNextSlotAvailable needs more than five.
                this.generator.mRunTimeStartMs = -1;
                Log.d("ScriptGenerator", "[MBEAT][MusicDB] scriptItemList.size() = "
                        + scriptList.size());
                for (int i = 0; i < scriptList.size(); i++) {
                    scriptItemTemp = scriptList.get(i);
                    transitionScriptItemList.add(scriptItemTemp);
                    // item starts a new transition
                    if (scriptItemTemp != null
                            && (scriptItemTemp.getTransition().mType & 1) == 1) {
                        // An item counts as a transition when bit 0 of its type is set. Null items
                        // are still kept in the group but are never counted.
                        transCounter++;
                        // Options 0 and 2 publish groups as they are built; any other option
                        // leaves the whole script as one group, published after the loop.
                        if (this.generator.mOption == 0
                                || this.generator.mOption == 2) {
                            if (this.generator.getNextSlotAvailable(transCounter)) {
                                transitionScriptItemList = this.generator
                                        .mergeCuts(transitionScriptItemList);
                                this.generator
                                        .refreshProcessedTransitionScriptItemLists(transitionScriptItemList);
                                Log.d("ScriptGenerator", "[MBEAT][MDS] mAudioStartTimeUs = "
                                        + this.generator.mAudioStartTimeUs);
                                if (transitionScriptItemList.get(0).getTimeStamp() == 0) {
                                    this.generator.mRunTimePrevSlotMs = (transitionScriptItemList
                                            .get(transitionScriptItemList.size() - 1).getTimeStamp() - this.generator.mAudioStartTimeUs) / 1000;
                                } else {
                                    this.generator.mRunTimePrevSlotMs = (transitionScriptItemList
                                            .get(transitionScriptItemList.size() - 1).getTimeStamp() - transitionScriptItemList
                                            .get(0).getTimeStamp()) / 1000;
                                }
                                // calculate estimate run time for previous group
                                this.generator.mRunTimeStartMs = System.currentTimeMillis();

                                if (bIsFirstStore) {
                                    this.generator.mScriptGeneratorListener
                                            .onFirstTransitionScriptUpdate();
                                    bIsFirstStore = false;
                                } else {
                                    this.generator.mScriptGeneratorListener
                                            .onTransitionScriptUpdate();
                                }
                                // The new group starts with the boundary item, so neighbouring
                                // groups share it and transCounter restarts at 1 to count it.
                                transitionScriptItemList.clear();
                                transitionScriptItemList.add(scriptItemTemp);
                                transCounter=1;
                            }
                        }
                    }
                }

                transitionScriptItemList = this.generator
                        .mergeCuts(transitionScriptItemList);
                this.generator
                        .refreshProcessedTransitionScriptItemLists(transitionScriptItemList);
                this.generator
                        .getLastMediaSegmentInformation(transitionScriptItemList);
                // Callbacks are made on this worker thread; the end time is converted from
                // microseconds to milliseconds for the listener.
                this.generator.mProjectEndTimeUs = transitionScriptItemList.get(
                        transitionScriptItemList.size() - 1).getTimeStamp();
                this.generator.mScriptGeneratorListener
                        .onUpdateProjectEndTime(this.generator.mProjectEndTimeUs / 1000);

                // If no group was published inside the loop, the single group is reported as the
                // full script rather than as the last update.
                if (bIsFirstStore) {
                    this.generator.mScriptGeneratorListener
                            .onFullTransitionScriptUpdate();
                } else {
                    this.generator.mScriptGeneratorListener
                            .onLastTransitionScriptUpdate();
                }

                this.generator.mScriptGeneratorListener.onStop();

                if (scriptInputStream != null) {
                    scriptInputStream.close();
                }
            } catch (Exception e) {
                Log.d("ScriptGenerator", "[MBEAT][MusicDB] EXCEPTION!!");
                e.printStackTrace();
                // A script that fails to parse or replay is deleted, so the next search falls back
                // to fresh analysis.
                localSriptFile.delete();
                this.generator.mScriptGeneratorListener.onError();
            }
        }
    }
}
