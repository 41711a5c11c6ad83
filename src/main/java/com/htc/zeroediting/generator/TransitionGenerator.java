/*
 * Turns a list of beat sample units into ScriptItems, one per accepted beat, in chunks over index
 * ranges. The first call on an empty list always records its starting beat. Later beats are kept
 * only when strictly after the last recorded timestamp. Beats of type 1 get a TRANS_NONE
 * transition and a weighted random media source, and they count toward getTransisitonNum. Beats of
 * type 2 get TRANS_NULL and TYPE_NONE. mTransitionScriptItemList accumulates every item across
 * calls, while mUpdatedTransitionScriptItemList holds only those from the latest createTransitions
 * call. Script indices keep increasing across calls.
 */
package com.htc.zeroediting.generator;

import android.util.Log;

import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.MediaSource;
import com.htc.zeroediting.script.component.MpovCommand;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TransitionGenerator {
    private final static String LOGTAG = "TransitionGenerator";
    private static final long TRANSITION_THRESHOLD_MIN = 0;
    private static final long TRANSITION_THRESHOLD_MAX = 5000000;
    private int mScriptIndex = 0;
    private int mTransitionNum = 0;
    /**
     * Timestamp of the last beat turned into a ScriptItem. A beat must be strictly later than this
     * to produce another item.
     */
    private long mProcessedBeat = 0;
    private ArrayList<ScriptItem> mTransitionScriptItemList = new ArrayList<ScriptItem>();
    private ArrayList<ScriptItem> mUpdatedTransitionScriptItemList = new ArrayList<ScriptItem>();
    private MediaSourceChoice[] mLocalMediaSourceCandidates;
    private float mRandomBase;
    private Random mRandom;
    
    public TransitionGenerator() {
        mRandom = new Random();
        mProcessedBeat = 0;
    }

    /**
     * Lets a caller make beats at or before lastBeat be ignored. If the item list is still empty,
     * checkFirstTransition overrides this with the first beat's timestamp.
     */
    public void initTransitionGenerator(long lastBeat) {
        mProcessedBeat = lastBeat;
    }

    public void addTransition(ScriptItem scriptItem) {
        mTransitionScriptItemList.add(scriptItem);
    }

    /**
     * Returns the live accumulating list, so later createTransitions calls keep adding to what the
     * caller holds.
     */
    public ArrayList<ScriptItem> getTransition() {
        return mTransitionScriptItemList;
    }

    private void addUpdatedTransition(ScriptItem scriptItem) {
        mUpdatedTransitionScriptItemList.add(scriptItem);
    }

    public ArrayList<ScriptItem> getUpdatedTransition() {
        return mUpdatedTransitionScriptItemList;
    }

    private void clearUpdatedTransition() {
        mUpdatedTransitionScriptItemList.clear();
    }
    
    /**
     * Runs only while no item exists yet, so the first chunk's starting beat is always emitted.
     * Because mProcessedBeat becomes that same timestamp, the loop's strict > check does not emit
     * it a second time.
     */
    private void checkFirstTransition(long currentTimeStamp, int currentType) {
        if(mTransitionScriptItemList.size() == 0)
        {
            ScriptItem item = null;
            Transition transition = null;
            Effect effect = null;
            MediaSource mediaSource = null;
            MpovCommand mpovCommand = null;
            if (currentType == 1) {
                mTransitionNum ++;
            }
            item = new ScriptItem(mScriptIndex);
            mScriptIndex ++;
            transition = createTransitionScriptItem(currentType);
            effect = createEffectScriptItem();
            mediaSource = createMediaSourceScriptItem(currentType);
            mpovCommand = createMpovCommandScriptItem();
            item.setTimeStamp(currentTimeStamp);
            item.setTransition(transition);
            item.setEffect(effect);
            item.setMediaSource(mediaSource);
            item.setMpovCommand(mpovCommand);
            addTransition(item);
            addUpdatedTransition(item);
            mProcessedBeat = currentTimeStamp;
        }
    }

    /**
     * Any type other than 1 or 2 leaves mType at whatever default Transition sets.
     */
    private Transition createTransitionScriptItem(int type) {
        Transition transition = new Transition();
        if(type == 1)
        {
            transition.mType = Transition.TRANS_NONE;
        }
        else if(type == 2)
        {
            transition.mType = Transition.TRANS_NULL;
        }
        return transition;
    }

    private Effect createEffectScriptItem() {
        Effect effect = new Effect();
        effect.mType = Effect.EFFECT_NONE;
        return effect;
    }

    private MediaSource createMediaSourceScriptItem() {
        MediaSource mediaSource = new MediaSource();
        mediaSource.mType = MediaSource.TYPE_NONE;
        return mediaSource;
    }

    private MpovCommand createMpovCommandScriptItem() {
        MpovCommand mpovCommand = new MpovCommand();
        mpovCommand.mType = MpovCommand.MPOV_NONE;
        return mpovCommand;
    }
    
    // Returns the index of the last beat that produced a transition, or bsuStart if none did.
    public int createTransitions(ArrayList<BeatSampleUnit> bsuList, int bsuStart, int bsuEnd) {
        long currentTimeStamp = 0;
        int currentType = 0;
        ScriptItem item = null;
        Transition transition = null;
        Effect effect = null;
        MediaSource mediaSource = null;
        MpovCommand mpovCommand = null;
        int index = bsuStart;
        int lastIndex = bsuStart;

        if(bsuStart==0) {
            createCandidates();
        }
        
        // Cleared before the first-item check, so getUpdatedTransition reports exactly what this
        // call added, including that first item.
        clearUpdatedTransition();
        checkFirstTransition(bsuList.get(index).getTimeStamp(),
                bsuList.get(index).getType());
        
        while(index <= bsuEnd) {
            currentTimeStamp = bsuList.get(index).getTimeStamp();
            currentType = bsuList.get(index).getType();

            // A type-2 beat whose timestamp is not earlier than the next beat's is dropped.
            // Example: beat at 900000 followed by one at 900000 is skipped. The last beat in the
            // range is never checked this way.
            if(index+1<=bsuEnd
                    && currentType == 2
                    && currentTimeStamp>=bsuList.get(index+1).getTimeStamp()) {
                Log.d(LOGTAG, "[MBEAT][MMMMM][createTransitions] Skip invalid effect: index = " + index
                        + " beatCurr = " + currentTimeStamp + " beatNext = " + bsuList.get(index+1).getTimeStamp());
                index ++;
                continue;
            }

            // With the threshold at 0, this keeps only strictly increasing timestamps and drops
            // duplicates of the last emitted beat.
            if((currentTimeStamp - mProcessedBeat) > TRANSITION_THRESHOLD_MIN) {
                if (currentType == 1) {
                    mTransitionNum ++;
                }
                item = new ScriptItem(mScriptIndex);
                mScriptIndex ++;
                transition = createTransitionScriptItem(currentType);
                effect = createEffectScriptItem();
                mediaSource = createMediaSourceScriptItem(currentType);
                mpovCommand = createMpovCommandScriptItem();
                item.setTimeStamp(currentTimeStamp);
                item.setTransition(transition);
                item.setEffect(effect);
                item.setMediaSource(mediaSource);
                item.setMpovCommand(mpovCommand);
                addTransition(item);
                addUpdatedTransition(item);
                mProcessedBeat = currentTimeStamp;
                lastIndex = index;
            }
            index ++;
        }

        return lastIndex;
    }
    

    /**
     * Only type-1 beats draw a random source. Type 2 forces TYPE_NONE, and other types keep
     * MediaSource's default.
     */
    private MediaSource createMediaSourceScriptItem(int type) {
        MediaSource mediaSource = new MediaSource();
        if(type == 1) {
            mediaSource.mType = selectMediaSource();
        } else if(type == 2) {
            mediaSource.mType = MediaSource.TYPE_NONE;
        }
        Log.d(LOGTAG, "createMediaSourceScriptItem transition_type = " + type + " MediaSource =  " + mediaSource.mType);
        return mediaSource;
    }
    
    /**
     * Three equal weights of 0.3 give mRandomBase 0.9, so each source is picked with probability
     * about one third.
     */
    private void createCandidates() {
        mLocalMediaSourceCandidates = new MediaSourceChoice[] {
            new MediaSourceChoice(this, MediaSource.TYPE_SOURCE_VIDEO_ZOE, 0.3f),
            new MediaSourceChoice(this, MediaSource.TYPE_SOURCE_VIDEO, 0.3f),
            new MediaSourceChoice(this, MediaSource.TYPE_SOURCE_IMAGE, 0.3f)
        };

        mRandomBase = 0f;
        for (MediaSourceChoice candi : mLocalMediaSourceCandidates) {
           mRandomBase += candi.getWeight();
        }
    }

    /**
     * Weighted pick over cumulative weights. Example: nextFloat 0.5 gives random 0.45. That
     * exceeds the first bound 0.3 but is at most 0.6, so TYPE_SOURCE_VIDEO is returned. mRandom is
     * unseeded, so choices differ between runs.
     */
    private int selectMediaSource() {
        List<MediaSourceChoice> candidates = Arrays.asList(mLocalMediaSourceCandidates);
        if (candidates.size() <= 0)
            return 0;

        float randomBase = mRandomBase;

        /* trivial case */
        if (randomBase <= 0f)
            return 0;

        float random = randomBase * mRandom.nextFloat();

        float base = 0f;
        for (MediaSourceChoice candi : candidates) {
            float weight = candi.getWeight();
            if (random <= base + weight)
                return candi.getMediaSource();
            base += weight;
        }

        // Reached only if rounding leaves random above the summed weights. Returns 0, the same
        // value as the empty and zero-weight cases.
        return 0;
    }

    public int getTransisitonNum() {
        return mTransitionNum;
    }

    /**
     * Pairs a media source type with its selection weight. Weights need not sum to 1 because
     * selectMediaSource scales by their total.
     */
    public static class MediaSourceChoice {

        final TransitionGenerator generator;

        private int mediaSource;
        private float weight;

        public MediaSourceChoice(TransitionGenerator generator, int mediaSource, float weight) {
            this.generator = generator;
            this.mediaSource = mediaSource;
            this.weight = weight;
        }
        public int getMediaSource() {
            return this.mediaSource;
        }

        public float getWeight() {
            return this.weight;
        }
    }
}
