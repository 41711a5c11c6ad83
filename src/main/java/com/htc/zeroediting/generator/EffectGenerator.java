/*
 * Assigns transitions, per-look effects, multi-view commands and overlay texture layers to a
 * timeline of ScriptItem objects, picking randomly by weight from candidate tables chosen by theme
 * name. The constructor fills those tables from hard-coded per-theme values and then lets a JSON
 * effect profile on disk replace the transition and layer tables. decorateScripts clones the
 * input, splits it into cuts at each script whose transition type is non-zero, and passes each cut
 * to decorateACut, or the final cut to one of two outro builders. decorateACut tries a multi-view
 * layout, then a weighted effect set, then a transition look, then adds overlay layers and
 * per-look effects, sorts by timestamp and stamps the theme template. Cut counters and the
 * previous pick for each category persist in fields between calls, while the partial-show counters
 * are static and shared by all instances.
 */
package com.htc.zeroediting.generator;

import android.util.Log;

import com.htc.zeroediting.ZeroTheme;
import com.htc.zeroediting.generator.mpov.MpovLayout;
import com.htc.zeroediting.generator.mpov.MpovView;
import com.htc.zeroediting.script.component.Effect;
import com.htc.zeroediting.script.component.MediaSource;
import com.htc.zeroediting.script.component.MpovCommand;
import com.htc.zeroediting.script.component.ScriptItem;
import com.htc.zeroediting.script.component.Transition;
import com.htc.zeroediting.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Decoration state lives in instance fields and is not reset between calls: mCutIndex and
 * mCutNumber start at zero only in the constructor, decorateScripts adds to mCutNumber on every
 * call, and the previous-choice fields keep steering the no-repeat rule across cuts, so a second
 * call on the same instance sees the counters and histories left by the first.
 */
public class EffectGenerator {

    private static final String TAG = "EffectGenerator";
    /**
     * TAG_EG carries constructor, outro and error messages, while TAG carries the
     * before-decoration dumps and the path taken inside decorateACut; several debug lines use the
     * literal class name instead of either constant.
     */
    private static final String TAG_EG = "EffectGenerator" + "-mira-eg";

    private static final boolean TEST_5PLUS = false;    // for test

    /**
     * initForTheme sets this to true for every theme, which keeps image and video effect histories
     * apart in getCandidates, getPrevChoice and setPrevChoice and turns off the three feature
     * flags derived from it.
     */
    private boolean IS_5PLUS;
    private EffectConfig mEffectConfig;

    /**
     * Compile-time switch for all the verbose logging; with it false, only the error logs and
     * printed stack traces remain.
     */
    private static final boolean LOG_EG = true;

    /**
     * When true, decorateACut inserts the result of decorateCutWithFakeDuoEffect directly after
     * the first script of each decorated cut.
     */
    private boolean mEnableDecorate3DContent = false;

    /**
     * Attribute passed to decorateACut for one cut: FIRST keeps the cut's original transition and
     * draws a first-cut overlay, LAST draws a last-cut overlay and, with the new outro on, passes
     * the head script through untouched; NONE gets neither treatment.
     */
    private static final int CUT_ATTRIBUTE_NONE = 0;
    private static final int CUT_ATTRIBUTE_FIRST = 1;
    private static final int CUT_ATTRIBUTE_LAST = 2;

    /**
     * decorateCutWithPartialShow passes PARTIAL_SHOW_NUM - 1, that is 3, as the fourth argument of
     * the first script's type 256 effect.
     */
    public static final int PARTIAL_SHOW_NUM = 4;
    /**
     * Static, so each constructor call resets these for every instance in the process, not only
     * for the one being built.
     */
    static int partialShowIntervalCount = 0;
    static boolean hasPartialShowBefore = false;
    public static final int PARTIAL_SHOW_MIN_DURATION = 1500000;

    /**
     * Copied from the first script's media source at the start of each decorateACut call and read
     * by its helpers, so they hold the current cut's values only while that call runs. Value 32
     * routes to the image tables, 64 to the video tables and 96, together with at least two views
     * in the layout, to the multi-view path.
     */
    private int mCutSourceFinalType = 0;
    private int mCutSourceHintType = 0;
    private int mNumberInLayout = 0;
    private MpovLayout mMpovLayout;
    /**
     * Template id from ZeroTheme, stamped onto every script decorateACut and the outro builders
     * emit through setDefaultTemplate.
     */
    private int mTemplate = 0;

    /**
     * All three are set to !IS_5PLUS and therefore false, so the enhancing-effect and long-effect
     * tables are never built and the long-effect branch in selectEffect never runs.
     */
    private boolean ENABLE_PARTIAL_SHOW;
    private boolean ENHANCE_TRANSITION;
    private boolean ENABLE_LONG_EFFECT;
    /**
     * When true, initForTheme looks for a per-theme JSON profile that can replace the transition
     * and layer tables.
     */
    private boolean ENABLE_EFFECT_PROFILE = true;

    /**
     * mCutIndex counts cuts already passed to decorateACut and is compared with mFirstCut and with
     * mCutNumber - 1 to pick the cut attribute.
     */
    private int mCutIndex;
    /**
     * mCutNumber is the count of scripts with a non-zero transition minus one, added to on each
     * decorateScripts call.
     */
    private int mCutNumber;
    private int mFirstCut;
    private int test1_1, test1_2, test1_3, test1_4, test1_5, test1_6, test1_7, test1_total;

    /**
     * Unseeded, so the same script list can decorate differently on every run.
     */
    private Random mRand;

    /**
     * Each candidate table is paired with the Choice last taken from it; selectAmong redraws while
     * the draw equals that previous Choice, so when at least two candidates pass its filter the
     * same one is never returned twice in a row.
     */
    private Choice[] mTransitionCandidates;
    private Choice mPrevTransition = null;

    private Choice[] mImageEffectCandidates;
    private Choice mPrevImageEffect = null;

    private Choice[] mVideoEffectCandidates;
    private Choice mPrevVideoEffect = null;

    private Choice[] mEnhancingEffectCandidates;
    private Choice mPrevEnhancingEffect = null;

    private Choice[] mLongEffectCandidates;
    private Choice mPrevLongEffect = null;

    private Choice[] mImageEffectSetCandidates;
    private Choice mPrevImageEffectSet = null;

    private Choice[] mVideoEffectSetCandidates;
    private Choice mPrevVideoEffectSet = null;

    /**
     * Patent candidates hold an Effect[] sequence instead of a single Effect; selectEffect walks
     * one element per transition look, tracking its position in mPrevImageEffectPatentIndex.
     */
    private Choice[] mImageEffectPatentCandidates;
    private Choice mPrevImageEffectPatent = null;
    /**
     * Layer tables hold type 8192 effects whose start ratio 0, 1 or 2 names the layer; a candidate
     * with end ratio 0 yields no layer script, so its weight acts as the chance of leaving that
     * layer empty.
     */
    private Choice[] mLayer0Candidates;
    private Choice[] mLayer1Candidates;
    private Choice[] mLayer2Candidates;
    /**
     * Returned by getPrevChoice for layers and cut overlays; no table contains this object, so the
     * redraw loop in selectAmong ends after one draw and repeats are allowed for those categories.
     */
    private final Choice dummyChoice = new Choice(null, 0);

    private Choice[] mFirstCutOverlayEffectCandidates;
    private Choice[] mLastCutOverlayEffectCandidates;

    /**
     * Keys that route selectAmong, getCandidates, getPrevChoice and setPrevChoice to one table and
     * its previous-choice field.
     */
    private static final int CHOICE_TRANSITION = 1;
    private static final int CHOICE_IMAGE_EFFECT = 2;
    private static final int CHOICE_VIDEO_EFFECT = 3;
    private static final int CHOICE_ENHANCING_EFFECT = 4;
    private static final int CHOICE_LONG_EFFECT = 5;
    private static final int CHOICE_IMAGE_EFFECT_SET = 6;
    private static final int CHOICE_VIDEO_EFFECT_SET = 7;
    private static final int CHOICE_IMAGE_EFFECT_PATENT = 8;
    private static final int CHOICE_LAYER_0 = 110;
    private static final int CHOICE_LAYER_1 = 111;
    private static final int CHOICE_LAYER_2 = 112;
    private static final int CHOICE_FIRST_CUT_OVERLAY_EFFECT = 113;
    private static final int CHOICE_LAST_CUT_OVERLAY_EFFECT = 114;

    /**
     * -1 means the next image transition look starts a new patent sequence; 0 up to length - 1 is
     * the element the next look will take.
     */
    private int mPrevImageEffectPatentIndex;

    // new outro
    private boolean mEnableNewOutro = false;
    /**
     * Added to the first timestamp of the last cut to place the outro transition;
     * decorateCutApplyOutro turns it into a duration of (5500000 - 1500000) / 1000 = 4000.
     */
    private long OUTRO_DELAY_TIME = 1500000;

    /**
     * firstCutIndex names the cut, counted from zero, that is treated as the first; enableNewOutro
     * picks decorateCutApplyOutro over decorateCutWithOutro for the final cut.
     */
    public EffectGenerator(String theme, int firstCutIndex, boolean enableNewOutro,
                           boolean enableDecorate3DContent) {
        // Runs before the log below because that log reads the flags this call sets.
        initForTheme(theme);

        mRand = new Random();

        // Resets the shared statics, so building any generator resets them for every instance.
        partialShowIntervalCount = 0;
        hasPartialShowBefore = false;

        mCutIndex = 0;
        mCutNumber = 0;
        mFirstCut = firstCutIndex;

        mPrevImageEffectPatent = null;
        // -1 so the first image transition look draws a fresh patent sequence instead of reusing a
        // stale one.
        mPrevImageEffectPatentIndex = -1;

        mEnableNewOutro = enableNewOutro;

        mEnableDecorate3DContent = enableDecorate3DContent;

        if (LOG_EG) {
            String msg = "EffectGenerator constructor"
                    + ", theme=" + theme
                    + ", is 5+?" + IS_5PLUS
                    + ", ENABLE_PARTIAL_SHOW?" + ENABLE_PARTIAL_SHOW
                    + ", ENHANCE_TRANSITION?" + ENHANCE_TRANSITION
                    + ", ENABLE_LONG_EFFECT?" + ENABLE_LONG_EFFECT;
            Log.i(TAG_EG, msg);
        }
    }

    /**
     * Builds the candidate tables for one theme name; a name matching none of the branches leaves
     * every table and mEffectConfig null, so selectAmong returns null for every category and cuts
     * come back only with their overlay-free, sorted original scripts.
     */
    private void initForTheme(String theme) {
        ZeroTheme zt = new ZeroTheme(theme);
        this.mTemplate = zt.getTemplate();

        // Forced to true, which makes the three flags below false; the enhancing and long-effect
        // tables at the end of this method are therefore skipped.
        IS_5PLUS = true;
        ENHANCE_TRANSITION = (!IS_5PLUS);
        ENABLE_PARTIAL_SHOW = (!IS_5PLUS);
        ENABLE_LONG_EFFECT = (!IS_5PLUS);
        mEffectConfig = null;

        // Each Choice pairs an object with a weight and a minimum span compared against the look's
        // span divided by 1000; a null object keeps the script's own transition. With a span of at
        // least 1600 all three Avalon transitions pass, each weight 5, so each has one chance in
        // three.
        if ("Avalon".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(16385, 1600, 0), 5, 1600),
                new Choice(new Transition(3, 1400, 0), 5, 1400),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(65536, 100), 1, 100)
            };
            // Image and video looks draw from the same array, but their previous picks are stored
            // in separate fields, so the no-repeat rule applies to each stream on its own.
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Vega".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1400, 0), 3, 1400),
                new Choice(new Transition(8193, 150, 0), 3, 300),
                new Choice(new Transition(8193, 150, 1), 3, 300),
                new Choice(new Transition(8193, 150, 2), 3, 300),
                new Choice(new Transition(8193, 150, 3), 3, 300),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(4, 200), 1, 200)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Eifel".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(new Transition(4097, 266, 0), 2, 266),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Burbia".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(4, 200), 1, 200)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Islandia".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(65536, 100), 1, 100)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Atlantis".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(65536, 100), 1, 100)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Hammerville".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(4, 200), 1, 200)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Gotham".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(65536, 100), 1, 100)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("District".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(4, 200), 2, 200),
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Boardwalk".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 2, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(65536, 100), 1, 100)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Lilyton".equals(theme)) {
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 1500, 0), 5, 1500),
                new Choice(null, 5)
            };
            mVideoEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.3f, 1.3f, 25, 50, 0, 0), 1, 100),
                new Choice(new Effect(131072, 1), 1, 100),
                new Choice(new Effect(4, 200), 1, 200)
            };
            mImageEffectCandidates = mVideoEffectCandidates;
        } else if ("Clean".equals(theme)) {
            // Only an effect config and no tables, so every selectAmong call returns null and no
            // effects, transitions or layers are added.
            mEffectConfig = new EffectConfig(0, 0, 0);
        } else if ("Muiro".equals(theme)) {
            mEffectConfig = new EffectConfig(4, 0, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(65, 600, 0), 100, 300),
                new Choice(new Transition(3, 600, 0), 100, 300)
            };
            // Each patent Choice carries four effects that successive image transition looks take
            // in order, one per look, before a new sequence is drawn.
            mImageEffectPatentCandidates = new Choice[]{
                // Vertical offset
                new Choice(new Effect[]{
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                }, 1, 800),
                // Horizontal offset
                new Choice(new Effect[]{
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                }, 1, 800),
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0)
                }, 1, 800)
            };
            // A single candidate of weight 10000 passes straight through the one-element branch of
            // selectAmong, so this layer is added to every cut.
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1002.f, 100, 0, 0, 0), 10000)
            };
        } else if ("Noirin".equals(theme)) {
            mEffectConfig = new EffectConfig(3, 5, 0);
            mImageEffectPatentCandidates = new Choice[]{
                // Vertical offset
                new Choice(new Effect[]{
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                }, 1, 800)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1502.f, 100, 0, 0, 0), 10000)
            };
            mLayer1Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 1.f, 1412.f, 100, 0, 0, 0), 10000)
            };
        } else if ("Jardinia".equals(theme)) {
            mEffectConfig = new EffectConfig(5, 4, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(65, 600, 0), 100, 300),
                new Choice(new Transition(3, 600, 0), 100, 300),
                new Choice(null, 100)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1412.f, 100, 0, 0, 0), 10000)
            };
            mLayer1Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 1.f, 1003.f, 100, 0, 0, 0), 10000)
            };
        } else if ("Satura".equals(theme)) {
            mEffectConfig = new EffectConfig(2, 0, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(65, 600, 0), 100, 300)
            };
            mImageEffectPatentCandidates = new Choice[]{
                // Vertical offset
                new Choice(new Effect[]{
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                }, 1, 800),
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0)
                }, 1, 800)
            };
            // Weights 7500, 1200 and 1300 sum to 10000; the first has end ratio 0 and adds
            // nothing, so a cut gets no layer 0 script three times in four.
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 0.f, 0, 0, 0, 0), 7500),
                new Choice(new Effect(8192, 0, 0.f, 1901.f, 75, 0, 0, 0), 1200),
                new Choice(new Effect(8192, 0, 0.f, 1905.f, 75, 0, 0, 0), 1300)
            };
        } else if ("Windmere".equals(theme)) {
            mEffectConfig = new EffectConfig(2, 4, 4);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(8193, 600, 0), 13, 300),
                new Choice(new Transition(8193, 600, 1), 12, 300),
                new Choice(new Transition(8193, 600, 2), 13, 300),
                new Choice(new Transition(8193, 600, 3), 12, 300),
                new Choice(null, 50)
            };
            mImageEffectPatentCandidates = new Choice[]{
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0)
                }, 1, 800)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1800.f, 25, 0, 0, 0), 10000)
            };
            mLayer1Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 1.f, 1801.f, 25, 0, 0, 0), 10000)
            };
            mLayer2Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 2.f, 1002.f, 100, 0, 0, 0), 10000)
            };
        } else if ("Los Dales".equals(theme)) {
            mEffectConfig = new EffectConfig(0, 0, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(8193, 600, 5), 100, 300),
                new Choice(new Transition(8193, 600, 6), 100, 300),
                new Choice(new Transition(8193, 600, 7), 100, 300),
                new Choice(new Transition(8193, 600, 8), 100, 300),
                new Choice(new Transition(8193, 600, 0), 100, 300),
                new Choice(new Transition(8193, 600, 1), 100, 300),
                new Choice(new Transition(8193, 600, 2), 100, 300),
                new Choice(new Transition(8193, 600, 3), 100, 300),
                new Choice(null, 100)
            };
        } else if ("Minneland".equals(theme)) {
            mEffectConfig = new EffectConfig(3, 1, 4);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(65, 600, 0), 100, 300),
                new Choice(null, 100)
            };
            mImageEffectPatentCandidates = new Choice[]{
                // Vertical offset
                new Choice(new Effect[]{
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                }, 1, 800),
                // Horizontal offset
                new Choice(new Effect[]{
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                }, 1, 800),
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0)
                }, 1, 800)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1501.f, 100, 0, 0, 0), 10000)
            };
            // Here 9000 of 10000 is the empty candidate, so layer 1 appears on about one cut in
            // ten, split among the three textures by weights 330, 330 and 340.
            mLayer1Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 1.f, 0.f, 100, 0, 0, 0), 9000),
                new Choice(new Effect(8192, 0, 1.f, 2200.f, 100, 0, 0, 0), 330),
                new Choice(new Effect(8192, 0, 1.f, 2201.f, 100, 0, 0, 0), 330),
                new Choice(new Effect(8192, 0, 1.f, 2202.f, 100, 0, 0, 0), 340)
            };
            mLayer2Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 2.f, 1000.f, 100, 0, 0, 0), 3300),
                new Choice(new Effect(8192, 0, 2.f, 1001.f, 100, 0, 0, 0), 3300),
                new Choice(new Effect(8192, 0, 2.f, 1002.f, 100, 0, 0, 0), 3400)
            };
        } else if ("Tortugi".equals(theme)) {
            mEffectConfig = new EffectConfig(2, 0, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(8193, 600, 17), 100, 300),
                new Choice(new Transition(8193, 600, 18), 100, 300),
                new Choice(new Transition(8193, 600, 19), 100, 300),
                new Choice(new Transition(8193, 600, 20), 100, 300),
                new Choice(new Transition(8193, 600, 11), 100, 300),
                new Choice(new Transition(8193, 600, 12), 100, 300),
                new Choice(new Transition(8193, 600, 13), 100, 300),
                new Choice(new Transition(8193, 600, 14), 100, 300),
                new Choice(new Transition(8193, 600, 15), 100, 300),
                new Choice(new Transition(8193, 600, 16), 100, 300),
                new Choice(null, 100)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 0.f, 0, 0, 0, 0), 4000),
                new Choice(new Effect(8192, 0, 0.f, 2400.f, 100, 0, 0, 0), 3000),
                new Choice(new Effect(8192, 0, 0.f, 2401.f, 100, 0, 0, 0), 3000)
            };
        } else if ("Swellington".equals(theme)) {
            mEffectConfig = new EffectConfig(5, 1, 4);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 600, 0), 100, 300),
                new Choice(null, 100)
            };
            // Effect sets are matched by place-array length against the number of scripts handed
            // to decorateCutWithPattern, so both entries fit only a list of three scripts.
            // Choosing the null entry with places {0, 0, 0} still returns a non-null list holding
            // the first two scripts unchanged, which makes decorateACut skip the transition look
            // and per-look effects for that cut.
            mImageEffectSetCandidates = new Choice[]{
                new Choice(null, 50, new int[]{0, 0, 0}),
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.0f, 0, 0, 0, 0),
                    new Effect(1, 0, 1.4f, 1.4f, 0, 0, 0, 0),
                    new Effect(1, 0, 1.0f, 1.0f, 0, 0, 0, 0)
                }, 50, new int[]{1, 1, 1})

            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1412.f, 100, 0, 0, 0), 10000)
            };
            mLayer1Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 1.f, 0.f, 0, 0, 0, 0), 8000),
                new Choice(new Effect(8192, 0, 1.f, 1901.f, 85, 0, 0, 0), 500),
                new Choice(new Effect(8192, 0, 1.f, 1905.f, 85, 0, 0, 0), 500),
                new Choice(new Effect(8192, 0, 1.f, 2200.f, 100, 0, 0, 0), 320),
                new Choice(new Effect(8192, 0, 1.f, 2201.f, 100, 0, 0, 0), 340),
                new Choice(new Effect(8192, 0, 1.f, 2202.f, 100, 0, 0, 0), 340),
            };
            mLayer2Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 2.f, 1005.f, 100, 0, 0, 0), 10000)
            };
        } else if ("Foreston".equals(theme)) {
            mEffectConfig = new EffectConfig(4, 0, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(3, 600, 0), 100, 300),
                new Choice(new Transition(65, 600, 0), 100, 300),
                new Choice(null, 100)
            };
            mImageEffectPatentCandidates = new Choice[]{
                // Vertical offset
                new Choice(new Effect[]{
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                }, 1, 800),
                // Horizontal offset
                new Choice(new Effect[]{
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                }, 1, 800),
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0)
                }, 1, 800)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1002.f, 65, 0, 0, 0), 10000)
            };
        } else if ("Rosala".equals(theme)) {
            mEffectConfig = new EffectConfig(0, 0, 0);
            mTransitionCandidates = new Choice[]{
                new Choice(new Transition(8193, 600, 11), 13, 300),
                new Choice(new Transition(8193, 600, 12), 12, 300),
                new Choice(new Transition(8193, 600, 13), 13, 300),
                new Choice(new Transition(8193, 600, 14), 12, 300),
                new Choice(null, 50)
            };
            mImageEffectPatentCandidates = new Choice[]{
                new Choice(new Effect[]{
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                    // bottom right
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 90, 10),
                    // upper left
                    new Effect(8, 0, 1.3f, 1.3f, 50, 50, 10, 90),
                }, 1, 800)
            };
        } else if ("6Plus_Islandia".equals(theme)) {
            mEffectConfig = new EffectConfig(5, 5, 4);
            mImageEffectPatentCandidates = new Choice[]{
                // Vertical offset
                new Choice(new Effect[]{
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                    // upper right
                    new Effect(8, 0, 1.3f, 1.3f, 90, 10, 50, 50),
                    // bottom left
                    new Effect(8, 0, 1.3f, 1.3f, 10, 90, 50, 50),
                }, 1, 800),
                new Choice(new Effect[]{
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.0f, 1.2f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0),
                    new Effect(1, 0, 1.2f, 1.0f, 50, 50, 0, 0)
                }, 1, 800)
            };
            mLayer0Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 0.f, 1412.f, 100, 0, 0, 0), 10000)
            };
            mLayer1Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 1.f, 0.f, 100, 0, 0, 0), 7500),
                new Choice(new Effect(8192, 0, 1.f, 1711.f, 100, 0, 0, 0), 2500)
            };
            mLayer2Candidates = new Choice[]{
                new Choice(new Effect(8192, 0, 2.f, 1001.f, 65, 0, 0, 0), 10000)
            };
        }

        // False for every theme because IS_5PLUS is forced true, so this table is never built.
        if (ENHANCE_TRANSITION) {
            mEnhancingEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.0f, 1.3f, 50, 50, 0, 0), 1, 2000),
                new Choice(new Effect(8, 0, 1.3f, 1.3f, 10, 50, 90, 50), 5, 800),
                new Choice(new Effect(8, 0, 1.3f, 1.3f, 90, 50, 10, 50), 5, 800),
                new Choice(new Effect(8, 0, 1.3f, 1.3f, 50, 90, 50, 10), 5, 800),
                new Choice(new Effect(8, 0, 1.3f, 1.3f, 50, 10, 50, 90), 5, 800),
            };
        }

        if (ENABLE_LONG_EFFECT) {
            mLongEffectCandidates = new Choice[]{
                new Choice(new Effect(1, 0, 1.0f, 1.3f, 50, 50, 0, 0), 1, 1000),
                new Choice(new Effect(131072, 1), 1, 100),
            };
        }

        // Logged sizes before loading the profile pair with the sizes logged after it, showing
        // whether the profile replaced each table.
        if (LOG_EG) {
            if (mTransitionCandidates != null) {
                Log.d("EffectGenerator", "[MPARSER] mTransitionCandidates Size Before = " + mTransitionCandidates.length);
            }

            if (mLayer0Candidates != null) {
                Log.d("EffectGenerator",  "[MPARSER] mLayer0Candidates Size Before = " + mLayer0Candidates.length);
            }

            if (mLayer1Candidates != null) {
                Log.d("EffectGenerator", "[MPARSER] mLayer1Candidates Size Before = " + mLayer1Candidates.length);
            }

            if (mLayer2Candidates != null) {
                Log.d("EffectGenerator", "[MPARSER] mLayer2Candidates Size Before = " + mLayer2Candidates.length);
            }
        }

        // Reads the effect profile directory plus effect_profile_ followed by the lower-cased
        // theme name and .json. Ids 1000 and 1100 to 1102 replace the transition and layer 0 to 2
        // tables only where the parser returns non-null. A missing file leaves the hard-coded
        // tables in place, and any exception is logged and swallowed, so replacements made before
        // the failure stay.
        if (ENABLE_EFFECT_PROFILE) {
            InputStream is = null;
            try {
                EffectProfileParser parser = new EffectProfileParser(theme);
                String filePath = FileUtils.getEffectProfileRootDir().getAbsolutePath()
                    + File.separatorChar
                    + "effect_profile_"
                    + theme.toLowerCase()
                    + ".json";
                File f = new File(filePath);
                if (f.exists()) {
                    is = new BufferedInputStream(new FileInputStream(filePath));
                    parser.parse(is);

                    if (parser.getChoice(1000) != null) {
                        mTransitionCandidates = parser.getChoice(1000);
                    }

                    if (parser.getChoice(1100) != null) {
                        mLayer0Candidates = parser.getChoice(1100);
                    }

                    if (parser.getChoice(1101) != null) {
                        mLayer1Candidates = parser.getChoice(1101);
                    }

                    if (parser.getChoice(1102) != null) {
                        mLayer2Candidates = parser.getChoice(1102);
                    }

                    // Needs mEffectConfig to be non-null; a NullPointerException here lands in the
                    // catch block below, after the table replacements above have taken effect.
                    mEffectConfig.setLayer0BlendingStyle(parser.getBlendingStyle(0));
                    mEffectConfig.setLayer1BlendingStyle(parser.getBlendingStyle(1));
                    mEffectConfig.setLayer2BlendingStyle(parser.getBlendingStyle(2));
                }
            } catch (Exception e) {
                if (LOG_EG) {
                    Log.d("EffectGenerator", "[MPARSER] Exception e = " + e);
                }
                e.printStackTrace();
            } finally {
                // Closes the stream whether parsing succeeded or threw; a close failure is only
                // printed.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (LOG_EG) {
            if (mTransitionCandidates != null) {
                Log.d("EffectGenerator", "[MPARSER] mTransitionCandidates Size After = " + mTransitionCandidates.length);
            }

            if (mLayer0Candidates != null) {
                Log.d("EffectGenerator",  "[MPARSER] mLayer0Candidates Size After = " + mLayer0Candidates.length);
            }

            if (mLayer1Candidates != null) {
                Log.d("EffectGenerator", "[MPARSER] mLayer1Candidates Size After = " + mLayer1Candidates.length);
            }

            if (mLayer2Candidates != null) {
                Log.d("EffectGenerator", "[MPARSER] mLayer2Candidates Size After = " + mLayer2Candidates.length);
            }
        }
    }

    /**
     * Zero-duration transition of type TRANS_NULL, put on synthetic scripts inserted after a cut's
     * head.
     */
    private static Transition createEmptyTransition() {
        return new Transition(Transition.TRANS_NULL, 0, 0);
    }

    /**
     * Media source of TYPE_NONE for synthetic scripts that carry only an effect or transition.
     */
    private static MediaSource createEmptyMediaSource() {
        MediaSource mediaSource = new MediaSource();
        mediaSource.mType = MediaSource.TYPE_NONE;

        return mediaSource;
    }

    /**
     * Command of type MPOV_NONE so synthetic scripts carry no multi-view instruction.
     */
    private static MpovCommand createEmptyMpovCommand() {
        MpovCommand mpovCommand = new MpovCommand();
        mpovCommand.mType = MpovCommand.MPOV_NONE;

        return mpovCommand;
    }

    /**
     * Used only by decorateCutWithOutro to put the text overlay effect, with second argument 3,
     * onto its synthetic script.
     */
    private void applyOutroEffect(ScriptItem script) {
        Effect outroEffect = new Effect(Effect.EFFECT_TEXT_OVERLAY, 3);
        script.setEffect(outroEffect);
    }

    /**
     * Same as the two-argument form with applyOutroLastCut false, so the final script is appended
     * undecorated.
     */
    protected ArrayList<ScriptItem> decorateScripts(ArrayList<ScriptItem> scriptList) {
        return decorateScripts(scriptList, false);
    }

    /**
     * Returns null when the list is null or has fewer than two scripts. Otherwise each cut is
     * handed to decorateACut together with the next cut's head as its end marker, and with
     * applyOutroLastCut the final cut goes to an outro builder and the method returns from inside
     * the loop. Decoration is done on the clones, not on the items passed in.
     */
    protected ArrayList<ScriptItem> decorateScripts(ArrayList<ScriptItem> scriptList, boolean applyOutroLastCut) {
        ArrayList<ScriptItem> outputScriptList = null;

        if (LOG_EG) {
            String msg = "decorateScripts(): isEnding?" + applyOutroLastCut;
            Log.i(TAG_EG, msg);
        }

        if (scriptList != null && scriptList.size() >= 2) {
            outputScriptList = new ArrayList<ScriptItem>();
            ArrayList<ScriptItem> aCutScriptList = new ArrayList<ScriptItem>();
            ArrayList<ScriptItem> clonedScriptList = new ArrayList<ScriptItem>();
            boolean beginApplyOutroToLastCut = false;
            boolean isFirstScript = false;
            // Clones first so decoration never changes the caller's items, and counts cut heads by
            // their non-zero transition type.
            for (ScriptItem item : scriptList) {
                clonedScriptList.add(item.clone());
                if (item.getTransition().mType != 0) {
                    mCutNumber++;
                }
            }
            // Minus one so mCutNumber - 1 is the index of the cut before the final one; with heads
            // at scripts 0, 3 and 6 of a fresh instance, mCutNumber is 2 and cut index 1 is the
            // one compared against it.
            mCutNumber--;

            if (LOG_EG) {
                Log.d("EffectGenerator",  "[MEFFECT] mCutNumber = " + mCutNumber);
            }

            int scriptListSize = clonedScriptList.size();

            for (int i = 0; i < scriptListSize; i++) {
                ScriptItem item = clonedScriptList.get(i);

                if (applyOutroLastCut) {    // new outro
                    // Armed on the second-to-last script, so this runs on the final script: the
                    // collected cut plus the final script go to one outro builder and the method
                    // returns right away.
                    if (beginApplyOutroToLastCut) {     // let the last cut apply outro
                        // The new outro appends a long transition script through
                        // decorateCutApplyOutro; the other path inserts a text overlay script
                        // through decorateCutWithOutro.
                        if (mEnableNewOutro) {
                            aCutScriptList.add(item);
                            ArrayList<ScriptItem> decoratedACutScripts = decorateCutApplyOutro(aCutScriptList);
                            outputScriptList.addAll(decoratedACutScripts);
                            return outputScriptList;
                        } else {
                            aCutScriptList.add(item);
                            ArrayList<ScriptItem> decoratedACutScripts = decorateCutWithOutro(aCutScriptList);
                            outputScriptList.addAll(decoratedACutScripts);
                            return outputScriptList;
                        }
                    } else {
                        // isFirstScript is false only on the first pass; with a two-script list
                        // index 0 is also the second-to-last, so both scripts go straight to the
                        // outro path without decorateACut.
                        if (!isFirstScript) {
                            aCutScriptList.add(item);
                            // Reaching the second-to-last script arms the outro.
                            // The next, final script is then added, and the whole collected cut
                            // goes to the outro path, which ends the method.
                            if (i == scriptListSize - 2) {
                                beginApplyOutroToLastCut = true;
                            } else {
                                isFirstScript = true;
                            }
                        } else if (item.getTransition().mType != 0) { // meet a new cut
                            aCutScriptList.add(item); // collect the first script of the next cut
                            ArrayList<ScriptItem> decoratedACutScripts = decorateACut(aCutScriptList,
                                    (mCutIndex == mFirstCut) ? CUT_ATTRIBUTE_FIRST : ((applyOutroLastCut && mCutIndex == mCutNumber - 1 && !mEnableNewOutro) ? CUT_ATTRIBUTE_LAST : CUT_ATTRIBUTE_NONE));

                            outputScriptList.addAll(decoratedACutScripts);
                            mCutIndex++;
                            if (i == scriptListSize - 2) {
                                beginApplyOutroToLastCut = true;
                            }

                            // The new head is both the end marker of the cut just decorated and
                            // the first script of the next cut.
                            aCutScriptList.clear();
                            aCutScriptList.add(item);
                        } else {    // item.getTransition().mType == 0
                            aCutScriptList.add(item);
                            if (i == scriptListSize - 2) {
                                beginApplyOutroToLastCut = true;
                            }
                        }
                    }
                } else {
                    // Path without outro: index 0 opens the first cut and each later non-zero
                    // transition closes the collected cut, exactly as in the outro path but
                    // without arming.
                    if (i == 0) { // collect script
                        aCutScriptList.add(item);
                        isFirstScript = true;
                    } else if (item.getTransition().mType != 0) { // meet a new cut
                        aCutScriptList.add(item); // collect the first script of the next cut
                        ArrayList<ScriptItem> decoratedACutScripts = decorateACut(aCutScriptList,
                                (mCutIndex == mFirstCut) ? CUT_ATTRIBUTE_FIRST : (applyOutroLastCut && mCutIndex == mCutNumber - 1 ? CUT_ATTRIBUTE_LAST : CUT_ATTRIBUTE_NONE));
                        outputScriptList.addAll(decoratedACutScripts);
                        mCutIndex++;
                        aCutScriptList.clear();
                        aCutScriptList.add(item);
                    } else {
                        aCutScriptList.add(item);
                    }

                    // The final script closes the timeline; it is appended as cloned, with no
                    // decoration of its own.
                    if (i == scriptListSize - 1) {
                        outputScriptList.add(clonedScriptList.get(i));
                    }
                }
            }
        }
        // Null when the input was null or shorter than two scripts.
        return outputScriptList;
    }

    /**
     * Sets the head's timestamp to startBound and fits its effect to the span, converted by
     * dividing by 1000. Types 1 and 8 are stretched to fill it, types 131072 and 4096 keep their
     * own duration, and any other type is only shortened. Example: bounds 2,000,000 and 4,500,000
     * give 2500, so a type 4 effect of 200 stays 200 while a type 1 effect becomes 2500. Reversed
     * bounds log an error and change nothing.
     */
    private void adjustEffectTiming(ScriptItem headScript, long startBound, long endBound) {
        if (startBound > endBound) {
            Log.e(TAG_EG, "adjustEffectTiming() Error: startBound " + startBound + " is larger than endBound " + endBound);
            return;
        }

        int availableDuration = (int) ((endBound - startBound) / 1000);
        Effect effect = headScript.getEffect();
        int defaultEffectDuration = effect.mDuration;
        switch (effect.mType) {
            case 1:
            case 8:
                headScript.setTimeStamp(startBound);
                effect.mDuration = availableDuration;
                break;
            case 131072:
            case 4096:
                headScript.setTimeStamp(startBound);
                break;
            default:
                headScript.setTimeStamp(startBound);

                if (defaultEffectDuration > availableDuration) {
                    effect.mDuration = availableDuration;
                }
                break;
        }
    }

    /**
     * Logs every script through ScriptGenerator.scriptItemToString, only when logging is on and
     * the list is not null.
     */
    private void dumpInfo(ArrayList<ScriptItem> scriptList) {
        if (LOG_EG) {
            if (scriptList != null) {
                Log.d("EffectGenerator", "[MEFFECT][dumpInfo] scriptList size = " + scriptList.size());
                for (int i = 0; i < scriptList.size(); i++) {
                    Log.d("EffectGenerator", "[MEFFECT][dumpInfo] script[" + i + "] " + ScriptGenerator.scriptItemToString(scriptList.get(i)));
                }
                Log.d("EffectGenerator", "[MEFFECT][dumpInfo] --------------------------------------------------------------------------------");
            }
        }
    }

    /**
     * Ascending by timestamp; Collections.sort is stable, so scripts sharing a timestamp keep the
     * order they were added in, which the multi-view command sequence and layer scripts rely on.
     */
    private void sortScriptItemListByTimestamp(ArrayList<ScriptItem> scriptList) {
        if (scriptList.size() > 0) {
            Collections.sort(scriptList, new Comparator<ScriptItem>() {
                @Override
                public int compare(ScriptItem script1, ScriptItem script2) {
                    return script1.getTimeStamp() > script2.getTimeStamp() ? 1 : (script1.getTimeStamp() == script2.getTimeStamp() ? 0 : -1);
                }
            });
        }
    }

    /**
     * Takes one cut plus the next cut's head as its last element, so a list of n scripts is a cut
     * of n - 1 scripts, and returns null if fewer than two arrive. The head's media source decides
     * the path: a multi-view layout or an effect set replaces the transition look and per-look
     * effects, overlay layers are added in every case, and the result is sorted and stamped with
     * the template.
     */
    private ArrayList<ScriptItem> decorateACut(ArrayList<ScriptItem> scriptList, int aCutAttribute) {
        ArrayList<ScriptItem> outputScriptList = new ArrayList<ScriptItem>();
        int numScripts = scriptList.size();
        boolean hasDecoratedWithSet = false;

        if (LOG_EG) {
            Log.d("EffectGenerator", "[MEFFECT] aCutAttribute = " + aCutAttribute);
            Log.i(TAG, "[MEFFECT] decorateACut(), cut size = " + (numScripts-1));
            for (int i = 0; i < scriptList.size() - 1; i++) {
                Log.i(TAG, "Before decorate, " + ScriptGenerator.scriptItemToString(scriptList.get(i)));
            }
        }

        if (scriptList.size() < 2) {
            Log.e(TAG_EG, "decorateACut() receives too few scripts. numScripts=" + numScripts);
            return null;
        }

        // The helpers read these fields instead of taking the source as a parameter, so they must
        // be set before any of them runs.
        mCutSourceFinalType = scriptList.get(0).getMediaSource().mFinalType;
        mCutSourceHintType = scriptList.get(0).getMediaSource().getHint();
        mNumberInLayout = scriptList.get(0).getMediaSource().mNumberInLayout;
        mMpovLayout = scriptList.get(0).getMediaSource().mMpovLayout;

        // Null unless the cut is a multi-view source, in which case an effect set is not tried.
        ArrayList<ScriptItem> mpovScripts = decorateMpovCut(scriptList);
        if (mpovScripts != null) {
            if (LOG_EG) {
                Log.d("EffectGenerator",  "[MEFFECT] mpovScripts size = " + mpovScripts.size());
            }
            outputScriptList.addAll(mpovScripts);
            hasDecoratedWithSet = true;
            if (LOG_EG) {
                Log.i(TAG, "Use MPOV effect");
            }
        }

        // Only when no multi-view result exists; a non-null set result also counts as decorated.
        if (!hasDecoratedWithSet) {
            ArrayList<ScriptItem> patternScripts = decorateCutWithPattern(scriptList);
            if (patternScripts != null) {
                if (LOG_EG) {
                    Log.d("EffectGenerator",  "[MEFFECT] setScripts size = " + patternScripts.size());
                }
                outputScriptList.addAll(patternScripts);
                hasDecoratedWithSet = true;
                if (LOG_EG) {
                    Log.i(TAG, "Use set effect");
                }
            }
        }

        // decideCutEffect
        if (LOG_EG) {
            Log.i(TAG, "Use independent effect");
        }

        // For the last cut under the new outro the head passes through unchanged, so no transition
        // is swapped and no transition effect is drawn.
        if (aCutAttribute == CUT_ATTRIBUTE_LAST && mEnableNewOutro) {
            outputScriptList.add(scriptList.get(0));
        } else if (!hasDecoratedWithSet) {
            boolean isFirstCut = (aCutAttribute == CUT_ATTRIBUTE_FIRST);
            // isFirstCut makes decorateTransitionLook keep the original transition while it still
            // may draw an effect for the head.
            ArrayList<ScriptItem> transitionScripts = decorateTransitionLook(scriptList.get(0), scriptList.get(1), isFirstCut);
            if (transitionScripts != null && transitionScripts.size() > 0) {
                if (LOG_EG) {
                    Log.d("EffectGenerator",  "[MEFFECT] transitionScripts size = " + transitionScripts.size());
                }
                outputScriptList.addAll(transitionScripts);
            }
        }

        // overlay texture
        ArrayList<ScriptItem> layersScripts = decorateCutWithOverlayTextureLayers(scriptList, scriptList.get(0).getTimeStamp(), aCutAttribute);
        // Layer scripts use the cut's start timestamp, so after sorting they sit with the head at
        // the start of the cut.
        if (layersScripts != null && layersScripts.size() > 0) {
            if (LOG_EG) {
                Log.d("EffectGenerator", "[MEFFECT] layersScripts size = " + layersScripts.size());
            }
            outputScriptList.addAll(layersScripts);
        }

        // Look 0 starts with the cut head, whose transition is non-zero, so it yields nothing
        // here; its decorated clone already came from decorateTransitionLook. Each later look
        // returns its own head script with an effect chosen for the gap up to the next script.
        if (!hasDecoratedWithSet) {
            ArrayList<ScriptItem> lookScripts = new ArrayList<ScriptItem>();
            for (int i = 0; i < scriptList.size() - 1; i++) {
                ArrayList<ScriptItem> scriptsOfALook = decorateNonTransitionLook(scriptList.get(i), scriptList.get(i + 1));
                lookScripts.addAll(scriptsOfALook);
            }
            if (lookScripts != null && lookScripts.size() > 0) {
                if (LOG_EG) {
                    Log.d("EffectGenerator",  "[MEFFECT] lookScripts size = " + lookScripts.size());
                }
                outputScriptList.addAll(lookScripts);
            }
        }

        // Merges transition, layer and per-look scripts into one time order; the stable sort keeps
        // a head ahead of layers added after it at the same timestamp.
        if (outputScriptList != null && outputScriptList.size() > 0) {
            sortScriptItemListByTimestamp(outputScriptList);
        }

        // Every emitted script gets the theme template, including clones that came from other
        // helpers.
        for (ScriptItem script : outputScriptList) {
            script.setDefaultTemplate(mTemplate);
        }

        // Inserted at index 1 after sorting, so the fake duo script follows the first script
        // directly whatever its timestamp.
        if (mEnableDecorate3DContent) {
            ArrayList<ScriptItem> fakeDuoEffect = decorateCutWithFakeDuoEffect(scriptList);
            if (outputScriptList != null && fakeDuoEffect != null && fakeDuoEffect.size() > 0) {
                outputScriptList.addAll(1, fakeDuoEffect); // follow the first script
            }
        }

        return outputScriptList;
    }

    /**
     * Decorates the final cut as LAST, then appends a synthetic script holding transition 524288,
     * and lastly the final script with an empty effect. With the first script at 10,000,000 the
     * synthetic script sits at 11,500,000 and its transition lasts 4000. The result is checked by
     * checkCutApplyOutro, which only logs on a mismatch.
     */
    private ArrayList<ScriptItem> decorateCutApplyOutro(ArrayList<ScriptItem> orgSriptItems) {
        ArrayList<ScriptItem> tmpOrgInput = new ArrayList<ScriptItem>();
        ArrayList<ScriptItem> outroScript = new ArrayList<ScriptItem>();
        ScriptItem firstScriptItem = orgSriptItems.get(0);
        ScriptItem scriptItem = orgSriptItems.get(orgSriptItems.size() - 1);
        ArrayList<ScriptItem> outputScriptItems = EffectGenerator.this.decorateACut(orgSriptItems, CUT_ATTRIBUTE_LAST);

        int mediaIndex = 0;
        // The first decorated script supplies the media index that the synthetic script is built
        // with.
        if (outputScriptItems.get(0) != null) {
            ScriptItem tmp = outputScriptItems.get(0);
            mediaIndex = tmp.getIndex();
        }
        ScriptItem newScriptItem = new ScriptItem(mediaIndex);

        long newTS = firstScriptItem.getTimeStamp() + OUTRO_DELAY_TIME;
        newScriptItem.setTimeStamp(newTS);
        // (5500000 - 1500000) / 1000 = 4000, written both in the constructor and through
        // setDuration.
        long transDuration = (5500000 - OUTRO_DELAY_TIME) / 1000;
        Transition tp = new Transition(524288, (int) transDuration, 0);
        tp.setDuration((int) transDuration);

        if (LOG_EG) {
            String msg = "decorateCutApplyOutro, duration=" + transDuration;
            Log.i(TAG_EG, msg);
        }
        newScriptItem.setTransition(tp);
        newScriptItem.setMediaSource(createEmptyMediaSource());
        newScriptItem.setMpovCommand(createEmptyMpovCommand());
        newScriptItem.setEffect(new Effect());
        newScriptItem.setDefaultTemplate(mTemplate);
        outroScript.add(newScriptItem);
        outputScriptItems.addAll(outroScript);

        // The final script goes out with its effect cleared so nothing carries past the outro.
        scriptItem.setEffect(new Effect());
        scriptItem.setDefaultTemplate(mTemplate);
        outputScriptItems.add(scriptItem);

        // Only logged; the list is returned even when the check fails.
        if (!checkCutApplyOutro(outputScriptItems)) {
            if (LOG_EG) {
                String msg = "checkCutApplyOutro(), not correct";
                Log.i(TAG_EG, msg);
            }
        }

        return outputScriptItems;
    }

    /**
     * Returns true only for at least three scripts where the first has transition type 1, the last
     * has type 0 and every script in between has a type of zero or less, or exactly 524288. A null
     * script or transition at either end also fails, while null ones in between are passed over.
     */
    private boolean checkCutApplyOutro(ArrayList<ScriptItem> targetScriptList) {
        if (targetScriptList != null && targetScriptList.size() >= 3) {
            if (targetScriptList.get(0) == null) {
                if (LOG_EG) {
                    String msg = "checkCutApplyOutro, first script item is null";
                    Log.i(TAG_EG, msg);
                }
                return false;
            }
            if (targetScriptList.get(0).getTransition() == null) {
                if (LOG_EG) {
                    String msg = "checkCutApplyOutro, first script item's transition is null";
                    Log.i(TAG_EG, msg);
                }
                return false;
            }
            if (targetScriptList.get(0).getTransition().mType != 1)  {
                if (LOG_EG) {
                    String msg = "checkCutApplyOutro, first script item's transition type is not 1";
                    Log.i(TAG_EG, msg);
                }
                return false;
            }

            int lastIndex = targetScriptList.size() - 1;
            if (targetScriptList.get(lastIndex) == null) {
                if (LOG_EG) {
                    String msg = "checkCutApplyOutro, last script item is null";
                    Log.i(TAG_EG, msg);
                }
                return false;
            }
            if (targetScriptList.get(lastIndex).getTransition() == null) {
                if (LOG_EG) {
                    String msg = "checkCutApplyOutro, last script item's transition is null";
                    Log.i(TAG_EG, msg);
                }
                return false;
            }
            if (targetScriptList.get(lastIndex).getTransition().mType != 0) {
                if (LOG_EG) {
                    String msg = "checkCutApplyOutro, last script item's transition type is not 0";
                    Log.i(TAG_EG, msg);
                }
                return false;
            } else {
                // Scans only the scripts between the first and the last, so the outro transition
                // itself is the one non-zero type allowed there.
                for (int i = 1; i < lastIndex; i++) {
                    ScriptItem item = targetScriptList.get(i);
                    if (item != null && item.getTransition() != null && item.getTransition().mType > 0  && item.getTransition().mType != 524288) {
                        if (LOG_EG) {
                            String msg = "checkCutApplyOutro, " + i + " th script item's transition type=" + item.getTransition().mType + " is not correct";
                            Log.i(TAG_EG, msg);
                        }
                        return false;
                    }
                }
            }
        } else {
            if (LOG_EG) {
                String msg = "checkCutApplyOutro, size is incorrect";
                Log.i(TAG_EG, msg);
            }
            return false;
        }

        return true;
    }
    /**
     * Uses only elements 0 and 1 of the collected list: the head goes out with just the template
     * set, a synthetic text overlay script follows 200,000 after the head's timestamp, and element
     * 1 closes the list with its effect cleared. The head skips decorateACut, so it gets no
     * transition swap, layers or looks.
     */
    private ArrayList<ScriptItem> decorateCutWithOutro(ArrayList<ScriptItem> orgSriptItems) {
        if (LOG_EG) {
            String msg = "applyOutroScript()";
            Log.i(TAG_EG, msg);
        }

        ArrayList<ScriptItem> outputScriptList = new ArrayList<ScriptItem>();
        ArrayList<ScriptItem> outroScriptList = new ArrayList<ScriptItem>();
        ScriptItem firstScriptItem = orgSriptItems.get(0);
        ScriptItem lastScriptItem = orgSriptItems.get(1);
        ScriptItem scriptItem = new ScriptItem(0);
        scriptItem.setTimeStamp(firstScriptItem.getTimeStamp() + 200000);
        scriptItem.setTransition(createEmptyTransition());
        scriptItem.setMediaSource(createEmptyMediaSource());
        scriptItem.setMpovCommand(createEmptyMpovCommand());
        applyOutroEffect(scriptItem);
        scriptItem.setDefaultTemplate(mTemplate);
        outroScriptList.add(scriptItem);

        firstScriptItem.setDefaultTemplate(mTemplate);
        lastScriptItem.setEffect(new Effect());
        lastScriptItem.setDefaultTemplate(mTemplate);

        outputScriptList.add(firstScriptItem);
        outputScriptList.addAll(outroScriptList);
        outputScriptList.add(lastScriptItem);
        return outputScriptList;
    }

    /**
     * Shortens the transition to the gap between the head and endBound divided by 1000 but never
     * lengthens it: a 1400 transition before a gap of 1,000,000 becomes 1000. Reversed bounds are
     * logged and leave it as is.
     */
    private void adjustTransitionDuration(ScriptItem headScript, long endBound) {
        long startBound = headScript.getTimeStamp();

        if (startBound > endBound) {
            Log.d(TAG_EG, "adjustTransitionTiming() Error: headScript timeStemp " + startBound + " is larger than endBound " + endBound);
            return;
        }

        int availableDuration = (int) ((endBound - startBound) / 1000);
        Transition transition = headScript.getTransition();
        int defaultDuraion = transition.getDuration();
        if (defaultDuraion > availableDuration) {
            transition.setDuration(availableDuration);
        }
    }


    /**
     * Keeps candidates that fit, either by minimum span or, for effect sets, by place-array length
     * equal to targetArrayLength, then draws by cumulative weight. Example: Vega video effects
     * weigh 2, 1, 1 with minimums 100, 100, 200; a span of 150,000 gives 150, so only the first
     * two pass, total weight 3, and a draw of 0 or 1 takes the first while 2 takes the second. The
     * pick is stored as the previous choice for the next call.
     */
    private Choice selectAmong(int choiceType, long availableDuration, int targetArrayLength) {
        Choice[] candidates = getCandidates(choiceType);

        if (candidates == null) {
            return null;
        }

        // Effect sets ignore availableDuration and are matched only by the number of scripts they
        // must cover.
        boolean needAvailableDurationMatch = false;
        if ((choiceType == CHOICE_IMAGE_EFFECT_SET ||
                choiceType == CHOICE_VIDEO_EFFECT_SET)) {
            needAvailableDurationMatch = true;
        }

        ArrayList<Choice> filteredList = new ArrayList<Choice>();
        int totalWeight = 0;

        if (!needAvailableDurationMatch) {
            for (Choice c : candidates) {
                // Divides by 1000 to the same scale as the minimum durations in the tables, such
                // as 1400 for a transition of that length.
                int availableDurationInSec = (int) (availableDuration / 1000);
                if (c.getMinDurationMs() <= availableDurationInSec) {
                    filteredList.add(c);
                    totalWeight += c.getWeight();
                }
            }
        } else {
            // effect sets are matched by the number of scripts in the cut
            for (Choice c : candidates) {
                if (c.getPlaceArray().length == targetArrayLength) {
                    filteredList.add(c);
                    totalWeight += c.getWeight();
                }
            }
        }

        // No fitting candidate or a zero total weight gives null, and callers then keep the script
        // as it is.
        if (filteredList.size() <= 0) {
            return null;
        } else if (totalWeight <= 0) {
            return null;
        } else if (filteredList.size() == 1) {
            Choice c = filteredList.get(0);
            setPrevChoice(choiceType, c);
            return c;
        } else {
            Choice chosenChoice = null;
            // Redraws while the draw is the same object as the previous pick, so with two
            // candidates the pick alternates from call to call; layer categories compare against
            // dummyChoice and stop after one draw.
            do {
                int rnd = mRand.nextInt(totalWeight);
                chosenChoice = takeChoiceWithWeights(rnd, filteredList);
            } while (chosenChoice == getPrevChoice(choiceType));
            setPrevChoice(choiceType, chosenChoice);
            return chosenChoice;
        }
    }

    /**
     * Picks an effect for a look spanning availableDuration. For image sources with a transition
     * and patent tables, a new sequence is drawn when the index is -1, otherwise the previous
     * sequence is reused; other image looks use the image table and video looks the video table.
     * Non-transition looks always bypass patent sequences, so a sequence advances one step per
     * image cut.
     */
    private Effect selectEffect(long availableDuration, boolean hasTransition) {
        Choice selectedChoice = null;
        Effect chosenEffect = null;
        long availableDurationInSec = availableDuration / 1000;
        if (availableDuration > 0) {
            if (ENABLE_LONG_EFFECT && availableDuration > 1200000) {
                selectedChoice = selectAmong(CHOICE_LONG_EFFECT, availableDuration, 0);
            } else if (mCutSourceFinalType == 32) {
                if (mImageEffectPatentCandidates != null && hasTransition) {
                    if (mPrevImageEffectPatentIndex == -1) {
                        selectedChoice = selectAmong(CHOICE_IMAGE_EFFECT_PATENT, availableDuration, 0);
                        mPrevImageEffectPatentIndex = 0;
                    } else {
                        selectedChoice = (Choice) getPrevChoice(CHOICE_IMAGE_EFFECT_PATENT);
                    }
                } else if (mImageEffectCandidates != null) {
                    selectedChoice = selectAmong(CHOICE_IMAGE_EFFECT, availableDuration, 0);
                }
            } else if (mCutSourceFinalType == 64) {
                selectedChoice = selectAmong(CHOICE_VIDEO_EFFECT, availableDuration, 0);
            }
        }
        if (selectedChoice != null) {
            if (selectedChoice.getObject() instanceof Effect[]) {
                // A sequence needs the look's span divided by 1000 to reach its minimum of 800 in
                // every theme; a shorter look gets no effect and does not advance the index.
                if (availableDurationInSec >= selectedChoice.getMinDurationMs()) {
                    Effect[] effectList = (Effect[]) selectedChoice.getObject();
                    if (effectList.length > 0) {
                        // Takes the current element and advances; after the last element the index
                        // returns to -1. With four elements, four image cuts take elements 0 to 3
                        // and the fifth draws a new sequence.
                        chosenEffect = effectList[mPrevImageEffectPatentIndex];
                        mPrevImageEffectPatentIndex++;
                        if (mPrevImageEffectPatentIndex >= effectList.length) {
                            mPrevImageEffectPatentIndex = -1;
                        }
                    } else {
                        // An empty sequence is only reported through a printed stack trace, and
                        // the look gets no effect.
                        try {
                            throw new Exception("No elements in image effect patent candidate");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (selectedChoice.getObject() instanceof Effect) {
                chosenEffect = (Effect) selectedChoice.getObject();
                // A single effect on a transition look ends any running patent sequence so the
                // next one starts fresh.
                if (hasTransition) {
                    mPrevImageEffectPatentIndex = -1;
                }
            }
        } else if (hasTransition) {
            mPrevImageEffectPatentIndex = -1;
        }
        return chosenEffect;
    }

    /**
     * Walks running sums of weights: with weights 2, 1 and 1 an index of 0 or 1 falls in the
     * first, 2 in the second and 3 in the third. An index at or beyond the total weight leads to
     * the error log and null.
     */
    private Choice takeChoiceWithWeights(int weightIndex, ArrayList<Choice> candidateList) {
        int totalWeight = 0;
        for (Choice c : candidateList) {
            int w = c.getWeight();
            if (weightIndex < totalWeight + w) {
                return c;
            } else {
                totalWeight += w;
            }
        }
        Log.e(TAG_EG, "Error: takeChoiceWithWeights() returns null. This should not happen.");
        return null;
    }

    /**
     * True only for exactly five scripts where the first has transition type 1 and the next three
     * have type 0; the fifth, the next cut's head, is not checked.
     */
    private boolean checkPartialShowPattern(ArrayList<ScriptItem> fivePlusScripts) {
        if (fivePlusScripts.size() == 5 &&
                fivePlusScripts.get(0).getTransition().mType == 1 &&
                fivePlusScripts.get(1).getTransition().mType == 0 &&
                fivePlusScripts.get(2).getTransition().mType == 0 &&
                fivePlusScripts.get(3).getTransition().mType == 0) {
            return true;
        }

        return false;
    }

    /**
     * Builds one overlay script per layer that draws a texture, all cloned from the cut's first
     * script with transition type 0 at aCutStartTimeStamp, and returns an empty list rather than
     * null when none applies.
     */
    private ArrayList<ScriptItem> decorateCutWithOverlayTextureLayers(ArrayList<ScriptItem> srcScripts, long aCutStartTimeStamp, int cutAttribute) {
        ArrayList<ScriptItem> layerScripts = new ArrayList<ScriptItem>();

        ScriptItem sample = srcScripts.get(0).clone(); // use the first script as base

        // The first script item should match the timestamp with the image/video comes.
        sample.getTransition().mType = 0;
        // Sharing the cut's start timestamp lets the stable sort in decorateACut keep these layers
        // next to the head.
        sample.setTimeStamp(aCutStartTimeStamp);

        long aCutStartTime = srcScripts.get(0).getTimeStamp();
        // Gap from the head to the next cut's head divided by 1000: a cut from 4,000,000 to
        // 9,000,000 gives 5000 for every layer duration.
        int aCutDuration = (int) ((srcScripts.get(srcScripts.size() - 1).getTimeStamp() - aCutStartTime) / 1000);

        // Remembers the start ratio of a first-cut or last-cut overlay, which names the layer it
        // occupies, so that layer's regular draw is skipped below; -1 skips none.
        int layer1FPS = -1;

        if (cutAttribute == CUT_ATTRIBUTE_FIRST) {
            Choice firstCutOverlayEffect = selectAmong(CHOICE_FIRST_CUT_OVERLAY_EFFECT, 0, 0);
            if (firstCutOverlayEffect != null) {
                if (firstCutOverlayEffect.getObject() instanceof Effect) {
                    Effect eff = (Effect) firstCutOverlayEffect.getObject();
                    // Writes the duration into the candidate's own Effect before cloning, so the
                    // clone carries this cut's duration.
                    eff.mDuration = aCutDuration;
                    if (eff.mType == 8192) {
                        // An end ratio of 0 marks the empty candidate, so no script is added for
                        // this layer.
                        if (eff.mEndRatio != 0) {
                            ScriptItem script = sample.clone();
                            script.setEffect(eff.clone());
                            layerScripts.add(script);
                            layer1FPS = (int) eff.mStartRatio;
                        }
                    }
                }
            }
        } else if (cutAttribute == CUT_ATTRIBUTE_LAST) {
            Choice lastCutOverlayEffect = selectAmong(CHOICE_LAST_CUT_OVERLAY_EFFECT, 0, 0);
            if (lastCutOverlayEffect != null) {
                if (lastCutOverlayEffect.getObject() instanceof Effect) {
                    Effect eff = (Effect) lastCutOverlayEffect.getObject();
                    eff.mDuration = aCutDuration;
                    if (eff.mType == 8192) {
                        if (eff.mEndRatio != 0) {
                            ScriptItem script = sample.clone();
                            script.setEffect(eff.clone());
                            layerScripts.add(script);
                            layer1FPS = (int) eff.mStartRatio;
                        }
                    }
                }
            }
        }

        // Skipped when a cut overlay already took layer 0; layers 1 and 2 below follow the same
        // rule with their own index.
        Choice layer0Choice = selectAmong(CHOICE_LAYER_0, 0, 0);

        if (layer0Choice != null
                && layer1FPS != 0) {
            if (layer0Choice.getObject() instanceof Effect) {
                Effect eff = (Effect) layer0Choice.getObject();
                eff.mDuration = aCutDuration;
                if (eff.mType == 8192) {
                    if (eff.mEndRatio != 0) {
                        ScriptItem script = sample.clone();
                        script.setEffect(eff.clone());
                        layerScripts.add(script);
                    }
                }
            }
        }

        Choice layer1Choice = selectAmong(CHOICE_LAYER_1, 0, 0);
        if (layer1Choice != null
                && layer1FPS != 1) {
            if (layer1Choice.getObject() instanceof Effect) {
                Effect eff = (Effect) layer1Choice.getObject();
                eff.mDuration = aCutDuration;
                if (eff.mType == 8192) {
                    if (eff.mEndRatio != 0) {
                        ScriptItem script = sample.clone();
                        script.setEffect(eff.clone());
                        layerScripts.add(script);
                    }
                }
            }
        }

        Choice layer2Choice = selectAmong(CHOICE_LAYER_2, 0, 0);
        if (layer2Choice != null
                && layer1FPS != 2) {
            if (layer2Choice.getObject() instanceof Effect) {
                Effect eff = (Effect) layer2Choice.getObject();
                eff.mDuration = aCutDuration;
                if (eff.mType == 8192) {
                    if (eff.mEndRatio != 0) {
                        ScriptItem script = sample.clone();
                        script.setEffect(eff.clone());
                        layerScripts.add(script);
                    }
                }
            }
        }

        return layerScripts;
    }

    /**
     * Runs only for source type 96 with at least two views in the layout, and returns null
     * otherwise so decorateACut goes on to effect sets. The scripts all share the head's timestamp
     * and must stay in this order: transition 129 over the whole cut, command (4, 0), one command
     * 8 per view with its start and end points, command (4, 1), then command 1 with the cut
     * duration for each main view. A null layout gives an empty but non-null list, which still
     * counts as decorated.
     */
    private ArrayList<ScriptItem> decorateMpovCut(ArrayList<ScriptItem> srcScripts) {
        ArrayList<ScriptItem> layerScripts = null;
        if (mCutSourceFinalType == 96 && mNumberInLayout >= 2) {
            layerScripts = new ArrayList<ScriptItem>();
            ScriptItem sample = srcScripts.get(0).clone();
            // Cleared so the command scripts are not taken as new cut heads; only s1 gets a
            // transition, type 129.
            sample.getTransition().mType = 0;

            long aCutStartTime = srcScripts.get(0).getTimeStamp();
            long aCutEndTime = srcScripts.get(srcScripts.size() - 1).getTimeStamp();
            // Same duration scale as the overlay layers: the gap to the next cut's head divided by
            // 1000.
            int aCutDuration = (int) ((aCutEndTime - aCutStartTime) / 1000);

            if (mMpovLayout != null) {
                ScriptItem s1 = sample.clone();
                Transition transition = new Transition(129, aCutDuration, 0);
                s1.setTransition(transition);
                layerScripts.add(s1);

                ScriptItem s2 = sample.clone();
                s2.setMpovCommand(new MpovCommand(4, 0)); // FIXME: currently use scale 0
                layerScripts.add(s2);

                for (int j = 0; j < mMpovLayout.getMpovViewNumber(); j++) {
                    MpovView v = mMpovLayout.getMpovView(j);
                    ScriptItem sj = sample.clone();
                    sj.setMpovCommand(new MpovCommand(8, v.getId(), 0, v.getStartPoint().x, v.getStartPoint().y, v.getEndPoint().x, v.getEndPoint().y));
                    layerScripts.add(sj);
                }

                ScriptItem s3 = sample.clone();
                s3.setMpovCommand(new MpovCommand(4, 1));
                layerScripts.add(s3);

                for (int j = 0; j < mMpovLayout.getMpovViewNumber(); j++) {
                    MpovView v = mMpovLayout.getMpovView(j);
                    if (v.isMainView()) {
                        ScriptItem s4 = sample.clone();
                        s4.setMpovCommand(new MpovCommand(1, v.getId(), aCutDuration));
                        layerScripts.add(s4);
                    }
                }
            }
        }

        return layerScripts;
    }

    /**
     * Adds one script with effect 69 for media hint 5 or effect 70 for hint 6, lasting the cut's
     * span divided by 1000; video sources (type 64), other hints and cuts of zero or negative span
     * get null.
     */
    private ArrayList<ScriptItem> decorateCutWithFakeDuoEffect(ArrayList<ScriptItem> srcScripts) {
        ArrayList<ScriptItem> results = null;
        if (mCutSourceFinalType == 64) {
            return null;
        }

        ScriptItem original = srcScripts.get(0);
        int id = 0;
        // Raw difference of timestamps, divided by 1000 further down; a span of 3,000,000 yields a
        // 3000 effect.
        int aCutDuration = (int) (srcScripts.get(srcScripts.size() - 1).getTimeStamp() - original.getTimeStamp());
        if (aCutDuration <= 0) {
            if (LOG_EG) {
                String msg = "decorateCutWithFakeDuoEffect, @@a but duration=0";
                Log.d("EffectGenerator", msg);
            }
            return null;
        }
        int aCutDurationInSec = aCutDuration / 1000;
        results = new ArrayList<ScriptItem>();
        ScriptItem item = original.clone();
        switch (mCutSourceHintType) {
        case 5:
            id = 69;
            if (LOG_EG) {
                String msg = "decorateCutWithFakeDuoEffect, sketch";
                Log.d("EffectGenerator", msg);
            }
            break;
        case 6:
            id = 70;
            if (LOG_EG) {
                String msg = "decorateCutWithFakeDuoEffect, speedy";
                Log.d("EffectGenerator", msg);
            }
            break;
        default:
            id = 0;
            // Clearing results here makes the check below return null for hints without a matching
            // effect.
            results = null;
            if (LOG_EG) {
                String msg = "decorateCutWithFakeDuoEffect, none";
                Log.d("EffectGenerator", msg);
            }
            break;
        }

        // The clone has its media source, transition and command emptied so it carries only the
        // effect and does not count as a new cut head.
        if (results != null && id != 0) {
            item.setEffect(new Effect(id, aCutDurationInSec));
            item.setMediaSource(createEmptyMediaSource());
            item.setTransition(createEmptyTransition());
            item.setMpovCommand(createEmptyMpovCommand());
            item.setDefaultTemplate(mTemplate);
            results.add(item);
        } else {
            results = null;
        }
        return results;
    }

    /**
     * Spreads a chosen effect set over the cut's scripts, where places[i] is how many effects
     * script i receives, taken from the set's Effect array in order. Source types other than 32
     * and 64 map to choice type -1, for which getCandidates returns null, so the method returns
     * null. The scripts in srcScripts are changed in place.
     */
    private ArrayList<ScriptItem> decorateCutWithPattern(ArrayList<ScriptItem> srcScripts) {
        ArrayList<ScriptItem> results = null;

        int choiceType = -1;
        if (mCutSourceFinalType == 32) {
            choiceType = CHOICE_IMAGE_EFFECT_SET;
        } else if (mCutSourceFinalType == 64) {
            choiceType = CHOICE_VIDEO_EFFECT_SET;
        }

        Choice choice = selectAmong(choiceType, 0, srcScripts.size());

        if (choice == null) {
            results = null;
        } else {
            results = new ArrayList<ScriptItem>();

            int[] places = choice.getPlaceArray();
            Effect[] effectArray = (Effect[]) choice.getObject();

            // Example with places {1, 1, 1} over scripts s0, s1 and the next head s2: s0 takes
            // effect 0 if it had none, s1 takes effect 1, and effect 2 goes on a clone of s2 with
            // an empty transition, since s2 itself is not added to the results.
            for (int i = 0, j = 0; i < places.length; i++) { // i is script index; j is the effect array index
                ScriptItem sourceScript = srcScripts.get(i);
                // The last script is the next cut's head; only clones of it carrying effects are
                // added.
                if (i < places.length - 1) { // not last script
                    results.add(sourceScript);
                }

                for (int k = 0; k < places[i]; k++) {
                    Effect effect = effectArray[j].clone();
                    j++;

                    // The cut head takes its first effect directly only if it has no effect yet; a
                    // middle script takes its first effect directly; every other effect rides on a
                    // clone with an empty transition at the same timestamp.
                    boolean condition1 = (i == 0 && (sourceScript.getEffect().mType == 0));
                    boolean condition2 = (i > 0 && i < places.length - 1 && k == 0);   // FIXME: check if the following effect should be placed at the beginning of each two-scripts after a-cut
                    if (condition1 || condition2) {
                        sourceScript.setEffect(effect);
                    } else {
                        ScriptItem newScript = sourceScript.clone();
                        newScript.setTransition(createEmptyTransition());
                        newScript.setEffect(effect);
                        results.add(newScript);
                    }
                }
            }

            // adjust effect timing
            if (results.size() > 1) {
                for (int i = 0; i < results.size() - 1; i++) {
                    adjustEffectTiming(results.get(i), results.get(i).getTimeStamp(), results.get(i + 1).getTimeStamp());
                }
            }
        }
        return results;
    }

    /**
     * Returns one decorated clone of the head when it has a transition, otherwise an empty list. A
     * transition is drawn even for the first cut, which updates the previous-transition pick, but
     * the original transition is kept there. Transition types 1, 3, 65, 1025 and 4097 also get an
     * effect, stretched or clamped to the span.
     */
    private ArrayList<ScriptItem> decorateTransitionLook(ScriptItem headScript, ScriptItem tailScript, boolean isFirstCut) {
        Transition transition = headScript.getTransition();
        boolean hasTransition = (transition.mType != 0);
        ArrayList<ScriptItem> looksOfALook = new ArrayList<ScriptItem>();
        Transition decoratedTransition = null;

        long startBound = headScript.getTimeStamp();
        long endBound = tailScript.getTimeStamp();
        long spanOfALook = endBound - startBound;   // in us

        if (hasTransition) {
            ScriptItem scriptOfTransition = headScript.clone();
            looksOfALook.add(scriptOfTransition);

            Choice chosenTransition = selectAmong(CHOICE_TRANSITION, spanOfALook, 0);
            if (chosenTransition != null && !isFirstCut) {
                decoratedTransition = (Transition) chosenTransition.getObject();
                if (decoratedTransition != null && decoratedTransition.mType != 0) {
                    // A clone so the candidate table's Transition is not changed when its duration
                    // is clamped to the look.
                    scriptOfTransition.setTransition(decoratedTransition.clone());
                    adjustTransitionDuration(scriptOfTransition, tailScript.getTimeStamp());
                }
            }

            if (scriptOfTransition.getTransition().mType == 1 ||
                    scriptOfTransition.getTransition().mType == 3 ||
                    scriptOfTransition.getTransition().mType == 65 ||
                    scriptOfTransition.getTransition().mType == 1025 ||
                    scriptOfTransition.getTransition().mType == 4097) {
                // hasTransition is true here, so selectEffect may start or continue a patent
                // sequence for image sources.
                Effect chosenEffect = selectEffect(spanOfALook, hasTransition);
                if (chosenEffect != null && chosenEffect.mType != 0) {
                    scriptOfTransition.setEffect(chosenEffect.clone());
                    adjustEffectTiming(scriptOfTransition, startBound, endBound);
                }
            }
        }

        return looksOfALook;
    }

    /**
     * For a head without a transition, returns that same head object with a chosen effect fitted
     * to the gap to tailScript; a head with a transition yields an empty list and is left as it
     * is.
     */
    private ArrayList<ScriptItem> decorateNonTransitionLook(ScriptItem headScript, ScriptItem tailScript) {
        Transition transition = headScript.getTransition();
        boolean hasTransition = (transition.mType != 0);
        ArrayList<ScriptItem> looksOfALook = new ArrayList<ScriptItem>();
        Effect chosenEffect = null;

        long startBound = headScript.getTimeStamp();
        long endBound = tailScript.getTimeStamp();
        long spanOfALook = endBound - startBound;   // in us

        if (!hasTransition) {
            ScriptItem scriptOfTransition = headScript;
            looksOfALook.add(scriptOfTransition);

            chosenEffect = selectEffect(spanOfALook, hasTransition);
        }

        if (chosenEffect != null && chosenEffect.mType != 0) {
            headScript.setEffect(chosenEffect.clone());
            adjustEffectTiming(headScript, startBound, endBound);
        }

        return looksOfALook;
    }

    /**
     * Handles both look kinds on the same head object: image heads with a transition may get a new
     * transition, and heads without one get an image or video effect. The enhancing branch needs
     * ENHANCE_TRANSITION, which is false here, so only the second branch can pick an effect.
     */
    private ArrayList<ScriptItem> decorateLook(ScriptItem headScript, ScriptItem tailScript) {
        Transition transition = headScript.getTransition();
        boolean hasTransition = (transition.mType != 0);
        ArrayList<ScriptItem> looksOfALook = new ArrayList<ScriptItem>();
        Effect chosenEffect = null;
        Transition decoratedTransition = null;

        looksOfALook.add(headScript);

        long startBound = headScript.getTimeStamp();
        long endBound = tailScript.getTimeStamp();
        long spanOfALook = endBound - startBound;   // in us

        if (hasTransition && mCutSourceFinalType == 32) {
            Choice chosenTransition = selectAmong(CHOICE_TRANSITION, spanOfALook, 0);
            if (chosenTransition != null) {
                decoratedTransition = (Transition) chosenTransition.getObject();
                if (decoratedTransition != null && decoratedTransition.mType != 0) {
                    headScript.setTransition(decoratedTransition.clone());
                    adjustTransitionDuration(headScript, tailScript.getTimeStamp());
                }
            }
        }

        if (ENHANCE_TRANSITION &&
                hasTransition && mCutSourceFinalType == 32 && decoratedTransition == null) {
            Choice chosenEnhancingEffect = selectAmong(CHOICE_ENHANCING_EFFECT, spanOfALook, 0);
            if (chosenEnhancingEffect != null) {
                chosenEffect = (Effect) chosenEnhancingEffect.getObject();
                if (chosenEffect != null && chosenEffect.mType != 0) {
                    ScriptItem effectScriptItem = headScript.clone();
                    effectScriptItem.setTransition(createEmptyTransition());
                    effectScriptItem.setEffect(chosenEffect.clone());
                    looksOfALook.add(effectScriptItem);
                }
            }
        } else if (!hasTransition) {
            Choice choice = null;
            if (spanOfALook > 0) {
                // ENABLE_LONG_EFFECT is false, so the span threshold of 1,200,000 never applies
                // and choices go by source type.
                if (ENABLE_LONG_EFFECT && spanOfALook > 1200000) { // in us
                    choice = selectAmong(CHOICE_LONG_EFFECT, spanOfALook, 0);
                } else if (mCutSourceFinalType == 32) {
                    choice = selectAmong(CHOICE_IMAGE_EFFECT, spanOfALook, 0);
                } else if (mCutSourceFinalType == 64) {
                    choice = selectAmong(CHOICE_VIDEO_EFFECT, spanOfALook, 0);
                }
            }

            if (choice != null) {
                chosenEffect = (Effect) choice.getObject();
            }
        }

        if (chosenEffect != null && chosenEffect.mType != 0) {
            headScript.setEffect(chosenEffect.clone());
            adjustEffectTiming(headScript, startBound, endBound);
        }

        return looksOfALook;
    }

    /**
     * Expects at least five scripts, since index 4 is read. The head gets a type 256 effect
     * spanning scripts 0 to 4, such as 4000 when they are 1,000,000 apart, or a clone carrying it
     * if the head already has an effect. Each script from index 1 to size - 2 then gets a type 256
     * effect holding its own index, fitted to the gap to the next script; the last script is not
     * emitted.
     */
    private ArrayList<ScriptItem> decorateCutWithPartialShow(ArrayList<ScriptItem> scriptList) {
        int availableDurationInSecForPartialShow = 0;
        if (LOG_EG) {
            String msg = "decorateACutWithPartialShowPattern()";
            Log.i(TAG, msg);
        }

        ArrayList<ScriptItem> outputScriptList = new ArrayList<ScriptItem>();
        ArrayList<ScriptItem> tmpScriptList = new ArrayList<ScriptItem>();
        for (ScriptItem item : scriptList) {
            tmpScriptList.add(item);
        }
        int scriptItemIndex = 0;

        availableDurationInSecForPartialShow = (int) ((tmpScriptList.get(4).getTimeStamp() - tmpScriptList.get(0).getTimeStamp()) / 1000);
        if (LOG_EG) {
            Log.d(TAG, "[tobyeffect] totalAvailableDuration  = " + availableDurationInSecForPartialShow);
        }
        outputScriptList.add(tmpScriptList.get(scriptItemIndex));

        Effect tmpFirstCutPartialShowEffect = new Effect(256,
                availableDurationInSecForPartialShow, 0, PARTIAL_SHOW_NUM - 1, 0, 0, 0, 0);

        if (tmpScriptList.get(scriptItemIndex).getEffect().mType != 0) {
            ScriptItem effScript = tmpScriptList.get(scriptItemIndex).clone();
            effScript.setTransition(createEmptyTransition());
            effScript.setEffect(tmpFirstCutPartialShowEffect);
            outputScriptList.add(effScript);
        } else {
            tmpScriptList.get(scriptItemIndex).setEffect(tmpFirstCutPartialShowEffect);
        }
        scriptItemIndex++;

        while (scriptItemIndex < tmpScriptList.size() - 1) {
            long start = tmpScriptList.get(scriptItemIndex).getTimeStamp();
            long end = tmpScriptList.get(scriptItemIndex + 1).getTimeStamp();
            outputScriptList.add(tmpScriptList.get(scriptItemIndex));
            tmpScriptList.get(scriptItemIndex).setEffect(
                    new Effect(256, 0, 1, scriptItemIndex, 0, 0, 0, 0));
            adjustEffectTiming(tmpScriptList.get(scriptItemIndex), start, end);
            scriptItemIndex++;
        }
        return outputScriptList;
    }

    /**
     * Maps a choice type to its table. With IS_5PLUS true, image, video and patent types each get
     * their own table; the combined image table serves both image and video only when IS_5PLUS is
     * false. Any unlisted type gives null.
     */
    private Choice[] getCandidates(int choiceType) {
        Choice[] candidates = null;
        if (choiceType == CHOICE_TRANSITION) {
            candidates = mTransitionCandidates;
        } else if (choiceType == CHOICE_IMAGE_EFFECT_SET) {
            candidates = mImageEffectSetCandidates;
        } else if (choiceType == CHOICE_VIDEO_EFFECT_SET) {
            candidates = mVideoEffectSetCandidates;
        } else if (choiceType == CHOICE_LAYER_0) {
            candidates = mLayer0Candidates;
        } else if (choiceType == CHOICE_LAYER_1) {
            candidates = mLayer1Candidates;
        } else if (choiceType == CHOICE_LAYER_2) {
            candidates = mLayer2Candidates;
        } else if (choiceType == CHOICE_FIRST_CUT_OVERLAY_EFFECT) {
            candidates = mFirstCutOverlayEffectCandidates;
        } else if (choiceType == CHOICE_LAST_CUT_OVERLAY_EFFECT) {
            candidates = mLastCutOverlayEffectCandidates;
        } else if (choiceType == CHOICE_ENHANCING_EFFECT) {
            candidates = mEnhancingEffectCandidates;
        } else if (choiceType == CHOICE_LONG_EFFECT) {
            candidates = mLongEffectCandidates;
        } else {
            if (IS_5PLUS) {
                if (choiceType == CHOICE_IMAGE_EFFECT) {
                    candidates = mImageEffectCandidates;
                } else if (choiceType == CHOICE_VIDEO_EFFECT) {
                    candidates = mVideoEffectCandidates;
                } else if (choiceType == CHOICE_IMAGE_EFFECT_PATENT) {
                    candidates = mImageEffectPatentCandidates;
                }
            } else { // combine image effect and video effect together
                if (choiceType == CHOICE_IMAGE_EFFECT || choiceType == CHOICE_VIDEO_EFFECT) {
                    candidates = mImageEffectCandidates;
                }
            }
        }

        return candidates;
    }

    /**
     * Starts from a boxed -1, which never equals a Choice, so unlisted types never force a redraw.
     * Layer and overlay types get dummyChoice, and image and video are matched before the IS_5PLUS
     * block, which therefore only decides the patent case.
     */
    private Object getPrevChoice(int choiceType) {
        Object prev = -1;
        if (choiceType == CHOICE_TRANSITION) {
            prev = mPrevTransition;
        } else if (choiceType == CHOICE_IMAGE_EFFECT) {
            prev = mPrevImageEffect;
        } else if (choiceType == CHOICE_VIDEO_EFFECT) {
            prev = mPrevVideoEffect;
        } else if (choiceType == CHOICE_IMAGE_EFFECT_SET) {
            prev = mPrevImageEffectSet;
        } else if (choiceType == CHOICE_VIDEO_EFFECT_SET) {
            prev = mPrevVideoEffectSet;
        } else if (choiceType == CHOICE_LAYER_0 ||
                choiceType == CHOICE_LAYER_1 ||
                choiceType == CHOICE_LAYER_2 ||
                choiceType == CHOICE_FIRST_CUT_OVERLAY_EFFECT ||
                choiceType == CHOICE_LAST_CUT_OVERLAY_EFFECT) {
            prev = dummyChoice;
        } else if (choiceType == CHOICE_ENHANCING_EFFECT) {
            prev = mPrevEnhancingEffect;
        } else if (choiceType == CHOICE_LONG_EFFECT) {
            prev = mPrevLongEffect;
        } else {
            if (IS_5PLUS) {
                if (choiceType == CHOICE_IMAGE_EFFECT) {
                    prev = mPrevImageEffect;
                } else if (choiceType == CHOICE_VIDEO_EFFECT) {
                    prev = mPrevVideoEffect;
                } else if (choiceType == CHOICE_IMAGE_EFFECT_PATENT) {
                    prev = mPrevImageEffectPatent;
                }
            } else { // combine image effect and video effect together
                if (choiceType == CHOICE_IMAGE_EFFECT || choiceType == CHOICE_VIDEO_EFFECT) {
                    prev = mPrevImageEffect;
                }
            }
        }

        return prev;
    }

    /**
     * Layer and overlay picks are not stored, matching the dummyChoice returned for them. The two
     * blocks are not exclusive, so image, video and patent picks are stored by the IS_5PLUS block
     * after the first chain finds no match.
     */
    private void setPrevChoice(int choiceType, Choice chosen) {
        if (choiceType == CHOICE_TRANSITION) {
            mPrevTransition = chosen;
        } else if (choiceType == CHOICE_IMAGE_EFFECT_SET) {
            mPrevImageEffectSet = chosen;
        } else if (choiceType == CHOICE_VIDEO_EFFECT_SET) {
            mPrevVideoEffectSet = chosen;
        } else if (choiceType == CHOICE_ENHANCING_EFFECT) {
            mPrevEnhancingEffect = chosen;
        } else if (choiceType == CHOICE_LONG_EFFECT) {
            mPrevLongEffect = chosen;
        }
        if (IS_5PLUS) {
            if (choiceType == CHOICE_IMAGE_EFFECT) {
                mPrevImageEffect = chosen;
            } else if (choiceType == CHOICE_VIDEO_EFFECT) {
                mPrevVideoEffect = chosen;
            } else if (choiceType == CHOICE_IMAGE_EFFECT_PATENT) {
                mPrevImageEffectPatent = chosen;
            }
        } else { // combine image effect and video effect together
            if (choiceType == CHOICE_IMAGE_EFFECT || choiceType == CHOICE_VIDEO_EFFECT) {
                mPrevImageEffect = chosen;
            }
        }
    }

    /**
     * Null for themes that never set a config, including any name not matched in initForTheme.
     */
    public EffectConfig getEffectConfig() {
        return this.mEffectConfig;
    }
}
