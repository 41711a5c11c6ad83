/*
 * Replays a stored temp script on a worker thread and then resumes with a fresh beat analysis of
 * the same track. The items are grouped as in ScriptPostProcess, but groups are published only
 * under option 0, and the number of transition items replayed is summed into
 * mTotalScriptCutSizeInTempScript. After the replay, a new BeatAnalyzer is started with the
 * generator as its listener. onStep then uses that total to skip groups that were already
 * published. Any exception deletes the script file and reports onError.
 */
package com.htc.zeroediting.generator;

import android.util.Log;

import com.htc.zeroediting.detector.BeatAnalyzer;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.control.ScriptParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ScriptPostProcess2 implements Runnable {

    final ScriptGenerator generator;

    public ScriptPostProcess2(ScriptGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void run() {
        InputStream scriptInputStream = null;
        ArrayList<ScriptItem> scriptItemList = new ArrayList<ScriptItem>();
        ArrayList<ScriptItem> transitionScriptItemList = new ArrayList<ScriptItem>();
        ScriptItem scriptItem;
        boolean bIsFirstStore = true;
        int transCounter=0;

        // If the file is missing, only a log line is written; the listener already received
        // onStart, and no analysis is started.
        File localSriptFile = new File(this.generator.mAudioScriptPathName);
        if (localSriptFile.exists()) {
            try {
                scriptInputStream = new BufferedInputStream(new FileInputStream(
                        localSriptFile));
                ScriptParser fse = new ScriptParser(this.generator.mContext);
                scriptItemList = (ArrayList<ScriptItem>) fse.parse(scriptInputStream);
                transitionScriptItemList.clear();
                this.generator.mRunTimeStartMs = -1;
                // Replaces the -100 sentinel set by the reset, so the analysis that follows sees
                // the real replayed total.
                this.generator.mTotalScriptCutSizeInTempScript = 0;
                for (int i = 0; i < scriptItemList.size(); i++) {
                    scriptItem = scriptItemList.get(i);
                    transitionScriptItemList.add(scriptItem);
                    // item starts a new transition
                    if (scriptItem != null
                            && (scriptItem.getTransition().mType & 1) == 1) {
                        transCounter++;
                        // Only option 0 publishes groups here; other options keep collecting until
                        // the remainder is published after the loop.
                        if ((this.generator.mOption == 0)
                                && this.generator.getNextSlotAvailable(transCounter)) {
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
                            this.generator.mRunTimeStartMs = System.currentTimeMillis();

                            if (bIsFirstStore) {
                                this.generator.mScriptGeneratorListener
                                        .onFirstTransitionScriptUpdate();
                                bIsFirstStore = false;
                            } else {
                                this.generator.mScriptGeneratorListener
                                        .onTransitionScriptUpdate();
                            }
                            // The boundary item is counted in both groups it belongs to; for
                            // example, nine transition items with one flush at the sixth give 6 +
                            // 4 = 10.
                            this.generator.mTotalScriptCutSizeInTempScript += transCounter;
                            transitionScriptItemList.clear();
                            transitionScriptItemList.add(scriptItem);
                            transCounter=1;
                        }
                    }
                }
                // The last group's count, including its seeded item, completes the total that
                // onStep compares against.
                this.generator.mTotalScriptCutSizeInTempScript += transCounter;
                if (transitionScriptItemList != null) {
                    transitionScriptItemList = this.generator
                            .mergeCuts(transitionScriptItemList);
                    this.generator
                            .getLastMediaSegmentInformation(transitionScriptItemList);
                    this.generator
                            .refreshProcessedTransitionScriptItemLists(transitionScriptItemList);
                }
                // Only a first or ordinary update is sent, not a full or last one, because the
                // analysis started below continues the script.
                if (bIsFirstStore) {
                    this.generator.mScriptGeneratorListener
                            .onFirstTransitionScriptUpdate();
                } else {
                    this.generator.mScriptGeneratorListener
                            .onTransitionScriptUpdate();
                }

                if (scriptInputStream != null) {
                    scriptInputStream.close();
                }

                // Start new process
                Log.d("ScriptGenerator", "[MBEAT] 2. Start new analysis");
                Log.d("ScriptGenerator", "[MBEAT] totalScriptItemSize = "
                        + this.generator.mTotalScriptCutSizeInTempScript);

                int isAudioVideoMication = (this.generator.mUserMusicStartTimeUs == 0) ? 0 : 1;

                // Shares the generator as listener, so onStart, onStep and onStop run on the
                // generator's state while the replayed groups remain in its lists.
                this.generator.mBeatAnalyzer = new BeatAnalyzer(this.generator.mAudioPathName,
                        this.generator.mContext, ScriptGenerator.OUTRO_TIME);
                this.generator.mBeatAnalyzer.setBeatAnalyzerListener(this.generator);

                // for decorate
                this.generator.mEffectGenerator = new EffectGenerator(this.generator.mZeroTheme,
                        isAudioVideoMication, this.generator.mEnableNewOutro,
                        this.generator.mEnableDecorate3DContent);

                // the first transition script was already delivered above
                this.generator.bIsFirstTransition = false;

                // Same mapping from detection option to analyzer start as in
                // startAutoGenerationProcess.
                if (this.generator.mBeatDetectionOption == 1) {
                    this.generator.mBeatAnalyzer.start(this.generator.mUserMusicStartTimeUs,
                            this.generator.mUserMusicEndTimeUs);
                } else if (this.generator.mBeatDetectionOption == 0) {
                    this.generator.mBeatAnalyzer.start(2);
                } else {
                    this.generator.mBeatAnalyzer.start();
                }
            } catch (Exception e) {
                Log.d("ScriptGenerator", "[MBEAT][MusicDB] EXCEPTION!!");
                e.printStackTrace();
                // A script that fails to parse or replay is deleted, so the next search falls back
                // to fresh analysis.
                localSriptFile.delete();
                this.generator.mScriptGeneratorListener.onError();
            }
        } else {
            Log.d("ScriptGenerator",
                    " ScriptPostProcess2 script file is not existed.");
        }
    }
}
