/*
 * Turns an audio file into a timed list of cuts for an edit, sent through BeatAnalyzerListener as
 * TRANSITION or EFFECT steps in microseconds floored to whole milliseconds. A start overload
 * settles the play range: the whole track, a caller range, or in auto mode an end of 30 to 39 s,
 * taken from MP3 waveform valleys or chosen at random. It then either replays a beats script file
 * named by the listener or runs AudioDecoder on its own thread. Decoded buffers feed a native
 * SpectrumAnalyzer whose spectra drive BeatDetector2, and its peaks pass through updateBeatList,
 * which keeps transitions at least CUT_MIN_TIME apart.
 */
package com.htc.zeroediting.detector;

import android.content.Context;
import android.media.MediaFormat;
import android.util.Log;

import com.htc.beat.ndk.NativeHelper;
import com.htc.zeroediting.detector.segment.FrameInfo;
import com.htc.zeroediting.detector.segment.Mp3Decoder;
import com.htc.zeroediting.detector.segment.Waveform;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds one run at a time: each start replaces the decoder and its thread, and
 * onOutputFormatChanged replaces the spectrum analyzer and the detector.
 */
public class BeatAnalyzer implements AudioDecoder.AudioDecoderListener, SpectrumAnalyzer.SpectrumAnalyzerListener {
    private static final String LOGTAG = "BeatAnalyzer";

    private static final boolean LOG_BA = false;

    private static final float TRANSITION_THREASHOLD = 1.0f;
    private static final float EFFECT_THREASHOLD = 0.6f;

    /**
     * Samples per analysis window; the same size goes to NativeHelper.allocate in the constructor
     * and to each SpectrumAnalyzer.
     */
    private static final int SAMPLE_WINDOW_SIZE = 1024;
    private static final int VALLEY_LEAST_INTERVAL = 5000; // 5 secs
    private static final int VALLEY_LEAST_INTERVAL2 = 3000; // 3 sec

    private static final int EXCEPT_MP3_FROMAT_FIXED_END_TIME = 35000000; // 35 sec

    // Bounds for the song-ending time
    private static final int MUSIC_END_LOWER_BOUND = 30000000;
    /**
     * Both bounds are in microseconds, 30 s and 39 s; a track longer than the lower bound gets an
     * auto-mode end in this range, the same range findValleys2 checks with literals.
     */
    private static final int MUSIC_END_UPPER_BOUND = 39000000;

    /**
     * Tail in microseconds before mMusicEnd; the end step also emits mMusicEnd minus this, and a
     * beat peak past that point stops decoding. The constructor replaces it.
     */
    private long mOutroDuration = 5500000L; // Default value
    private long mMusicStart;
    private long mMusicEnd;
    /**
     * Clip length in microseconds: 15, 30 or 60 s by mode, end minus start in custom mode, and
     * reset to the whole track by updateMusicStartAndEnd in auto mode; findValleys and
     * chooseStartSegment use it to keep a start valley far enough from the end.
     */
    private long mTRIMMING_TIME;
    /**
     * Track duration in microseconds from the decoder; zero until initAudioDecoder succeeds.
     */
    private long mMusic_length = 0L;
    private String mMusicType = null;
    private String mPathFile;
    private BeatAnalyzerListener mBeatAnalyzerListener;

    private Context mContext;

    private boolean isCanceledByUser = false;
    private boolean isTrimmingAutoMode = false;
    private boolean isTrimmingCustomMode = false;

    private AudioDecoder audioDecoder;
    private SpectrumAnalyzer spectrumAnalyzer;
    /**
     * One detector; onSpectrumUpdated loops over the array but reads peak windows only from index
     * 0, which setupBeatDetectors fills once the output format is known.
     */
    private BeatDetector2[] beatDetectors = new BeatDetector2[1];

    private long algo_time_prev = 0L;

    /**
     * Thread running the current decoder; onDecodingComplete compares against it so an older
     * thread cannot report.
     */
    private Thread decoderThread;

    private long COMPENSATE_TIME = 0L;
    private static final int APPLY_TRANSITION = 1;
    private static final int APPLY_EFFECT = 2;

    private int WINDOW_SIZE = 19;
    private int PEAK_WINDOW_SIZE = 13;
    private int WINDOW_HALF_SIZE = (WINDOW_SIZE + 1) / 2;

    private ThemeGenerator.Theme mTheme = null;
    private ThemeGenerator mThemeGenerator = null;

    /**
     * Minimum spacing in microseconds (1.5 s) between transitions; updateBeatList fills longer
     * gaps and turns closer transitions into effects, and the script path uses it as well.
     */
    private static long CUT_MIN_TIME = 1500000L;

    public PresnetationTimeUsWindow preTimeWindow = null;

    private Waveform waveform;
    private int iteration = 0;
    /**
     * Both lists hold indices into waveform.getFrames(): findValleys collects candidates and moves
     * the quietest of each 5 s run here; findValleys2 fills CandidateEdgeGroup with end
     * candidates.
     */
    ArrayList<Integer> MajorEdgeGroup = new ArrayList<Integer>();
    ArrayList<Integer> CandidateEdgeGroup = new ArrayList<Integer>();

    /**
     * Time of the last TRANSITION, the reference for every spacing test in updateBeatList.
     */
    private long mPreTransitionTime = 0L;

    public static final int TRIMMING_SHORT = 1;

    public static final int TRIMMING_MEDIUM = 2;

    public static final int TRIMMING_LONG = 3;

    /**
     * Callbacks come in this order: the script path is asked for first, then onStart with the
     * range, one onStep per cut and onStop at the end; onError comes when the decoder cannot open
     * or the format is refused.
     */
    public interface BeatAnalyzerListener {

        public String onGetBeatsScriptFileName();
        public void onStart(long musicStart, long musicEnd);
        /**
         * Time is in microseconds floored to whole milliseconds; beatsType is APPLY_TRANSITION (1)
         * or APPLY_EFFECT (2).
         */
        public void onStep(long elapsedTimeUs, int beatsType);
        public void onStop();
        public void onError();
    }

    /**
     * start(int) and start(long, long) call this before setting their own mode flag; start() alone
     * does not, so it keeps whatever flags are set.
     */
    private void reset() {
        // reset flag
        isTrimmingCustomMode = false;
        isTrimmingAutoMode = false;
        isCanceledByUser = false;
        mPreTransitionTime = 0L;
    }

    /**
     * Takes the outro duration in microseconds and reserves native buffers for SAMPLE_WINDOW_SIZE
     * samples, which onDecodingComplete releases with NativeHelper.free.
     */
    public BeatAnalyzer(String PathFile, Context context, long duration){
        Log.d(LOGTAG, "BeatAnalyzer, outro duration = " + duration);
        mOutroDuration = duration;

        mPathFile = PathFile;

        mBeatAnalyzerListener = null;

        mContext = context;

        NativeHelper.allocate(SAMPLE_WINDOW_SIZE);

        preTimeWindow = new PresnetationTimeUsWindow(WINDOW_SIZE);

        mThemeGenerator = null;
        mTheme = ThemeGenerator.Theme.THEME_POLARIS;

        isTrimmingAutoMode = false;
        isTrimmingCustomMode = false;
        mPreTransitionTime = 0L;
    }

    public void setBeatAnalyzerListener(BeatAnalyzerListener beatAnalyzerListener) {
        this.mBeatAnalyzerListener = beatAnalyzerListener;
    }

    public ThemeGenerator.Theme getTheme() {
        return this.mTheme;
    }

    /**
     * Sends one cut and records it as the last transition when the final type is TRANSITION. The
     * end time always yields two steps, the outro start and the end. Otherwise, unless isForced, a
     * gap of at least CUT_MIN_TIME makes the point a transition, and a closer transition other
     * than at 0 or mMusicStart goes out as an effect. Forced points go out unchanged.
     */
    private void updateBeatList(long time, int type, boolean isForced) {
        if (mBeatAnalyzerListener != null) {
            if (time == mMusicEnd) {
                Log.d(LOGTAG, "[Robin][OK][UP] updateBeatList time = " + (mMusicEnd - mOutroDuration) + "       Type = " + typeToString(type));
                // Dividing and multiplying by 1000 drops the sub-millisecond part, so 34,512,789
                // becomes 34,512,000.
                mBeatAnalyzerListener.onStep((mMusicEnd - mOutroDuration) / 1000L * 1000L, type);

                Log.d(LOGTAG, "[Robin][OK][UP] updateBeatList time = " + time + "       Type = " + typeToString(type));
                mBeatAnalyzerListener.onStep(time / 1000L * 1000L , type);

            } else if (!isForced && (time - this.mPreTransitionTime) >= this.CUT_MIN_TIME) {
                // Gaps of 3 s or more are filled backwards from time in 1.5 s steps. With the last
                // transition at 0 and time 5 s the loop counts two (5 to 3.5 to 2), so transitions
                // go out at 2 s, 3.5 s and then 5 s.
                if ((time - this.mPreTransitionTime) >= (this.CUT_MIN_TIME * 2)) {
                    int InsertNumTransition = 0;
                    long t = time;
                    while ((t -this.mPreTransitionTime) >= (this.CUT_MIN_TIME * 2)) {
                        InsertNumTransition++;
                        t -= this.CUT_MIN_TIME;
                    }

                    while (InsertNumTransition > 0) {
                        Log.d(LOGTAG, "[Robin][OK][UP] updateBeatList time = " + (time) + "       Type = " + typeToString(APPLY_TRANSITION));
                        mBeatAnalyzerListener.onStep((time - InsertNumTransition * this.CUT_MIN_TIME) / 1000L * 1000L, APPLY_TRANSITION);
                        InsertNumTransition--;
                    }
                }

                Log.d(LOGTAG, "[Robin][OK][UP] updateBeatList time = " + (time) + "       Type = " + typeToString(APPLY_TRANSITION));
                mBeatAnalyzerListener.onStep(time / 1000L * 1000L, APPLY_TRANSITION);

                // An effect that arrives after a long enough gap is upgraded, so
                // mPreTransitionTime moves to it below.
                type = APPLY_TRANSITION;

            } else if (!isForced && (time != 0 && time != mMusicStart) && (time - this.mPreTransitionTime) < this.CUT_MIN_TIME && type == APPLY_TRANSITION) {
                type = APPLY_EFFECT;

                Log.d(LOGTAG, "[Robin][OK][UP] updateBeatList time = " + (time) + "       Type = " + typeToString(APPLY_EFFECT));
                mBeatAnalyzerListener.onStep(time / 1000L * 1000L, APPLY_EFFECT);

            } else {
                Log.d(LOGTAG, "[Robin][OK][UP] updateBeatList time = " + (time) + "       Type = " + typeToString(type));
                mBeatAnalyzerListener.onStep(time / 1000L * 1000L, type);
            }

        }

        // Runs even without a listener, so the spacing reference still follows the type.
        if (type == APPLY_TRANSITION) {
            this.mPreTransitionTime = time;
        }
    }

    /**
     * On any exception the decoder stays null, which start() treats as an error; the duration and
     * MIME type read here feed updateMusicStartAndEnd.
     */
    private void initAudioDecoder() {
        Log.d(LOGTAG, "[Robin] Init Decoder.");
        try {
            audioDecoder = new AudioDecoder(mPathFile, null);
        } catch (Exception e) {
            e.printStackTrace();
            audioDecoder = null;
            return;
        }
        audioDecoder.setAudioDecoderListener(this);
        mMusic_length = audioDecoder.getMusicDuration();
        mMusicType = audioDecoder.getMusicType();
    }

    /**
     * An unknown mode keeps the previous mTRIMMING_TIME; updateMusicStartAndEnd then sets the
     * actual range from the track.
     */
    public void start(int TrimmingMode) {
        Log.d(LOGTAG, "[MBEAT][Robin] Music Trimming Auto mode ++");
        reset();
        switch (TrimmingMode) {
            case TRIMMING_SHORT :
                mTRIMMING_TIME = 15000000L;
                break;
            case TRIMMING_MEDIUM :
                mTRIMMING_TIME = 30000000L;
                break;
            case TRIMMING_LONG :
                mTRIMMING_TIME = 60000000L;
                break;
            default :
                break;
        }
        isTrimmingAutoMode = true;
        isTrimmingCustomMode = false;

        start();
    }

    /**
     * Range in microseconds; updateMusicStartAndEnd clamps it to the track once the duration is
     * known.
     */
    public void start(long startTime, long endTime) {
        Log.d(LOGTAG, "[MBEAT][Robin] Music Trimming Custom mode ++");
        reset();
        // start analyzing
        mMusicStart = startTime;
        mMusicEnd = endTime;
        mTRIMMING_TIME = mMusicEnd - mMusicStart;

        isTrimmingCustomMode = true;
        isTrimmingAutoMode = false;

        start();
    }

    /**
     * Needs mMusic_length and mMusicType, so it must run after initAudioDecoder.
     */
    private void updateMusicStartAndEnd() {

        Log.d(LOGTAG, "[Robin] isTrimmingAutoMode = " + isTrimmingAutoMode + " isTrimmingCustomMode = " + isTrimmingCustomMode);

        if (isTrimmingAutoMode) {
            mMusicStart = 0L;
            mMusicEnd = mMusicStart + mMusic_length;
            mTRIMMING_TIME = mMusicEnd - mMusicStart;
            // decide end point
            if (mMusic_length > MUSIC_END_LOWER_BOUND) {
                // MP3 tracks get an end from waveform valleys between 30 and 39 s; other formats
                // get a random whole second in that range.
                if (mMusicType.equals("audio/mpeg")) {
                    generateEndPoint();
                } else {
                    Random r = new Random();
                    // RandomRange is the whole seconds past 30, kept within 1..10. For a 34.5 s
                    // track it is 4, so the end is 30 to 33 s; a 2 min track is capped at 10,
                    // giving 30 to 39 s; a 30.4 s track gives 1, so always 30 s.
                    int RandomRange = (int) (mMusic_length / 1000000) - MUSIC_END_LOWER_BOUND / 1000000;
                    if (RandomRange >= 10) {
                        RandomRange = 10;
                    }
                    if (RandomRange < 1) {
                        RandomRange = 1;
                    }
                    mMusicEnd = (MUSIC_END_LOWER_BOUND / 1000000 + r.nextInt(RandomRange)) * 1000000;
                }
            }

        } else if (isTrimmingCustomMode) {
            if (mMusicStart < 0L) {
                mMusicStart = 0L;
            }
            if (mMusicEnd > mMusic_length) {
                mMusicEnd = mMusic_length;
            }
        } else {
            mMusicStart = 0L;
            mMusicEnd = mMusic_length;
        }

        if (mMusicStart < 0L) {
            mMusicStart = 0L;
        }
        // A negative or too-large end is replaced by a waveform-chosen end, which chooseEndSegment
        // caps at the track length.
        if (mMusicEnd < 0L || mMusicEnd > mMusic_length) {
            generateEndPoint();
        }

        // Start and end are floored to whole milliseconds, matching the step times.
        mMusicStart = (mMusicStart / 1000L) * 1000L;
        mMusicEnd = (mMusicEnd / 1000L) * 1000L;

        Log.d(LOGTAG, "[Robin] mMusicStart = " + mMusicStart + " mMusicEnd = " + mMusicEnd + " mMusic_length = " + mMusic_length);
    }

    /**
     * Asks for a script, stops any earlier decoder, opens a new one, settles the range, then sends
     * onStart and the opening transitions before taking the script or decoding path. Script steps
     * all go out on the calling thread before it returns; decoding steps come from the decoder
     * thread.
     */
    public void start() {
        Log.d(LOGTAG, "[MBEAT] start++");

        File script = null;
        String scriptName = null;

        if (mBeatAnalyzerListener != null) {
            scriptName = mBeatAnalyzerListener.onGetBeatsScriptFileName();
        }

        if (scriptName != null) {
            script = new File(scriptName);
        }

        // The earlier thread is dropped, so its later onDecodingComplete fails the thread check.
        if (audioDecoder != null) {
            audioDecoder.stop();
            if (decoderThread != null) {
                decoderThread.interrupt();
                decoderThread = null;
            }
        }

        initAudioDecoder();
        if (audioDecoder == null) {
            onError();
            return;
        }
        updateMusicStartAndEnd();

        if (mBeatAnalyzerListener != null) {
             mBeatAnalyzerListener.onStart(mMusicStart, mMusicEnd);
        }

        // For a later start a transition at 0 goes first; updateBeatList passes it through because
        // its time is 0.
        if (mMusicStart != 0) {
            // 0.0 sec must be a TRANSITION point
            updateBeatList(0L, APPLY_TRANSITION, false);
        }

        // mMusicStart must be a TRANSITION point
        mPreTransitionTime = mMusicStart;
        // With the reference already at mMusicStart the gap is zero, and only the mMusicStart
        // exception keeps this a transition.
        updateBeatList(mMusicStart, APPLY_TRANSITION, false);

        if (script != null && script.exists()) {
            Log.d(LOGTAG, "[MBEAT][MorganTest1] beat script file exists!");
            //parse script
            List<BeatsScriptItem> item_arrT = new ArrayList<BeatsScriptItem>();
            List<BeatsScriptItem> item_arr = new ArrayList<BeatsScriptItem>();
            BufferedInputStream bis = null;

            try {
                bis = new BufferedInputStream(new FileInputStream(script));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            BeatsScriptParser parser = new BeatsScriptParser();
            item_arrT = parser.parse(bis);

            int transition_enable = 0;
            int effect_enable = 0;

            long preTransitionTimeStamp = mMusicStart;
            Log.d(LOGTAG, "[MBEAT][MorganTest2] mMusicEnd - OUTRO_TIME - CUT_MIN_TIME = " + (mMusicEnd - mOutroDuration - CUT_MIN_TIME));
            // Only points after the start and before the outro less one CUT_MIN_TIME are kept. A
            // point at least CUT_MIN_TIME after the last kept transition becomes a transition;
            // otherwise only the first later point becomes an effect until the next transition.
            // With start 0 and points at 1.0, 1.2, 2.0 and 2.5 s, 1.0 is an effect, 1.2 is
            // dropped, 2.0 is a transition and 2.5 an effect. The script's own type is
            // overwritten.
            for (int index = 0; index < item_arrT.size(); index++) {

                long timeStamp = item_arrT.get(index).getTimeStamp();
                int BeatsType = item_arrT.get(index).getBeatsType();

                if(timeStamp > mMusicStart && timeStamp < mMusicEnd - mOutroDuration - CUT_MIN_TIME) {
                    Log.d(LOGTAG, "[MBEAT][MorganTest2] timestamp = " + timeStamp + " preTransitionTimeStamp = " + preTransitionTimeStamp);
                    if ((timeStamp - preTransitionTimeStamp) >= CUT_MIN_TIME) {
                        item_arrT.get(index).setBeatsType(APPLY_TRANSITION);
                        item_arr.add(item_arrT.get(index));
                        transition_enable = 1;
                    } else if (effect_enable == 0 && timeStamp > preTransitionTimeStamp) {
                        item_arrT.get(index).setBeatsType(APPLY_EFFECT);
                        item_arr.add(item_arrT.get(index));
                        effect_enable = 1;
                    }
                }
                // The reference moves only when this item became a transition; items out of range
                // never set the flag.
                if (transition_enable == 1) {
                    transition_enable = 0;
                    effect_enable = 0;
                    preTransitionTimeStamp = timeStamp;
                }
            }

            for (int index = 0; index < item_arr.size(); index++) {
                // isForced sends them exactly as classified above, skipping updateBeatList's gap
                // rules.
                updateBeatList(item_arr.get(index).getTimeStamp(), item_arr.get(index).getBeatsType(), true);
            }

            // Ends the script path with the outro and end steps and then onStop, all before
            // start() returns.
            updateBeatList(mMusicEnd, APPLY_TRANSITION, false);
            if (mBeatAnalyzerListener != null) {
                mBeatAnalyzerListener.onStop();
            }
        } else{
            if (mPathFile != null) {
                try {
                    // Decoding begins at mMusicStart, and its thread is kept for the
                    // onDecodingComplete check.
                    audioDecoder.seekTo(mMusicStart);
                    decoderThread = new Thread(audioDecoder);
                    decoderThread.start();
                } catch (Exception e) {
                    Log.d(LOGTAG, "[Robin] Not support audio file format!!");
                    mBeatAnalyzerListener.onError();
                }
            }
        }
        Log.d(LOGTAG, "[MBEAT] start--");
    }

    public void stop() {
        Log.d(LOGTAG, "[MBEAT] isCanceledByUser stop++");
        stop(true);
        Log.d(LOGTAG, "[MBEAT] isCanceledByUser stop--");
    }

    /**
     * true marks a user cancel, which makes onDecodingComplete skip the end steps; false is used
     * when the outro is reached. The thread field is kept so the completion callback still passes
     * its check.
     */
    private void stop(boolean isCanceled) {
        Log.d(LOGTAG, "[MBEAT] stop++");

        if (isCanceled) {
            isCanceledByUser = true;
        } else {
            isCanceledByUser = false;
        }

        Log.d(LOGTAG, "[robinscript] stop() isCanceledByUser = " + isCanceled);

        if (audioDecoder != null) {
            audioDecoder.stop();
            if (decoderThread != null) {
                decoderThread.interrupt();
            }
        }
        Log.d(LOGTAG, "[MBEAT] stop--");
    }

    /**
     * Builds the analyzer from the decoded sample rate and the decoder's buffer size, then the
     * detector; onOutputBufferChanged dereferences spectrumAnalyzer, so this must come before the
     * first buffer.
     */
    @Override
    public void onOutputFormatChanged(MediaFormat format) {
        Log.d(LOGTAG, "[robin] Beat Analyzer, onOutputFormatChanged");
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        spectrumAnalyzer = new SpectrumAnalyzer(sampleRate, SAMPLE_WINDOW_SIZE, audioDecoder.getOutputBufferSize());
        spectrumAnalyzer.setSpectrumAnalyzerListener(this);
        setupBeatDetectors();
    }

    @Override
    public void onOutputBufferChanged(ByteBuffer byteBuffer, long presentationTimeUs, int size, int offset, int flags) {
        // Empty buffers are not passed on.
        if (size > 0) {
            this.spectrumAnalyzer.submitNative(byteBuffer, size, presentationTimeUs, offset, flags);
        }
    }

    @Override
    public void onDecodingComplete() {
        Log.d(LOGTAG, "[MBEAT][Robin] onDecodingComplete ++");
        // Only the thread started by the latest start() may finish; any other returns without
        // freeing or reporting.
        if (Thread.currentThread() != decoderThread) {
            return;
        }
        // Flushes peaks still waiting in the temp window: flag 1 becomes a transition only if at
        // least 1 s before the outro start, flag 2 always an effect, and entries with time 0 are
        // skipped.
        if (beatDetectors[0] != null) {
            FloatWindow peakWindowTemp = beatDetectors[0].getPeakWindowTemp();
            if (peakWindowTemp != null) {
                for (int i = 0; i < peakWindowTemp.getCurIndex() + 1; i++) {
                    if (peakWindowTemp.getTime(i) != 0) {
                        if (peakWindowTemp.getFlag(i) == 1) {
                            if (peakWindowTemp.getTime(i) < mMusicEnd - mOutroDuration - 1000000L) {
                                updateBeatList(peakWindowTemp.getTime(i), APPLY_TRANSITION, false);
                            }
                        } else if (peakWindowTemp.getFlag(i) == 2) {
                            updateBeatList(peakWindowTemp.getTime(i), APPLY_EFFECT, false);
                        }
                    }
                }
            }
        }

        // Releases the native buffers reserved in the constructor.
        NativeHelper.free();

        Log.d(LOGTAG, "[robinscript] onDecodingComplete isCanceledByUser = " + isCanceledByUser);

        // A user cancel skips the end and outro steps. onStop is still sent for the current run.
        if (!isCanceledByUser) {
            updateBeatList(mMusicEnd, APPLY_TRANSITION, false);
        }

        if (mBeatAnalyzerListener != null) {
            mBeatAnalyzerListener.onStop();
        }
    }

    /**
     * Runs on the decoder thread for each analyzed window. On a beat, a newest peak past the outro
     * start stops decoding with isCanceledByUser false, so onDecodingComplete still sends the end
     * steps. Otherwise pending peaks go out, flag 1 as transitions and flag 2 as effects, before
     * the windows and the process flag are updated.
     */
    @Override
    public void onSpectrumUpdated(float[] spectrum, float[] spectrumDiff, long elapsedTimeUs) {
        boolean newBeat = false;
        for (int i = 0 ; i < beatDetectors.length; i++) {
            beatDetectors[i].detect(spectrum, spectrumDiff, elapsedTimeUs);
            newBeat |= beatDetectors[i].isProperBeat();
        }

        if (newBeat) {
            FloatWindow peakWindowTemp = beatDetectors[0].getPeakWindowTemp();
            FloatWindow peakWindow = beatDetectors[0].getPeakWindow();

            // Stop analyzing once the latest peak passes mMusicEnd - mOutroDuration
            if (peakWindow.getCurIndex() != -1 && peakWindow.getTime(peakWindow.getCurIndex()) > mMusicEnd - mOutroDuration) {
                Log.d(LOGTAG, "[Robin][UP] Stop analyzing, start outro ");
                stop(false);
            } else {
                // Same flag codes as in onDecodingComplete, but transitions are not checked
                // against the outro here; updateBeatList still applies its gap rules.
                for (int i = 0; i < peakWindowTemp.getCurIndex() + 1; i++) {
                    if (peakWindowTemp.getTime(i) != 0) {
                        if (peakWindowTemp.getFlag(i) == 1) {
                            updateBeatList(peakWindowTemp.getTime(i), APPLY_TRANSITION, false);
                        } else if (peakWindowTemp.getFlag(i) == 2) {
                            updateBeatList(peakWindowTemp.getTime(i), APPLY_EFFECT, false);
                        }
                    }
                }

                // Reached only on the branch that keeps decoding; after a stop the temp window is
                // left for onDecodingComplete to flush.
                peakWindowTemp.CopyToMe(peakWindow);
                peakWindow.KeepRemaining();
                beatDetectors[0].clearProcessFlag();
            }
        }
    }

    /**
     * start() also calls this when the decoder cannot open; it forwards to the listener if one is
     * set.
     */
    @Override
    public void onError() {
        if (mBeatAnalyzerListener != null) {
            mBeatAnalyzerListener.onError();
        }
    }

    /**
     * The detector spans the analyzer's indices for 0 and 16000; the last peak time is set to
     * mMusicStart through a static call, not on the instance.
     */
    private void setupBeatDetectors() {

        beatDetectors[0] = new BeatDetector2(spectrumAnalyzer.getFrequencyIndex(0), spectrumAnalyzer.getFrequencyIndex(16000));
        BeatDetector2.setLastPeakTime(mMusicStart);
    }

    /**
     * Sets the range to the whole track in microseconds.
     */
    private void generateStartAndEnd() {
        mMusicStart = 0L;
        mMusicEnd = mMusic_length;
        Log.d(LOGTAG, "[Robin][init] musicStart = " + mMusicStart + " musicEnd = " + mMusicEnd);
    }

    /**
     * Takes the candidate with the lowest normalized gain, the first on ties, and converts its
     * millisecond timestamp to microseconds; with no candidates the end is 30 s. Gains 0.4, 0.2,
     * 0.3 pick the second, and at 34,512 ms the end becomes 34,512,000. The result is capped at
     * the track length.
     */
    private void chooseEndSegment() {
        List<FrameInfo> frames = waveform.getFrames();

        if (!CandidateEdgeGroup.isEmpty()) {
            int index = 0;
            for (int i = 0; i < CandidateEdgeGroup.size(); i++) {
                if (frames.get(CandidateEdgeGroup.get(i)).getNormalizedGain() < frames.get(CandidateEdgeGroup.get(index)).getNormalizedGain()) {
                    index = i;
                }
            }
            mMusicEnd = (long) (frames.get(CandidateEdgeGroup.get(index)).getTimestamp() * 1000);
        } else {
            mMusicEnd = MUSIC_END_LOWER_BOUND;
        }

        if (mMusicEnd > mMusic_length) {
            mMusicEnd = mMusic_length;
        }

        Log.d("[Robin][Trim]", "chooseStartSegment, mMusicStart = " + mMusicStart + " mMusicEnd = " + mMusicEnd);
    }

    /**
     * Decodes only the first 39 s into a waveform, smooths it, collects valleys between 30 and 39
     * s and sets mMusicEnd; with no path mMusicEnd is left as it was.
     */
    private void generateEndPoint() {
        if (mPathFile != null) {
            waveform = decodeMp3(mPathFile, 39000000L, mContext);
            waveform.computeMovingAverage();
            findValleys2();
            chooseEndSegment();
        }
    }

    /**
     * Same steps for any path and context; the cap still uses this instance's mMusic_length.
     */
    public void generateEndPoint(String path, Context context) {
        if (path != null) {
            waveform = decodeMp3(path, 39000000L, context);
            waveform.computeMovingAverage();
            findValleys2();
            chooseEndSegment();
        }
    }

    /**
     * Sorts the major valleys from quietest up and takes one at random among the first N, N being
     * the track length in tens of seconds capped at the list size; the start is that frame's time
     * and the end adds mTRIMMING_TIME.
     */
    private void chooseStartSegment() {
        List<FrameInfo> frames = waveform.getFrames();
        int RandomIndex;
        Log.d("[Robin][Seg]", "MajorEdgeGroup.size = " + MajorEdgeGroup.size());
        bubbleSort2(MajorEdgeGroup);
        // Integer division runs before ceil, so this is length / 10,000,000 rounded down: a 185 s
        // track (185,000,000 us) gives 18, and under 10 s it gives 0, so index 0 is used.
        int MajorEdgeTrimmingOffSet = (int) Math.ceil(mMusic_length / 5000 / 2000);
        if (MajorEdgeTrimmingOffSet > MajorEdgeGroup.size()) {
            MajorEdgeTrimmingOffSet = MajorEdgeGroup.size();
        }

        RandomIndex = (int) (Math.random() * MajorEdgeTrimmingOffSet);

        Log.d("[Robin][Seg]", "chooseStartSegment, RandomIndex = " + RandomIndex + " MajorEdgeGroup.size = " + MajorEdgeGroup.size() + " MajorEdgeGroup.get(RandomIndex) = " + MajorEdgeGroup.get(RandomIndex));

        FrameInfo frame = frames.get(MajorEdgeGroup.get(RandomIndex));
        mMusicStart = (long) (frame.getTimestamp() * 1000);
        mMusicEnd = mMusicStart + mTRIMMING_TIME;

        Log.d("[Robin][Seg]", "chooseStartSegment, mMusicStart = " + mMusicStart + " chosenFrame.getTimestamp() = " + frame.getTimestamp());
    }

    /**
     * Decodes up to mMusicEnd and logs each stage's time before choosing a start; findValleys
     * needs mMusicEnd and mTRIMMING_TIME set beforehand.
     */
    private void generateTrimmedPoint() {
        if (mPathFile != null) {
            long startStamp = System.currentTimeMillis();
            waveform = decodeMp3(mPathFile, mMusicEnd, mContext);
            Log.d(LOGTAG, "[Robin][Seg] decodeMp3 to get waveform, time = " + (System.currentTimeMillis() - startStamp));

            startStamp = System.currentTimeMillis();
            waveform.computeMovingAverage();
            Log.d(LOGTAG, "[Robin][Seg] computeMovingAverage, time = " + (System.currentTimeMillis() - startStamp));

            startStamp = System.currentTimeMillis();
            findValleys();
            Log.d(LOGTAG, "[Robin][Seg] findValleys, time = " + (System.currentTimeMillis() - startStamp));

            startStamp = System.currentTimeMillis();
            chooseStartSegment();
            Log.d(LOGTAG, "[Robin][Seg] chooseStartSegment, time = " + (System.currentTimeMillis() - startStamp));
        }
    }

    /**
     * The limit arrives in microseconds and is passed on in milliseconds.
     */
    private Waveform decodeMp3(String path, long time, Context context) {
        Mp3Decoder decoder = new Mp3Decoder();
        return decoder.decode(path, time / 1000, context);
    }

    /**
     * A valley opens when a frame's normalized gain drops below half its moving average and closes
     * when a frame rises above that; an equal gain does neither. The quietest frame inside is
     * marked as in zone and as a segment edge. With average 0.8 the threshold is 0.4, and gains
     * 0.5, 0.3, 0.1, 0.2, 0.6 open at 0.3, close at 0.6 and mark the 0.1 frame.
     */
    public void findValleys() {
        List<FrameInfo> frames = waveform.getFrames();
        double minGain = 10000;

        double countLeastGain;

        boolean foundValley = false;

        int valleyIndex = 0;

        double valleyTimestamp = 0;

        for (int frameIndex = 0, len = frames.size(); frameIndex < len; frameIndex++) {
            FrameInfo frame = frames.get(frameIndex);
            // Edge marks left by earlier passes are cleared except on major edges.
            if (!frame.IsMajorEdge()) {
                frame.setSegmentEdge(false);
            }
            double gain = frame.getNormalizedGain();
            double averageGain = frame.getAverageGain();
            countLeastGain = averageGain * 0.5;

            if (foundValley) {
                if (gain < minGain) {
                    minGain = gain;
                    valleyIndex = frameIndex;
                }

                if (gain > countLeastGain) {
                    // End of valley
                    foundValley = false;
                    frame = frames.get(valleyIndex);
                    frame.setInZone(true);
                    frame.setSegmentEdge(true);
                    // Candidate only if a clip of mTRIMMING_TIME from the valley ends before
                    // mMusicEnd; the stored index is frameIndex, the frame that closed the valley.
                    if (mTRIMMING_TIME + (long) (frame.getTimestamp() * 1000) < mMusicEnd) {
                        CandidateEdgeGroup.add(frameIndex);
                    }
                    // A valley more than 5000 ms after the last promotion point moves the quietest
                    // candidate so far to MajorEdgeGroup and empties the list, so major edges sit
                    // at least 5 s apart; the point moves even with no candidates.
                    if ((long) frame.getTimestamp() - valleyTimestamp > (double) 5000) {
                        int GroupTemp = 0;
                        for (int i = 0; i < CandidateEdgeGroup.size(); i++) {
                            if (frames.get(CandidateEdgeGroup.get(i)).getNormalizedGain() < frames.get(CandidateEdgeGroup.get(GroupTemp)).getNormalizedGain()) {
                                GroupTemp = i;
                            }
                        }
                        valleyTimestamp = frame.getTimestamp();

                        if (!CandidateEdgeGroup.isEmpty()) {
                            MajorEdgeGroup.add(CandidateEdgeGroup.get(GroupTemp));
                            Log.d(LOGTAG, "[Robin][Seg] findValleys, Add time = " + frames.get(MajorEdgeGroup.get(MajorEdgeGroup.size() - 1)).getTimestamp() + " gain = " + frames.get(MajorEdgeGroup.get(MajorEdgeGroup.size() - 1)).getNormalizedGain());
                            CandidateEdgeGroup.clear();
                        }
                    }

                    // Next valley
                    valleyIndex = 0;
                    minGain = 10000;
                }
            } else if (gain < countLeastGain) {
                foundValley = true;
                minGain = gain;
                valleyIndex = frameIndex;
            }
        }
    }

    /**
     * Uses the valley rule of findValleys on frames up to 39 s, but keeps a valley's quietest
     * frame as an end candidate only if it lies strictly between 30 and 39 s, more than 2 s after
     * the previous candidate, with normalized gain above 0.1.
     */
    public void findValleys2() {
        List<FrameInfo> frames = waveform.getFrames();

        boolean foundValley = false;

        double lastTimestamp = 0;
        int valleyIndex = 0;

        double minGain = 10000;
        double countLeastGain;

        for (int frameIndex = 0, len = frames.size(); frameIndex < len; frameIndex++) {
            FrameInfo frame = frames.get(frameIndex);
            if (frame.getTimestamp() * 1000 > 39000000L) {
                break;
            }
            if (!frame.IsMajorEdge()) {
                frame.setSegmentEdge(false);
            }

            double gain = frame.getNormalizedGain();
            countLeastGain = frame.getAverageGain() * 0.5;

            if (foundValley) {
                if (gain < minGain) {
                    minGain = gain;
                    valleyIndex = frameIndex;
                }

                if (gain > countLeastGain) {
                    // End of valley
                    foundValley = false;
                    frame = frames.get(valleyIndex);
                    frame.setInZone(true);
                    frame.setSegmentEdge(true);
                    if ((long) (frame.getTimestamp() * 1000) > 30000000L && (long) (frame.getTimestamp() * 1000) < 39000000L) {
                        if ((long) (frame.getTimestamp() * 1000) > (lastTimestamp + 2000000L) && frame.getNormalizedGain() > 0.1) {
                            CandidateEdgeGroup.add(valleyIndex);
                            // lastTimestamp is in microseconds, matching the 2,000,000 margin
                            // above.
                            lastTimestamp = frame.getTimestamp() * 1000;
                        }
                    }

                    // Next valley
                    valleyIndex = 0;
                    minGain = 10000;
                }
            } else if (gain < countLeastGain) {
                minGain = gain;
                foundValley = true;
                valleyIndex = frameIndex;
            }
        }
    }

    /**
     * Orders frame indices by ascending normalized gain, swapping only on strictly greater so
     * equal gains keep their order; passes repeat until one makes no swap.
     */
    private void bubbleSort2(ArrayList<Integer> alist) {
        List<FrameInfo> frames = waveform.getFrames();
        boolean flag = true;
        while (flag) {
            flag = false;
            for (int i = 0; i < alist.size() - 1; i++) {
                if (frames.get(alist.get(i)).getNormalizedGain() > frames.get(alist.get(i + 1)).getNormalizedGain()) {
                    int temp = alist.get(i);
                    alist.set(i, alist.get(i + 1));
                    alist.set(i + 1, temp);
                    flag = true;
                }
            }
        }
    }

    /**
     * Label for log lines only; an unknown type logs an error and returns ERR.
     */
    private String typeToString(int type) {
        String stringType = null;
        switch (type) {
        case APPLY_TRANSITION:
            stringType = "TRANSITION";
            break;
        case APPLY_EFFECT:
            stringType = "EFFECT";
            break;
        default:
            Log.d(LOGTAG, "[Robin][NG][ERR] No such type");
            stringType = "ERR";
            break;
        }

        return stringType;
    }
}
