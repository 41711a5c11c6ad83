/*
 * Builds an editing script of transition items for a music track, either by replaying a script
 * cached through MusicDatabase or by running BeatAnalyzer and feeding its steps to
 * TransitionGenerator. startAutoGenerationProcess resets state and searches the database. A cached
 * full script is replayed by ScriptPostProcess, and a cached temp script by ScriptPostProcess2,
 * which then restarts analysis; with no cached script, analysis starts here. The analyzer
 * callbacks onStart, onStep and onStop gather transition items into groups in
 * mProcessedTransitionScriptItemLists and announce each group through ScriptGeneratorListener.
 * Consumers then call generateEffect and setNextProcessedTransitionScriptItemList to decorate the
 * groups in order. When onStop runs, the transition list is written as JSON and recorded in the
 * database as a full script, or, after a forced stop with enough transitions, as a temp script.
 */
package com.htc.zeroediting.generator;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.zeroediting.ZeroTheme;
import com.htc.zeroediting.detector.BeatAnalyzer;
import com.htc.zeroediting.detector.BeatAnalyzer.BeatAnalyzerListener;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.MediaSource;
import com.htc.zeroediting.script.component.MpovCommand;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;
import com.htc.zeroediting.script.control.ScriptComposer;
import com.htc.zeroediting.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScriptGenerator implements BeatAnalyzerListener {

    private static final String LOGTAG = "ScriptGenerator";

    public static final int APPLY_TRANSITION = 1;
    public static final int APPLY_EFFECT = 2;

    /**
     * Values stored in the database's full-or-temp column. The save methods write them, and
     * searchMusicDatabase compares that column with them to pick which stored path to use.
     */
    public static final int USE_FULL_SCRIPT = 1;
    public static final int USE_TEMP_SCRIPT = 2;

    /**
     * Results of searchMusicDatabase. startAutoGenerationProcess uses them to choose between
     * replaying a full script, replaying a temp script and then re-analysing, or analysing from
     * scratch.
     */
    public static final int HAS_NO_SCRIPT = 0;
    public static final int HAS_FULL_SCRIPT = 1;
    public static final int HAS_TEMP_SCRIPT = 2;

    // For outro preprocess
    public static final long OUTRO_TIME = 5500000;

    /**
     * Relative to FileUtils.getExternalAppRootDir(); onGetBeatsScriptFileName appends a per-song
     * JSON name to it.
     */
    private static String BEATS_SCRIPT_PATH = "/zero_editor/resources/beat/";
    private static String THEME_MUSIC_FOLDER_PATH = "/zero_editor/resources/music/";

    // MUSIC DATABASE OPERATOR
    private MusicDatabase mMusicDB = null;
    /**
     * Reopened by each method that reads the database. Each of those methods closes it on its
     * normal path, so it does not stay open between calls.
     */
    private Cursor mMusicDBCursor = null;

    Context mContext;

    // Audio Information
    private boolean bIsForceStop;
    /**
     * True when the script comes from startLoadingProcess or from a path returned by
     * FileUtils.getExternalScriptFile. In that case generateEffect only stamps the theme's default
     * template and skips EffectGenerator decoration.
     */
    private boolean bUseExistScriptFile = false;
    String mAudioPathName;
    int mBeatDetectionOption;
    String mZeroTheme;
    /**
     * User trim range in microseconds. A nonzero start makes isAudioVideoMication 1, beat
     * detection option 1 passes both bounds to BeatAnalyzer.start, and other options compare them
     * with a database row's range.
     */
    long mUserMusicStartTimeUs;
    long mUserMusicEndTimeUs;
    /**
     * Range that was actually analysed. It is filled from the matching database row or from
     * onStart, and it is used in the cache file names and as the base of a group's span when the
     * group's first item is at 0.
     */
    long mAudioStartTimeUs;
    private long mAudioEndTimeUs;
    /**
     * Script file to replay; ScriptPostProcess and ScriptPostProcess2 read it on their own
     * threads.
     */
    String mAudioScriptPathName;

    boolean mEnableNewOutro = false;
    boolean mEnableDecorate3DContent = false;

    // BeatDetector
    BeatAnalyzer mBeatAnalyzer;

    // EffectGenerator
    EffectGenerator mEffectGenerator;

    // Listener
    ScriptGeneratorListener mScriptGeneratorListener;

    // Whether enable cut delay
    private final boolean DELAY_SLOT_ENABLE = true;

    // Whether enable clip merge
    private final boolean MERGE_CUT_ENABLE = false;

    // Run time, estimate transition script number/ration after collected
    // transitions
    long mRunTimeStartMs;
    /**
     * Media span in milliseconds of the last published group. getNextSlotAvailable weighs half of
     * it against the wall time since mRunTimeStartMs, where an mRunTimeStartMs of -1 means no
     * group has been published yet in this run.
     */
    long mRunTimePrevSlotMs;
    private final float DELAY_SLOT_RATIO = 0.5f;
    /**
     * Set in milliseconds by getLastMediaSegmentInformation: the time of the last item whose
     * transition type is 1, and the distance from that item to the end of the list.
     */
    private long mLastTransitionTimeStamp;
    private long mLastTransitionDuration;
    /**
     * Milliseconds charged per collected transition when getNextSlotAvailable estimates the time
     * it will take to handle a group.
     */
    private final long DEFAULT_TIME_COST_PER_CUT = 150;

    // Transition Info
    private static final long TRANSITION_THRESHOLD = 5;
    /**
     * Replaced by each reset. It accumulates every transition of the run, and getTransition() is
     * what onStop saves.
     */
    private TransitionGenerator mTransitionGenerator; // for final full script
                                                      // items
    private ArrayList<ScriptItem> mUpdatedScriptItemList;
    /**
     * Decorated items appended by generateEffect across all groups, in order, without repeating
     * the item shared between neighbouring groups.
     */
    private ArrayList<ScriptItem> mProcessedScriptItemList;
    private ArrayList<Long> mBeatSampleList;
    /**
     * Every step onStep has received since the last reset; createTransitions reads index ranges of
     * it.
     */
    private ArrayList<BeatSampleUnit> mBeatSampleUnitList;
    /**
     * Index returned by the last createTransitions call, used as the start of the next range, so
     * samples that were already handled are not scanned again.
     */
    private int mBeatSampleIndexPrev;
    /**
     * Group being built; when it is flushed, a copy is published and the list is cleared.
     */
    private ArrayList<ScriptItem> mTransitionScriptItemList;
    /**
     * Latest batch from TransitionGenerator, held back one beat. It is committed to the group when
     * the next batch arrives, or in onStop.
     */
    private ArrayList<ScriptItem> mTransitionScriptItemPrevList;
    /**
     * Number of commits since the group was last restarted, plus one for the item seeded after a
     * flush; getNextSlotAvailable is given this count.
     */
    private int mTransitionScriptItemNumber;
    /**
     * Read cursor into mProcessedTransitionScriptItemLists. generateEffect reads the group at this
     * index, and setNextProcessedTransitionScriptItemList advances it.
     */
    private int mProcessedTransitionScriptItemListsIndex;
    private ArrayList<ArrayList<ScriptItem>> mProcessedTransitionScriptItemLists;// using
                                                                                 // array
                                                                                 // list
                                                                                 // of
                                                                                 // arraylist
                                                                                 // for
                                                                                 // multiple
                                                                                 // transition
                                                                                 // piece
    private final int MIN_CUT_TO_SAVE_TEMP_SCRIPT = 10; // if transition number
                                                        // less that value then
                                                        // don't save

    // For trimming
    long mProjectEndTimeUs;

    /**
     * Option 0 lets onStep and both replay runnables publish groups as they are built.
     * ScriptPostProcess also allows option 2. Any other option leaves the whole run as one group
     * published at the end.
     */
    int mOption;
    private String mProjectPath;// for load project, folder holding script.json

    // CONSTRUCTOR
    public ScriptGenerator(Context context, boolean enableNewOutro, boolean enableDecorate3DContent,
            int userClipNumber) {
        mContext = context;
        mScriptGeneratorListener = null;
        mUpdatedScriptItemList = new ArrayList<ScriptItem>();
        mProcessedScriptItemList = new ArrayList<ScriptItem>();
        mBeatSampleList = new ArrayList<Long>();
        mBeatSampleUnitList = new ArrayList<BeatSampleUnit>();
        mTransitionScriptItemList = new ArrayList<ScriptItem>();
        mTransitionScriptItemNumber = 0;
        mProcessedTransitionScriptItemListsIndex = 0;
        mProcessedTransitionScriptItemLists = new ArrayList<ArrayList<ScriptItem>>();
        mAudioPathName = null;
        mTransitionScriptItemPrevList = null;
        mEnableNewOutro = enableNewOutro;
        mEnableDecorate3DContent = enableDecorate3DContent;
        mUserClipNumber = userClipNumber;
        mClipsIsLessThanBeats = false;

        // Opening the database once here lets an empty table be reset before any use. Both handles
        // are closed in finally, so later methods reopen them through getMusicDatabase.
        try {
            mMusicDB = getMusicDatabase();
            if (mMusicDB != null) {
                mMusicDBCursor = getMusicDatabaseCursor();
                if (mMusicDBCursor != null) {
                    if (mMusicDBCursor.getCount() == 0) {
                        // if no content, should update database version
                        Log.d(LOGTAG, "[MBEAT][MusicDB] mMusicDBCursor.getCount() = " + mMusicDBCursor.getCount());
                        mMusicDB.onUpgrade(mMusicDB.getDB(), 100, 100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mMusicDBCursor != null) {
                mMusicDBCursor.close();
            }
            if (mMusicDB != null) {
                mMusicDB.close();
            }
        }
    }

    public void SetScriptGeneratorListener(ScriptGeneratorListener listener) {
        mScriptGeneratorListener = listener;
    }

    public void setOption(int option) {
        mOption = option;
    }

    public void setProjectPath(String projectPath) {
        mProjectPath = projectPath;
    }

    public void setAudioPathName(String pathname) {
        mAudioPathName = pathname;
    }

    public void setBeatDetectionOption(int option) {
        mBeatDetectionOption = option;
    }

    public void setMusicStartTime(long music) {
        // Takes milliseconds and stores microseconds; for example, 15000 becomes 15,000,000. That
        // is the scale compared with the start and end times stored in the database rows.
        mUserMusicStartTimeUs = music * 1000;
    }

    public void setMusicEndTime(long music) {
        mUserMusicEndTimeUs = music * 1000;
    }

    public void setZeroTheme(String theme) {
        mZeroTheme = theme;
    }

    /**
     * Java runs field initializers before the constructor body, so these defaults do not overwrite
     * the clip number and flag that the constructor assigns.
     */
    private int mUserClipNumber = 0;
    private boolean mClipsIsLessThanBeats = false;
    /**
     * When true, searchMusicDatabase rejects a cached script recorded with a different clip count,
     * and onStep stops analysis once the collected transitions reach the clip limit.
     */
    private boolean mEnableVariableProjectDuration = false;

    public void enableVariableProjectDuration(boolean isEnable) {
        mEnableVariableProjectDuration = isEnable;
    }

    /**
     * Returns null instead of throwing when the helper cannot be built; callers check for null
     * before using it.
     */
    private MusicDatabase getMusicDatabase() {
        MusicDatabase retDB = null;
        try {
            retDB = new MusicDatabase(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retDB;
    }

    private Cursor getMusicDatabaseCursor() {
        Cursor retCursor = null;
        Log.d(LOGTAG, "[MBEAT][MusicDB] getMusicDatabaseCursor!!");
        // Allows at most two select attempts. After a failed attempt the table is reset through
        // onUpgrade and the loop tries again; if both attempts fail, null is returned.
        int reTry = 2;
        do {
            try {
                if (mMusicDB != null) {
                    retCursor = mMusicDB.select();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // if there are some error, should clear table and create again
                if (mMusicDB != null) {
                    Log.d(LOGTAG, "[MBEAT][MusicDB] Reset music database because there are some errors happen!!");
                    mMusicDB.onUpgrade(mMusicDB.getDB(), 100, 100);
                }
                retCursor = null;
            } finally {
                reTry--;
            }
            Log.d(LOGTAG, "[MBEAT][MusicDB] retCursor = " + retCursor + ", reTry = " + reTry);
        } while (retCursor == null && reTry > 0);

        return retCursor;
    }

    /**
     * Runs at the start of every automatic or loading run, so nothing from an earlier track
     * carries over. mTransitionGenerator is created fresh rather than cleared.
     */
    private void resetAutoGenerationProcess() {
        mTransitionGenerator = new TransitionGenerator();
        mUpdatedScriptItemList.clear();
        mProcessedScriptItemList.clear();
        mBeatSampleList.clear();
        mBeatSampleUnitList.clear();
        mTransitionScriptItemList.clear();
        mTransitionScriptItemNumber = 0;
        mProcessedTransitionScriptItemListsIndex = 0;
        mProcessedTransitionScriptItemLists.clear();

        mBeatSampleIndexPrev = 0;
        bIsFirstTransition = true;
        mTransitionScriptItemPrevList = null;

        mLastTransitionTimeStamp = 0;
        mLastTransitionDuration = 0;

        mAudioStartTimeUs = 0;
        mAudioEndTimeUs = 0;

        mAudioScriptPathName = null;

        bIsForceStop = false;
        bUseExistScriptFile = false;
        // -100 marks that no temp script was replayed. With it, onStep's forced flush at total
        // minus one (-101) can never match, every flush publishes, and onStop's temp-save limit
        // falls back to MIN_CUT_TO_SAVE_TEMP_SCRIPT.
        mTotalScriptCutSizeInTempScript = -100;

        mClipsIsLessThanBeats = false;
    }

    /**
     * Set by ScriptPostProcess2 to the number of transition items it replayed. The analysis that
     * follows uses it to avoid publishing the groups that were already replayed.
     */
    int mTotalScriptCutSizeInTempScript;

    /**
     * Returns HAS_NO_SCRIPT when the table is empty or cannot be read. Otherwise it scans the rows
     * for mAudioPathName and stops at the first matching row. A match also loads
     * mAudioStartTimeUs, mAudioEndTimeUs and mAudioScriptPathName from that row. The database is
     * closed before returning.
     */
    private int searchMusicDatabase() {
        int scriptStatus = HAS_NO_SCRIPT;

        mMusicDB = getMusicDatabase();
        if (mMusicDB != null) {
            mMusicDBCursor = getMusicDatabaseCursor();
        }
        // An empty table or a failed select returns early, before mAudioPathName is turned into a
        // File.
        if (mMusicDBCursor != null && mMusicDBCursor.getCount() > 0) {
            if (mMusicDBCursor != null) {
                mMusicDBCursor.close();
            }
        } else {
            if (mMusicDBCursor != null) {
                mMusicDBCursor.close();
            }
            if (mMusicDB != null) {
                mMusicDB.close();
            }
            return scriptStatus;
        }

        // A row matches only when the music file's current length equals the stored size, so a
        // file replaced at the same path is analysed again.
        Cursor cursor = mMusicDB.getData(mAudioPathName);
        File musicFile = new File(mAudioPathName);
        if (cursor != null && cursor.getCount() > 0) {
            Log.d(LOGTAG, "[MBEAT][MusicDB2] Music Database -------------------------------->");
            cursor.moveToFirst();
            Log.d(LOGTAG, "[MusicDB2] cursor.getCount() = " + cursor.getCount());
            do {
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database PathName = " + cursor.getString(1));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database Beat Detection Option = " + cursor.getInt(2));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database Start Time = " + cursor.getLong(3));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database End Time = " + cursor.getLong(4));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database File Size = " + cursor.getLong(5));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database Script PathName = " + cursor.getString(6));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database Temp Script PathName = " + cursor.getString(7));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database Use temp or full script = " + cursor.getString(8));
                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database User clip number = " + cursor.getInt(9));

                Log.d(LOGTAG, "[MBEAT][MusicDB2] In Database Music File Size = " + musicFile.length());
                Log.d(LOGTAG, "[MBEAT][MusicDB2] mUserMusicStartTimeUs = " + mUserMusicStartTimeUs);
                Log.d(LOGTAG, "[MBEAT][MusicDB2] mUserMusicEndTimeUs = " + mUserMusicEndTimeUs);
                Log.d(LOGTAG, "[MBEAT][MusicDB2] mUserClipNumber = " + mUserClipNumber);
                // Check is the pathname is correct
                String returnPathName = cursor.getString(1);
                // Check beat detection option
                int returnOption = cursor.getInt(2);
                // For trimming
                long returnStartTime = cursor.getLong(3); // start time
                long returnEndTime = cursor.getLong(4); // end time
                // Check file size
                long returnFileSize = cursor.getLong(5);
                // Two script, full and temp
                String returnPathNameFull = cursor.getString(6); // full script
                String returnPathNameTemp = cursor.getString(7); // temp script
                // Has full or temp script
                int hasFullOrTemp = cursor.getInt(8);
                // User clip Number
                int returnUserClipNumber = cursor.getInt(9);

                // Options 0 and 2 reuse a row stored with option 0 or 2 and take the row's range
                // whatever the user trim is.
                if ((mBeatDetectionOption == 0 || mBeatDetectionOption == 2)
                        && (returnPathName.equals(mAudioPathName) && returnFileSize == musicFile.length() && (returnOption == 0 || returnOption == 2))) {
                    mAudioStartTimeUs = returnStartTime;
                    mAudioEndTimeUs = returnEndTime;
                    // Only one script existed, full or temp
                    if ((returnPathNameFull != null && hasFullOrTemp == ScriptGenerator.USE_FULL_SCRIPT)) {
                        mAudioScriptPathName = returnPathNameFull;
                        scriptStatus = HAS_FULL_SCRIPT;
                    } else if (returnPathNameTemp != null && hasFullOrTemp == ScriptGenerator.USE_TEMP_SCRIPT) {
                        mAudioScriptPathName = returnPathNameTemp;
                        scriptStatus = HAS_TEMP_SCRIPT;
                    }
                    // When change clip length, rebuild the script
                    if (mEnableVariableProjectDuration && returnUserClipNumber != mUserClipNumber) {
                        // For example, a script stored for 8 clips is not reused when the user now
                        // has 10. The range read from the row is still kept.
                        scriptStatus = HAS_NO_SCRIPT;
                    }
                    break;
                } else if ((mBeatDetectionOption != 0 && mBeatDetectionOption != 2)
                        && (returnPathName.equals(mAudioPathName) && returnFileSize == musicFile.length())
                        && (returnStartTime == mUserMusicStartTimeUs && returnEndTime == mUserMusicEndTimeUs)) {
                    // Other options need the stored range to equal the user trim; for example, a
                    // row for 15,000,000 to 45,000,000 is not reused after the start moves to
                    // 20,000,000.
                    mAudioStartTimeUs = returnStartTime;
                    mAudioEndTimeUs = returnEndTime;

                    // Only one script existed, full or temp
                    if ((returnPathNameFull != null && hasFullOrTemp == ScriptGenerator.USE_FULL_SCRIPT)) {
                        mAudioScriptPathName = returnPathNameFull;
                        scriptStatus = HAS_FULL_SCRIPT;
                    } else if (returnPathNameTemp != null && hasFullOrTemp == ScriptGenerator.USE_TEMP_SCRIPT) {
                        mAudioScriptPathName = returnPathNameTemp;
                        scriptStatus = HAS_TEMP_SCRIPT;
                    }
                    // When change clip length, rebuild the script
                    if (mEnableVariableProjectDuration && returnUserClipNumber != mUserClipNumber) {
                        scriptStatus = HAS_NO_SCRIPT;
                    }
                    break;
                }
            } while (cursor.moveToNext());
            Log.d(LOGTAG, "[MBEAT][MusicDB] Music Database <--------------------------------");
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mMusicDB != null) {
            mMusicDB.close();
        }

        return scriptStatus;
    }

    public void startAutoGenerationProcess() {
        Log.d(LOGTAG, "[MBEAT] startAutoGenerationProcess++");
        Log.d(LOGTAG, "[MBEAT][startAutoGenerationProcess] mAudioPathName = " + mAudioPathName);
        Log.d(LOGTAG, "[MBEAT][startAutoGenerationProcess] mBeatDetectionOption = " + mBeatDetectionOption);
        Log.d(LOGTAG, "[MBEAT][startAutoGenerationProcess] mZeroTheme = " + mZeroTheme);

        // 1 when the user trimmed the music to a nonzero start. It is passed to every
        // EffectGenerator created for this run.
        int isAudioVideoMication = (mUserMusicStartTimeUs != 0) ? 1 : 0;

        // The reset must come before the search, because searchMusicDatabase fills the range and
        // script path that the reset clears.
        resetAutoGenerationProcess();
        int foundScript = searchMusicDatabase();

        if (foundScript == HAS_FULL_SCRIPT) {
            Log.d(LOGTAG, "[MBEAT] Has full script, only load full script file");
            // Check is pathname correct
            String scriptFile = FileUtils.getExternalScriptFile(mContext, mZeroTheme);
            // A path from FileUtils.getExternalScriptFile replaces the cached path. It also sets
            // bUseExistScriptFile, which changes how generateEffect treats the groups.
            if (scriptFile != null) {
                mAudioScriptPathName = scriptFile;
                bUseExistScriptFile = true;
            }
            // Check is exist
            File localSriptFile = new File(mAudioScriptPathName);
            // onStart is called on the listener without a null check, so
            // SetScriptGeneratorListener must be called before this method. The replay then runs
            // on its own thread and this method returns.
            if (localSriptFile.exists()) {
                mEffectGenerator = new EffectGenerator(mZeroTheme, isAudioVideoMication, mEnableNewOutro,
                        mEnableDecorate3DContent);
                mScriptGeneratorListener.onStart();
                ScriptPostProcess fullscriptPostProcess = new ScriptPostProcess(this);
                Thread fullscriptPostProcessThread = new Thread(fullscriptPostProcess);
                fullscriptPostProcessThread.start();
                return;
            } else {
                // If the cached file is gone, the status drops to HAS_NO_SCRIPT and control falls
                // through to a fresh analysis below.
                mAudioScriptPathName = null;
                foundScript = HAS_NO_SCRIPT;
            }
        } else if (foundScript == HAS_TEMP_SCRIPT) {
            Log.d(LOGTAG, "[MBEAT] Has temp script, load temp script file");
            // Check is pathname correct
            String scriptFile = FileUtils.getExternalScriptFile(mContext, mZeroTheme);
            if (scriptFile != null) {
                mAudioScriptPathName = scriptFile;
                bUseExistScriptFile = true;
            }
            // Check is exist
            File localSriptFile = new File(mAudioScriptPathName);
            if (localSriptFile.exists()) {
                mEffectGenerator = new EffectGenerator(mZeroTheme, isAudioVideoMication, mEnableNewOutro,
                        mEnableDecorate3DContent);
                mScriptGeneratorListener.onStart();
                // ScriptPostProcess2 replays the temp script and then starts a new BeatAnalyzer
                // itself, so there is no analysis to start here.
                ScriptPostProcess2 tempScriptPostProcess = new ScriptPostProcess2(this);
                Thread mUserTempScriptThread = new Thread(tempScriptPostProcess);
                mUserTempScriptThread.start();
                return;
            } else {
                mAudioScriptPathName = null;
                foundScript = HAS_NO_SCRIPT;
            }
        }

        if (foundScript == HAS_NO_SCRIPT) {
            Log.d(LOGTAG, "[MBEAT] No script, new analysis");
            mBeatAnalyzer = new BeatAnalyzer(mAudioPathName, mContext, OUTRO_TIME);
            mBeatAnalyzer.setBeatAnalyzerListener(this);

            // for decorate
            mEffectGenerator = new EffectGenerator(mZeroTheme, isAudioVideoMication, mEnableNewOutro,
                    mEnableDecorate3DContent);
            mScriptGeneratorListener.onStart();
            // Option 1 analyses only the user trim range, option 0 passes 2 to start, and any
            // other value uses the analyzer's default start. ScriptPostProcess2 repeats the same
            // mapping.
            if (mBeatDetectionOption == 1) {
                mBeatAnalyzer.start(mUserMusicStartTimeUs, mUserMusicEndTimeUs);
            } else if (mBeatDetectionOption == 0) {
                mBeatAnalyzer.start(2);
            } else {
                mBeatAnalyzer.start();
            }
        }
        Log.d(LOGTAG, "[MBEAT] startAutoGenerationProcess--");
    }

    public void stopAllProcess() {
        Log.d(LOGTAG, "[MBEAT] stopAllProcess++");
        // The flag is set before the analyzer is stopped, so the onStop that follows takes the
        // temp-save branch instead of saving a full script.
        bIsForceStop = true;
        if (mBeatAnalyzer != null) {
            mBeatAnalyzer.stop();
        }
        Log.d(LOGTAG, "[MBEAT] stopAllProcess--");
    }

    public void startLoadingProcess() {
        Log.d(LOGTAG, "[MBEAT] startLoadingProcess++");
        resetAutoGenerationProcess();
        // With no project path or no script.json, the method returns without calling any listener
        // method.
        if (mProjectPath != null) {
            // read script file from project path
            File scriptFile = new File(mProjectPath, "script.json");
            if (scriptFile.exists()) {
                mAudioScriptPathName = scriptFile.getAbsolutePath();
                bUseExistScriptFile = true;
                // A loaded project passes 0 in place of isAudioVideoMication, whatever the user
                // trim is.
                mEffectGenerator = new EffectGenerator(mZeroTheme, 0, mEnableNewOutro, mEnableDecorate3DContent);
                mScriptGeneratorListener.onStart();
                ScriptPostProcess fullscriptPostProcess = new ScriptPostProcess(this);
                Thread fullscriptPostProcessThread = new Thread(fullscriptPostProcess);
                fullscriptPostProcessThread.start();
            }
        }
        Log.d(LOGTAG, "[MBEAT] startLoadingProcess--");
    }

    public ArrayList<ScriptItem> getUpdatedScriptItemList() {
        return mUpdatedScriptItemList;
    }

    public ArrayList<ScriptItem> getProcessedScriptItemList() {
        return mProcessedScriptItemList;
    }

    /**
     * Returns the group at the read cursor without advancing it, or null once the cursor is past
     * the last group published so far.
     */
    public ArrayList<ScriptItem> getProcessedTransitionScriptItemList() {
        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] getProcessedTransitionScriptItemList mProcessedTransitionScriptItemListsIndex = "
                + mProcessedTransitionScriptItemListsIndex);
        if (mProcessedTransitionScriptItemListsIndex < mProcessedTransitionScriptItemLists.size()) {
            return mProcessedTransitionScriptItemLists.get(mProcessedTransitionScriptItemListsIndex);
        } else
            return null;
    }

    public void cleanUpdatedScriptItemList() {
        mUpdatedScriptItemList.clear();
    }

    public void setNextProcessedTransitionScriptItemList() {
        // make use next group
        mProcessedTransitionScriptItemListsIndex++;
    }

    public EffectConfig getEffectConfig() {
        return ((mEffectGenerator != null) ? mEffectGenerator.getEffectConfig() : null);
    }

    boolean bIsFirstTransition = true;

    /**
     * Decorates the group at the read cursor, then replaces the updated list with the result and
     * appends it to the processed list. The caller advances the cursor separately with
     * setNextProcessedTransitionScriptItemList, and isLast marks the final group.
     */
    public void generateEffect(boolean isLast) {
        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] generateEffect++");

        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] generateEffect isLast = " + isLast);

        ArrayList<ScriptItem> scriptList = null;
        // Scripts that are analysed, or replayed from the cache without a FileUtils override, go
        // through EffectGenerator.decorateScripts; the others only receive the theme's default
        // template.
        if (!bUseExistScriptFile) {
            if (mEffectGenerator != null) {
                scriptList = mEffectGenerator.decorateScripts(getProcessedTransitionScriptItemList(), isLast);
            }
        } else {
            scriptList = getProcessedTransitionScriptItemList();
            applyDefaultColorTemplate(scriptList);
        }

        // A null result, which can happen when the cursor is past the last group, leaves both
        // output lists untouched.
        if (scriptList != null) {
            dumpInfo(scriptList);
            refreshUpdatedScriptItems(scriptList);
            refreshProcessedScriptItemList(scriptList, isLast);
        }

        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] generateEffect--");
    }

    public long getLastTransitionTimeStamp() {
        return mLastTransitionTimeStamp;
    }

    public long getLastTransitionDuration() {
        return mLastTransitionDuration;
    }

    public long getAudioStartTimeUs() {
        return mAudioStartTimeUs;
    }

    public long getAudioEndTimeUs() {
        return mAudioEndTimeUs;
    }

    private void dumpInfo(List<ScriptItem> list) {
        if (list != null) {
            Log.d(LOGTAG, "[MBEAT] dumpInfo(): scriptList size=" + list.size());
            for (int i = 0; i < list.size(); i++) {
                Log.d(LOGTAG, "[MBEAT] script " + i + " " + scriptItemToString(list.get(i)));
            }
        }
    }

    /**
     * Expects a non-null item. Each null component prints as "null", and each other component
     * prints as a bracketed list of its fields in a fixed order.
     */
    public static String scriptItemToString(ScriptItem item) {
        Effect effect = item.getEffect();
        Transition transition = item.getTransition();
        MediaSource source = item.getMediaSource();
        MpovCommand mpov = item.getMpovCommand();

        String effectStr;
        if (effect == null)
            effectStr = "null";
        else
            effectStr = "[" + effect.mType + "," + effect.mDuration + "," + effect.mStartRatio + ","
                    + effect.mEndRatio + "," + effect.x1 + "," + effect.x2 + "," + effect.y1 + "," + effect.y2
                    + "]";

        String transitionStr;
        if (transition == null)
            transitionStr = "null";
        else
            transitionStr = "[" + transition.mType + "," + transition.mInDuration + ","
                    + transition.mOutDuration + "]";

        String sourceStr;
        if (source == null)
            sourceStr = "null";
        else
            sourceStr = "[" + source.mType + "," + source.mImportance + "," + source.mFinalType + ","
                    + source.getHint() + "]";

        String mpovStr;
        if (mpov == null)
            mpovStr = "null";
        else
            mpovStr = "[" + mpov.mType + "," + mpov.mPar0 + "," + mpov.mPar1 + "," + mpov.mPar2 + ","
                    + mpov.mPar3 + "," + mpov.mPar4 + "," + mpov.mPar5 + "]";
        return "{index=" + item.getIndex() + ", timestamp=" + item.getTimeStamp() + ", defaultTemplate="
                + item.getDefaultTemplate() + ", effect=" + effectStr
                + ", transition=" + transitionStr + ", source=" + sourceStr + ", mpov=" + mpovStr + "}";
    }

    /**
     * Clears the list and refills it, so it holds only the most recently decorated group.
     */
    private void refreshUpdatedScriptItems(ArrayList<ScriptItem> scriptItemList) {
        cleanUpdatedScriptItemList();
        for (ScriptItem item : scriptItemList) {
            mUpdatedScriptItemList.add(item);
        }
    }

    private void refreshProcessedScriptItemList(ArrayList<ScriptItem> scriptItemList, boolean isLast) {
        // For a group other than the last, the final item is skipped because the next group starts
        // with that same boundary item. For example, with groups [A,B,C] and [C,D,E], the first
        // call appends A and B and the last call appends C, D and E.
        int listSize = ((isLast) ? scriptItemList.size() : scriptItemList.size() - 1);

        for (int i = 0; i < listSize; i++) {
            ScriptItem item = scriptItemList.get(i);
            mProcessedScriptItemList.add(item);
        }
    }

    /**
     * Stores a copy of the list, so callers may clear or reuse their own list after publishing it,
     * as onStep and the replay runnables do.
     */
    final void refreshProcessedTransitionScriptItemLists(ArrayList<ScriptItem> scriptItemList) {
        ArrayList<ScriptItem> scriptItemListTemp = new ArrayList<ScriptItem>();
        for (ScriptItem item : scriptItemList) {
            scriptItemListTemp.add(item);
        }
        if (mProcessedTransitionScriptItemLists != null) {
            mProcessedTransitionScriptItemLists.add(scriptItemListTemp);
        }

        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] mProcessedTransitionScriptItemLists.size() = "
                + mProcessedTransitionScriptItemLists.size());

        Log.d(LOGTAG, "Processed Script: mProcessedTransitionScriptItemLists.size() = "
                + mProcessedTransitionScriptItemLists.size());
        for (int i = 0; i < scriptItemListTemp.size(); i++) {
            Log.d(LOGTAG, "Processed Script, " + scriptItemToString(scriptItemListTemp.get(i)));
        }
    }

    /**
     * Walks backwards to the last item whose transition type is 1. For example, if the list ends
     * at 30,000,000 and that item is at 27,000,000, the timestamp becomes 27000 and the duration
     * 3000. If no item matches, both fields keep their earlier values.
     */
    final void getLastMediaSegmentInformation(ArrayList<ScriptItem> scriptItemList) {
        if (scriptItemList != null) {
            int listSize = scriptItemList.size();
            ScriptItem scriptItemTemp;
            long clipEndTimeStamp = scriptItemList.get(listSize - 1).getTimeStamp();
            for (int i = listSize - 1; i >= 0; i--) {
                scriptItemTemp = scriptItemList.get(i);
                if (scriptItemTemp.getTransition().mType == 1) {
                    mLastTransitionTimeStamp = scriptItemTemp.getTimeStamp() / 1000;
                    mLastTransitionDuration = (clipEndTimeStamp - scriptItemTemp.getTimeStamp()) / 1000;
                    return;
                }
            }
        }
    }

    private int mCollectedTransistionNumber;
    /**
     * Writes the complete transition list to the full-script file, then updates or inserts the
     * database row for the music path with USE_FULL_SCRIPT. Both the full and temp names are
     * recorded in the row.
     */
    private void saveTransitionScriptItems(ArrayList<ScriptItem> scriptItemList) {
        Log.d(LOGTAG, "[MBEAT] saveTransitionScriptItems scriptItemList.size() = " + scriptItemList.size());
        Log.d(LOGTAG, "[MBEAT] save FULL Analysis complete, scriptItemList.size() = " + scriptItemList.size());

        OutputStream outputStream = null;
        try {
            // Both names encode the analysed range, the music file size and the detection option;
            // for example, start 0, end 180000000, size 4200000 and option 2 give a name ending in
            // .0_180000000_4200000_2.json. Any change in these values produces a new file.
            File musicFile = new File(mAudioPathName);
            ScriptComposer composer = new ScriptComposer(mContext, scriptItemList);

            // Music file info
            String fullPathname = FileUtils.getMusicScriptRootDir().getAbsolutePath() + File.separatorChar
                    + FileUtils.getFilenameFromPathname(mAudioPathName) + "."
                    + String.valueOf(mAudioStartTimeUs) + "_" + String.valueOf(mAudioEndTimeUs) + "_"
                    + musicFile.length() + "_" + String.valueOf(mBeatDetectionOption) + ".json";
            String tempPathname = FileUtils.getMusicScriptRootDir().getAbsolutePath()
                    + File.separatorChar + FileUtils.getFilenameFromPathname(mAudioPathName) + "."
                    + String.valueOf(mAudioStartTimeUs) + "_" + String.valueOf(mAudioEndTimeUs) + "_"
                    + musicFile.length() + "_" + String.valueOf(mBeatDetectionOption)
                    + "_temp.json";

            File scriptPathnameFile = new File(fullPathname);
            outputStream = new BufferedOutputStream(new FileOutputStream(scriptPathnameFile));

            Log.d(LOGTAG, "[MBEAT][MusicDB] saveTransitionScriptItems mAudioPathName = " + mAudioPathName);
            Log.d(LOGTAG, "[MBEAT][MusicDB] saveTransitionScriptItems musicFile size = " + musicFile.length());
            Log.d(LOGTAG, "[MBEAT][MusicDB] saveTransitionScriptItems fullPathname = " + fullPathname);
            Log.d(LOGTAG, "[MBEAT][MusicDB] saveTransitionScriptItems tempPathname = " + tempPathname);

            // The file is written before the database is touched, so the row only points to a
            // script that has been composed.
            composer.compose(outputStream);

            // Update Music Database
            mMusicDB = getMusicDatabase();
            if (mMusicDB != null) {
                mMusicDBCursor = getMusicDatabaseCursor();
            }
            if (mMusicDBCursor != null) {
                Cursor updateCursor = mMusicDB.getData(mAudioPathName);
                // An existing row for the path is updated. If no row is updated, a new one is
                // inserted. If more than one row is updated, an exception is thrown, which the
                // catch below logs.
                if (updateCursor.getCount() > 0) {
                    updateCursor.moveToFirst();
                    // Update database information
                    int updateCount = mMusicDB.update(mAudioPathName, mBeatDetectionOption,
                            mAudioStartTimeUs, mAudioEndTimeUs, musicFile.length(), fullPathname,
                            tempPathname, ScriptGenerator.USE_FULL_SCRIPT, mUserClipNumber);
                    if (updateCount != 1) {
                        if (updateCount < 1) {
                            // Update fail, so insert new one
                            mMusicDBCursor.moveToLast();
                            mMusicDB.insert(mAudioPathName, mBeatDetectionOption, mAudioStartTimeUs,
                                    mAudioEndTimeUs, musicFile.length(), fullPathname, tempPathname,
                                    ScriptGenerator.USE_FULL_SCRIPT, mUserClipNumber);
                        } else {
                            // update more than one
                            throw (new Exception("Update more than one entry."));
                        }
                    }
                } else {
                    // Insert to database
                    mMusicDBCursor.moveToLast();
                    mMusicDB.insert(mAudioPathName, mBeatDetectionOption, mAudioStartTimeUs,
                            mAudioEndTimeUs, musicFile.length(), fullPathname, tempPathname,
                            ScriptGenerator.USE_FULL_SCRIPT, mUserClipNumber);
                }
                if (updateCursor != null) {
                    updateCursor.close();
                }
                mMusicDBCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The database is closed here on every path, including after an exception. The cursors
            // are closed only inside the try block.
            if (mMusicDB != null) {
                mMusicDB.close();
            }
        }
    }

    /**
     * Same steps as saveTransitionScriptItems, but the list goes to the _temp.json file and the
     * row is marked USE_TEMP_SCRIPT, so the next search reports HAS_TEMP_SCRIPT.
     */
    private void saveTempTransitionScriptItems(ArrayList<ScriptItem> scriptItemList) {
        Log.d(LOGTAG, "[MBEAT][MusicDB2] saveTempTransitionScriptItems scriptItemList.size() = "
                + scriptItemList.size());
        Log.d(LOGTAG, "[MBEAT][MusicDB2] save TEMP Analysis NOT complete, scriptItemList.size() = "
                + scriptItemList.size());

        OutputStream outputStream = null;
        try {
            File musicFile = new File(mAudioPathName);
            ScriptComposer composer = new ScriptComposer(mContext, scriptItemList);

            // Music file info
            String fullPathname = FileUtils.getMusicScriptRootDir().getAbsolutePath() + File.separatorChar
                    + FileUtils.getFilenameFromPathname(mAudioPathName) + "."
                    + String.valueOf(mAudioStartTimeUs) + "_" + String.valueOf(mAudioEndTimeUs) + "_"
                    + musicFile.length() + "_" + String.valueOf(mBeatDetectionOption) + ".json";
            String tempPathname = FileUtils.getMusicScriptRootDir().getAbsolutePath() + File.separatorChar
                    + FileUtils.getFilenameFromPathname(mAudioPathName) + "."
                    + String.valueOf(mAudioStartTimeUs) + "_" + String.valueOf(mAudioEndTimeUs) + "_"
                    + musicFile.length() + "_" + String.valueOf(mBeatDetectionOption)
                    + "_temp.json";

            File scriptPathnameFile = new File(tempPathname);
            outputStream = new BufferedOutputStream(new FileOutputStream(scriptPathnameFile));

            Log.d(LOGTAG, "[MBEAT][MusicDB2] saveTransitionScriptItems mAudioPathName = " + mAudioPathName);
            Log.d(LOGTAG, "[MBEAT][MusicDB2] saveTransitionScriptItems musicFile size = " + musicFile.length());
            Log.d(LOGTAG, "[MBEAT][MusicDB2] saveTransitionScriptItems tempPathname = " + tempPathname);
            Log.d(LOGTAG, "[MBEAT][MusicDB2] saveTransitionScriptItems fullPathname = " + fullPathname);

            composer.compose(outputStream);

            // Update Music Database
            mMusicDB = getMusicDatabase();
            if (mMusicDB != null) {
                mMusicDBCursor = getMusicDatabaseCursor();
            }
            if (mMusicDBCursor != null) {
                Cursor updateCursor = mMusicDB.getData(mAudioPathName);
                if (updateCursor.getCount() > 0) {
                    updateCursor.moveToFirst();
                    // Update database information
                    int updateCount = mMusicDB.update(mAudioPathName, mBeatDetectionOption,
                            mAudioStartTimeUs, mAudioEndTimeUs, musicFile.length(), fullPathname,
                            tempPathname, ScriptGenerator.USE_TEMP_SCRIPT, mUserClipNumber);
                    if (updateCount != 1) {
                        if (updateCount < 1) {
                            // Update fail, so insert new one
                            mMusicDBCursor.moveToLast();
                            mMusicDB.insert(mAudioPathName, mBeatDetectionOption, mAudioStartTimeUs,
                                    mAudioEndTimeUs, musicFile.length(), fullPathname, tempPathname,
                                    ScriptGenerator.USE_TEMP_SCRIPT, mUserClipNumber);
                        } else {
                            // update more than one
                            throw (new Exception("Update more than one entry."));
                        }
                    }
                } else {
                    mMusicDBCursor.moveToLast();
                    // Insert to database
                    mMusicDB.insert(mAudioPathName, mBeatDetectionOption, mAudioStartTimeUs, mAudioEndTimeUs,
                            musicFile.length(), fullPathname, tempPathname, ScriptGenerator.USE_TEMP_SCRIPT, mUserClipNumber);
                }
                if (updateCursor != null) {
                    updateCursor.close();
                }
                mMusicDBCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mMusicDB != null) {
                mMusicDB.close();
            }
        }
    }

    /**
     * Requires more than five transitions, and then either no earlier group in this run, or an
     * elapsed time plus 150 ms per transition that exceeds half the previous group's span. For
     * example, with a 10000 ms span the threshold is 5000: with 8 transitions and 2000 ms elapsed
     * the total is 3200 and gives false, while with 4000 ms elapsed it is 5200 and gives true.
     */
    final boolean getNextSlotAvailable(int transitionScriptItemNumber) {
        if (transitionScriptItemNumber > 5 && (mRunTimeStartMs < 0 || System.currentTimeMillis() - mRunTimeStartMs + DEFAULT_TIME_COST_PER_CUT * transitionScriptItemNumber > (long) (mRunTimePrevSlotMs * DELAY_SLOT_RATIO)))
            return true;
        return false;
    }

    /**
     * Used for loaded scripts instead of EffectGenerator. Every non-null item gets the template id
     * of the theme named by mZeroTheme.
     */
    private void applyDefaultColorTemplate(ArrayList<ScriptItem> scriptItemList) {
        if (scriptItemList == null) return;

        ZeroTheme theme = new ZeroTheme(mZeroTheme);
        int id = theme.getTemplate();
        for (ScriptItem item : scriptItemList) {
            if (item == null) continue;
            item.setDefaultTemplate(id);
        }
    }

    final ArrayList<ScriptItem> mergeCuts(ArrayList<ScriptItem> scriptItemList) {
        Log.d(LOGTAG, "[MBEAT][MPLV2] Disable merge cuts!!");
        return scriptItemList;
    }

    @Override
    public String onGetBeatsScriptFileName() {
        // Check is the audio from zoe music
        String beatsScriptFile = null;
        // Only tracks recognised by ZoeLibraryMusicPicker get a beats file name; for any other
        // track this returns null.
        if (ZoeLibraryMusicPicker.isZoeMusic(mAudioPathName)) {
            Log.d(LOGTAG, "[MBEAT][JordanTest1] onGetBeatsScriptFileName mAudioPathName is Zoe music");
            // The name is lower-cased and spaces become underscores; for example, "Morning Run"
            // maps to morning_run.json under BEATS_SCRIPT_PATH.
            String zoeMusicName = ZoeLibraryMusicPicker.getZoeMusicName(mAudioPathName)
                    .toLowerCase().replace(" ", "_"); // Change to lowcase and
                                                      // replace SPACE to "_"
            beatsScriptFile = FileUtils.getExternalAppRootDir().getAbsolutePath() + BEATS_SCRIPT_PATH
                    + zoeMusicName + ".json";
            Log.d(LOGTAG, "[MBEAT][JordanTest1] onGetBeatsScriptFileName beatsScriptFile = "
                    + beatsScriptFile);
        }
        return beatsScriptFile;
    }

    @Override
    public void onStart(long startTimeUs, long endTimeUs) {

        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] onStart startTimeUs = " + startTimeUs
                + ", endTimeUs = " + endTimeUs);
        // The generator is first initialised at the analyser's start time and then again at 0
        // below, so the second call is the one that stays in effect.
        mTransitionGenerator.initTransitionGenerator(startTimeUs);

        // The reported range replaces the current one only when start is before end; otherwise the
        // range from the database or the reset stays.
        if (startTimeUs < endTimeUs) {
            mAudioStartTimeUs = startTimeUs;
            mAudioEndTimeUs = endTimeUs;
            mProjectEndTimeUs = endTimeUs;
        }

        // For music file entire length
        mTransitionGenerator.initTransitionGenerator(0);

        // For auto clip speed
        mRunTimeStartMs = -1;
        // Counts transitions from this analysis only. onStep compares it with the clip limit and
        // with the replayed temp-script total.
        mCollectedTransistionNumber = 0;

        mClipsIsLessThanBeats = false;
    }

    @Override
    public void onStep(long position, int type) {

        // Every step is recorded, whatever its type, so later createTransitions ranges cover all
        // the samples.
        BeatSampleUnit sample = new BeatSampleUnit(this, position, type);
        mBeatSampleUnitList.add(sample);

        if (!mClipsIsLessThanBeats) {
            // Only type 1 steps trigger transition building. After the clip limit is reached,
            // steps are still recorded but no longer processed.
            if (type == 1) {
                Log.d(LOGTAG, "[MBEAT][MMMMM][ScriptGenerator] onStep beat =  " + position + ", type = " + type + ", start = " + mBeatSampleIndexPrev + ", end = " + (mBeatSampleUnitList.size() - 1) );
                // Builds transitions from the samples between the previous boundary and the newest
                // sample, and keeps the returned index as the start of the next range.
                mBeatSampleIndexPrev = mTransitionGenerator.createTransitions(mBeatSampleUnitList, mBeatSampleIndexPrev, mBeatSampleUnitList.size() - 1);
                if (mTransitionGenerator.getUpdatedTransition().size() > 0) {
                    // if there's transition array and mTransitionScriptItemPrevList is not null, store it
                    if (mTransitionScriptItemPrevList != null && mTransitionScriptItemPrevList != null) {
                        // The previous batch is committed only when a newer batch exists, so the
                        // most recent batch is always held back until the next beat or onStop.
                        mTransitionScriptItemList.addAll(mTransitionScriptItemPrevList);
                        mTransitionScriptItemNumber++;
                        mCollectedTransistionNumber++;
                    }
                    // ArrayList.clone gives a shallow copy, so later changes to the generator's
                    // list do not alter the held batch, but the ScriptItem objects are shared.
                    mTransitionScriptItemPrevList = (ArrayList) mTransitionGenerator.getUpdatedTransition().clone();

                    Log.d(LOGTAG, "[MBEAT][ScriptGenerator] onStep mTransitionScriptItemNumber =  " + mTransitionScriptItemNumber + " mCollectedTransistionNumber = " + mCollectedTransistionNumber);

                    // A flush happens when option 0 timing allows it, or when the collected count
                    // reaches the replayed temp total minus one. For example, with a temp total of
                    // 30, it is forced at 29 so that grouping restarts where the replay ended.
                    if ((mOption == 0 && getNextSlotAvailable(mTransitionScriptItemNumber))
                            || mCollectedTransistionNumber == mTotalScriptCutSizeInTempScript - 1) {

                        // Merge cuts
                        mTransitionScriptItemList = mergeCuts(mTransitionScriptItemList);
                        // Start checkpoint for estimate run time
                        {
                            Log.d(LOGTAG, "[MBEAT][MDS] mAudioStartTimeUs = " + mAudioStartTimeUs + " mAudioEndTimeUs = " + mAudioEndTimeUs);
                            // The span of the group in milliseconds. A group starting at 0 is
                            // measured from mAudioStartTimeUs; for example, 12,000,000 minus
                            // 2,000,000 gives 10000.
                            if (mTransitionScriptItemList.get(0).getTimeStamp() == 0) {
                                mRunTimePrevSlotMs = (mTransitionScriptItemList.get(mTransitionScriptItemList.size() - 1).getTimeStamp() - mAudioStartTimeUs) / 1000;
                            } else {
                                mRunTimePrevSlotMs = (mTransitionScriptItemList.get(mTransitionScriptItemList.size() - 1).getTimeStamp() - mTransitionScriptItemList.get(0).getTimeStamp()) / 1000;
                            }
                            // calculate estimate run time for previous group
                            mRunTimeStartMs = System.currentTimeMillis();
                        }

                        // Update page
                        if (mCollectedTransistionNumber > mTotalScriptCutSizeInTempScript - 1) {
                            // Reached only when the collected count exceeds the temp total minus
                            // one. Groups up to the replayed total were already published by
                            // ScriptPostProcess2, and with the -100 sentinel every flush
                            // publishes.
                            refreshProcessedTransitionScriptItemLists(mTransitionScriptItemList);
                            if (bIsFirstTransition) {
                                mScriptGeneratorListener.onFirstTransitionScriptUpdate();
                                bIsFirstTransition = false;
                            } else {
                                mScriptGeneratorListener.onTransitionScriptUpdate();
                            }
                        }

                        // Reset the list for storing new data
                        mTransitionScriptItemList.clear();

                        // add mTransitionScriptItemPrevList 's last one ScriptItem to list for
                        // concatenate with next one
                        mTransitionScriptItemList.add(mTransitionScriptItemPrevList.get(mTransitionScriptItemPrevList.size() - 1));
                        // The next group starts with the held batch's last item, so this count
                        // restarts at 1 to include it.
                        mTransitionScriptItemNumber = 1;
                    }
                    Log.d(LOGTAG, "[MBEAT] onStep mCollectedTransistionNumber = " + mCollectedTransistionNumber + "; mUserClipNumber = " + mUserClipNumber);
                    // check if collected transitions reached the clip's number
                    int limitedNumber = mAudioStartTimeUs != 0 ? mUserClipNumber : mUserClipNumber - 1;
                    if (mEnableVariableProjectDuration && mCollectedTransistionNumber >= limitedNumber) {
                        if (mBeatAnalyzer != null) {
                            // The analyzer is stopped directly rather than through stopAllProcess.
                            // In this class bIsForceStop is set only there, so onStop still saves
                            // a full script.
                            mBeatAnalyzer.stop();
                        }
                        mClipsIsLessThanBeats = true;
                        Log.d(LOGTAG, "[MBEAT] onStep mTransitionScriptItemPrevList.size() = " + mTransitionScriptItemPrevList.size());
                        ScriptItem scriptItem = mTransitionScriptItemPrevList.get(mTransitionScriptItemPrevList.size() - 1).clone();
                        // Adds one more item OUTRO_TIME after the last one, with the next index,
                        // unless the last item is already at or past the end; for example, an item
                        // at 20,000,000 gives a new item at 25,500,000.
                        if (scriptItem.getTimeStamp() < mAudioEndTimeUs) {
                            scriptItem.setTimeStamp(ScriptGenerator.OUTRO_TIME + scriptItem.getTimeStamp());
                            scriptItem.setIndex(scriptItem.getIndex() + 1);
                            mTransitionScriptItemPrevList.add(scriptItem);
                            mTransitionGenerator.addTransition(scriptItem);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onStop() {
        // If no batch was ever produced, nothing is published and only the saving and listener
        // steps below run.
        if (mTransitionScriptItemPrevList != null) {
            // On a natural end or a clip-limit stop, the final item's transition type is cleared
            // to 0. After stopAllProcess it is left unchanged.
            if (!bIsForceStop || mClipsIsLessThanBeats) {
                // Clear the transition type of the last item
                Transition listLastTransition = mTransitionScriptItemPrevList.get(mTransitionScriptItemPrevList.size() - 1).getTransition();
                listLastTransition.mType = 0;
                mTransitionScriptItemPrevList.get(mTransitionScriptItemPrevList.size() - 1).setTransition(listLastTransition);
            }
            // Store last mTransitionScriptItemPrevList to mTransitionScriptItemList
            mTransitionScriptItemList.addAll(mTransitionScriptItemPrevList);
            // Merge cut
            mTransitionScriptItemList = mergeCuts(mTransitionScriptItemList);
            // Publishes the remaining items as the last group and records the last transition
            // position from the same list.
            refreshProcessedTransitionScriptItemLists(mTransitionScriptItemList);
            getLastMediaSegmentInformation(mTransitionScriptItemList);
        }

        // Update project end time for variable duration
        if (mClipsIsLessThanBeats) {
            // For a clip-limit stop, the project ends at the last item, including the outro item
            // added in onStep. The listener receives this time in milliseconds.
            mProjectEndTimeUs = mTransitionScriptItemList.get(mTransitionScriptItemList.size() - 1).getTimeStamp();
            mScriptGeneratorListener.onUpdateProjectEndTime(mProjectEndTimeUs / 1000);
        }

        Log.d(LOGTAG, "[MBEAT][MusicDB] bIsForceStop = " + bIsForceStop);
        // A forced stop saves a temp script only when the generator holds more transitions than
        // the larger of 10 and the replayed total; for example, with a replayed total of 25, at
        // least 26 are needed.
        if (!bIsForceStop) {
            // For storing full transition script
            saveTransitionScriptItems(mTransitionGenerator.getTransition());
        } else {
            int transitionLimit = mTotalScriptCutSizeInTempScript < MIN_CUT_TO_SAVE_TEMP_SCRIPT
                    ? MIN_CUT_TO_SAVE_TEMP_SCRIPT : mTotalScriptCutSizeInTempScript;
            // If transition number less that min value then don't save
            if (mTransitionGenerator.getTransisitonNum() > transitionLimit) {
                // For storing temp transition script
                saveTempTransitionScriptItems(mTransitionGenerator.getTransition());
            }
        }

        // Check if it's first, then update all processed transition script
        if (bIsFirstTransition) {
            // If no group was announced during the run, the single group is reported as the full
            // script; otherwise it is reported as the last update.
            mScriptGeneratorListener.onFullTransitionScriptUpdate();
            bIsFirstTransition = false;
        } else {
            mScriptGeneratorListener.onLastTransitionScriptUpdate();
        }
        mTransitionScriptItemList.clear();

        // The listener's onStop comes after the save, so the database row is already written when
        // it is called.
        mScriptGeneratorListener.onStop();
    }

    @Override
    public void onError() {
        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] onError++");
        // Analyzer errors are forwarded unchanged; the state collected so far is not cleared here.
        mScriptGeneratorListener.onError();
        Log.d(LOGTAG, "[MBEAT][ScriptGenerator] onError--");
    }
}
