/*
 * Draws an amplitude array as a scrollable, zoomable waveform with a highlighted selection and two
 * edge indicators, and hands the selection back in milliseconds. setSource must come first: it
 * stores the amplitudes and the valley start/end index arrays and sets m_bReadyToDraw. In modes
 * 1-3 it snaps the selection to a valley through setRangeByValleyIdx; in mode 4 it selects the
 * whole array through setRange. Every method maps an index to a pixel as x = width/2 + 2*(idx -
 * mCenterIdx)/mDataStep, so each drawn column is two pixels wide and mDataStep is source entries
 * per column. Touches go to the scale detector and then the gesture listener, which move
 * mCenterIdx or mDataStep, set m_bIsUpdateNeeded and invalidate. The next onDraw then reports the
 * indicator pixels through RangeChangedListener.onIndicatorMoved.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ThemeColorsUtils;

import java.util.Arrays;

class AudioWaveView extends View
{
    /**
     * Read from resources in init, and forced to 0 by setUpNotTrimmableLayoutParams; onDraw
     * subtracts it from the view height so the indicators have room below the waveform.
     */
    private  int BLANK_AREA_HEIGHT ;// define the blank area-height under the wave-view.

    private  int INDICATOR_PADDING_BOTTOM;
    private  int INDICATOR_TOP_BLANKAREA_HEIGHT;
    private  int INDICATOR_LEFT_BLANKAREA_WIDTH;
    private  int INDICATOR_RIGHT_BLANKAREA_WIDTH;


    /**
     * Static, so one value is shared by every instance; setRange stretches shorter selections to
     * this length, and setRangeByRealTimeMs overwrites it with the requested span.
     */
    private static int SHORTEST_LENGTH_MS = 1000; // default value
    /**
     * Source entries per two-pixel column: a larger value zooms out; updateDataStep caps it at
     * getDefaultDataStep.
     */
    double mDataStep = 1;
    protected double[] mSourceArray = null;
    protected int[] mValleyStartArray = null; /* Can contain X amount of valleys; X>=1 */
    protected int[] mValleyEndArray = null; /* Its length must be the same as the above */
    /**
     * Last valid index of mSourceArray; every index clamp in the class uses it as the upper bound.
     */
    protected int mMaxIdx = 0;
    protected int mCenterIdx = 0;
    /**
     * Half of mMaxIdx, set by setSource; onDraw aligns the sampled indices to a grid anchored
     * here.
     */
    protected int mInitialCenterIdx = 0;
    /**
     * Milliseconds per source entry; setRange, setProgress, onDraw and getResult divide or
     * multiply by it to convert between time and index.
     */
    private int mLengthPerFrameMs = 1; /* In milliseconds */
    int mGainMode = 4; /* Custom mode */
    /**
     * Selection length in source indices; with mRealActivatedFrameCenterIdx it fixes both
     * indicator positions.
     */
    private int mActivatedFrameLength = 1;
    private int mValleyStartIdx = 0;
    /**
     * Integer.MAX_VALUE after a range change, which onDraw clamps to mMaxIdx so the whole
     * selection is drawn in the colored paint.
     */
    private int mProgressInMs = 0;
    /**
     * Progress index used by the last onDraw; setProgress uses it to bound the area it redraws.
     */
    private int mCachedProgressIdx = 0;
    /**
     * Kept as a double so an odd-length selection keeps its half-index center, e.g. start 10, end
     * 21 gives 15.5.
     */
    private double mRealActivatedFrameCenterIdx = 1;
    private boolean m_bIsInAnimation = false;
    private int mAnimationType = 6000; /* 6000: undefined, 6001: leap, 6002: dashing */
    private boolean m_bIsScrollingToRight = false;
    private AccelerateDecelerateInterpolator mAccDecInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Start values for the leap animation; onDraw blends from these to mCenterIdx and mDataStep.
     */
    private int cached_mCenterIdx = mCenterIdx;
    private double cached_mDataStep = mDataStep;
    private long mAnimationStartTime_Ns;

    protected Paint mLinePaint = new Paint();
    protected Paint mFocusPaint = new Paint();
    protected Paint mGreyPaint = new Paint();
    protected Paint mMarginPaint = new Paint();
    protected Paint mValleyPaint = new Paint();
    protected Paint mActivateAreaBackgnd = new Paint();
    protected Paint mGreyAreaBackgnd = new Paint();
    protected Paint mInactivatedPaint = new Paint();

    private RangeChangedListener mOnRangeChangedListener;
    private MyGestureListener mGestureListener = null;
    private GestureDetector mGestureDetector = null;
    private ScaleGestureDetector.OnScaleGestureListener mScaleListener = null;
    private ScaleGestureDetector mScaleDetector = null;
    private NinePatchDrawable mLeftDrawable;
    private NinePatchDrawable mRightDrawable;

    private boolean m_bReadyToDraw = false;

    /**
     * Tells the next onDraw to report the indicator pixels once through updateIndicatorPosition.
     */
    boolean m_bIsUpdateNeeded = false;

    /**
     * Indicator pixels from the previous frame; onDraw keeps them when a new position differs by
     * at most one pixel.
     */
    private int mOldLeft = 0;
    private int mOldRight = 0;


    boolean m_bStopGesture = false; //disable setOffset gesture

    /**
     * Set by onConfigurationChanged and consumed by onLayout, once the view has its new width.
     */
    private boolean m_bIsResetStepNeeded = false;
    /**
     * Inset on both sides: getDataStep fits a selection between the margins and onDraw draws a
     * vertical line at each one.
     */
    private int mEdgeMargin; /* Edge margin in px */
    private int mIndicatorMargin;
    private boolean mIsAudioTrimmable = true;

    protected Context mContext;

    public AudioWaveView(Context context)
    {
        super(context);
        init(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Must run before the targets change, so the leap animation in onDraw has the old center and
     * step to start from.
     */
    private void updateCachedParams() {
        cached_mCenterIdx = mCenterIdx;
        cached_mDataStep = mDataStep;
    }
    /**
     * The invalidate starts onDraw, which keeps invalidating itself until the animation time has
     * run out.
     */
    private void startAnimationWithCachedParams() {
        mAnimationStartTime_Ns = System.nanoTime();
        m_bIsInAnimation = true;
        invalidate();
    }
    /**
     * Setting m_bIsUpdateNeeded makes the frame after the animation report the final indicator
     * pixels.
     */
    private void stopAnimationWithCachedParams() {
        m_bIsInAnimation = false;
        m_bIsUpdateNeeded = true;
    }
    private void init(Context context)
    {
        mContext = context;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mEdgeMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_m);
        mIndicatorMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_l_2);



        mLinePaint.setAntiAlias(false);
        mLinePaint.setStrokeWidth(2.f);
        mLinePaint.setColor(ThemeColorsUtils.getCategoryColorI(context));
        // MULTIPLY with gray darkens the theme color used for the selected waveform and line.
        mLinePaint.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));

        mFocusPaint.setAntiAlias(false);
        mFocusPaint.setStrokeWidth(4.f);
        mFocusPaint.setColor(mContext.getResources().getColor(android.R.color.black));

        mMarginPaint.setAntiAlias(false);
        mMarginPaint.setStrokeWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.wave_view_stroke_width));
        mMarginPaint.setColor(0xffbfbfbf);

        mInactivatedPaint.setAntiAlias(false);
        mInactivatedPaint.setStrokeWidth(2.f);
        mInactivatedPaint.setColor(0xffc5c5c5);

        mValleyPaint.setAntiAlias(false);
        mValleyPaint.setStrokeWidth(4.f);
        mValleyPaint.setColor(Color.TRANSPARENT);

        mGreyPaint.setAntiAlias(false);
        mGreyPaint.setStrokeWidth(2.f);
        mGreyPaint.setColor(Color.GRAY);

        mActivateAreaBackgnd.setAntiAlias(false);
        mActivateAreaBackgnd.setStrokeWidth(2.f);
        mActivateAreaBackgnd.setColor(0xffe4e4e4);

        mGreyAreaBackgnd.setAntiAlias(false);
        mGreyAreaBackgnd.setStrokeWidth(2.f);
        mGreyAreaBackgnd.setColor(Color.WHITE);

        mGestureListener = new MyGestureListener();
        mGestureDetector = new MyGestureDetector(mContext, mGestureListener);
        mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            private double mValueBeforeScaling = 1;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                // onTouchEvent stops feeding the gesture detector while this is set, so a pinch
                // does not also pan.
                m_bStopGesture = true;
                // The step at pinch start; onScale divides it by the scale factor instead of
                // compounding step changes.
                mValueBeforeScaling = mDataStep;
                return true;
            }

            public boolean onScale(ScaleGestureDetector detector)
            {
                if (mGainMode == 4) // Only enabled on custom mode
                {
                    // Spreading the fingers gives a factor above 1 and a smaller step, which zooms
                    // in: a start step of 4 and a factor of 2 give 2.
                    updateDataStep(mValueBeforeScaling / detector.getScaleFactor());

                   Log.i("AudioWaveView", "onScale(): mDataStep=" + mDataStep + " scaleFactor=" + detector.getScaleFactor());
                    m_bIsUpdateNeeded = true;
                    invalidate();
                    // Returning false leaves the event unhandled, so the detector keeps
                    // accumulating and getScaleFactor stays relative to the pinch start, matching
                    // the division by mValueBeforeScaling.
                    return false;
                }
                else
                {
                    return true;
                }
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                m_bStopGesture = false;
            }
        };
        mScaleDetector = new ScaleGestureDetector(mContext, mScaleListener);

        // Indicator handles: drawIndicators picks one of the two by where the indicator sits
        // against the view edges.
        mLeftDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.data_usage_left_activated);
        mRightDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.data_usage_right_activated);

        BLANK_AREA_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_blank_height);

        INDICATOR_PADDING_BOTTOM = getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_indicator_padding_bottom);

        INDICATOR_TOP_BLANKAREA_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_indicator_top_transparent_blank);

        INDICATOR_LEFT_BLANKAREA_WIDTH = mContext.getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_indicator_left_transparent_blank);

        INDICATOR_RIGHT_BLANKAREA_WIDTH = mContext.getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_indicator_right_transparent_blank);
    }

    /* Caps the provided step at the default data step */
    final void updateDataStep(double newVal)
    {
        // The cap is the step at which the whole array spans the view width, e.g. 1000 entries in
        // a 1000 px view give a step of at most 2, so zooming out stops at a full view.
        mDataStep = newVal > getDefaultDataStep() ? getDefaultDataStep() : newVal;
    }

    public void resetSource()
    {
        // With m_bReadyToDraw false, onDraw draws nothing of its own and the range and progress
        // setters return early until setSource runs again.
        m_bReadyToDraw = false;
        invalidate();
    }

    public boolean isReady()
    {
        return m_bReadyToDraw;
    }

    /*
     * This function needs to be called before any set* methods
     * @param frameLengthMs: Frame length (in milliseconds) in between each valley idx
     * @param audioPath: To distinguish if it's a new audio or just restore from a different mode
    */
    public void setSource(double[] choppedSource, int[] valleyStarts, int[] valleyEnds,
            int frameLengthMs, int mode, int valleyStartIdx, String audioPath)
    {
        // Valley arrays and the frame length are checked only when mode is not 4 and the source
        // has at least 5 entries; mode 4 needs no valleys.
        if (choppedSource != null && choppedSource.length >= 5 && mode != 4
                && (valleyStarts == null || valleyStarts.length<1 || valleyEnds == null || valleyEnds.length<1
                || valleyStarts.length != valleyEnds.length || frameLengthMs <= 0))
        {
            m_bReadyToDraw = false;
            throw new IllegalArgumentException("invalid source/valley/frame length");
        }

        /* OK to create a new source */
        m_bReadyToDraw = true;

        // For same audio-file with different mode, don't reset the cursor
        boolean isSameSource = ((this.mAudioPath != audioPath || this.mSourceArray.length != choppedSource.length) ? false : true);

        // The arrays are stored as given, so later changes by the caller show up in the drawing.
        mSourceArray = choppedSource;
        mValleyStartArray = valleyStarts;
        mValleyEndArray = valleyEnds;

        mMaxIdx = mSourceArray.length - 1;
        mInitialCenterIdx = mMaxIdx/2;

        // A different path or a different length recenters the view; the same audio in another
        // mode keeps its current pan.
        if (!isSameSource)
            mCenterIdx = mInitialCenterIdx;

        mLengthPerFrameMs = frameLengthMs;
        if (mGestureListener != null)
            mGestureListener.resetDoubleTapAnchor();

        // No progress yet, so onDraw colors the whole selection.
        mProgressInMs = Integer.MAX_VALUE;
        mAudioPath = audioPath;
        mGainMode = mode;

        if (mGainMode != 4)
        {
            // isInitialUpdate forces the leap animation even if the valley index has not changed.
            setRangeByValleyIdx(valleyStartIdx, mGainMode, true);
        }
        else
        {
            setRange(0, mMaxIdx, false);
            // Mode 4 opens zoomed fully out, with the whole array selected.
            updateDataStep(getDefaultDataStep());
        }

        invalidate();
    }

    protected double getDefaultDataStep()
    {
        // Half the width is used because each column is two pixels wide.
        return (!m_bReadyToDraw) ? 1 : (((double)mSourceArray.length)/(getWidth()/2));
    }

    @Override
    public void layout (int l, int t, int r, int b)
    {
        super.layout(l, t, r, b);
        Log.i("AudioWaveView", "layout(): mDataStep=" + mDataStep);
    }

    /**
     * The formula reduces to roughly distanceX/2 * mDataStep, one column per two pixels dragged:
     * 10 px at step 3 moves 15 indices. Any nonzero result is at least one index, so a slow drag
     * at fine zoom still moves. A positive distanceX, a finger moving left, raises the center and
     * moves the waveform left.
     */
    public void setOffset(double distanceX)
    {
        int viewWidth = getWidth();
        double value = ((viewWidth/2)*distanceX)/viewWidth * mDataStep * 1;
        if (value > 0) value = Math.max(value, 1);
        else if (value < 0) value = Math.min(value, -1);

        // The compound assignment truncates the double toward zero, e.g. 1.7 adds 1.
        mCenterIdx += value;
        mCenterIdx = Math.max(mCenterIdx, 0);
        mCenterIdx = Math.min(mCenterIdx, mMaxIdx);
        Log.i("AudioWaveView", "setOffset(): mCenterIdx=" + mCenterIdx + " diff=" + value);

        if (mGestureListener != null)
            mGestureListener.resetDoubleTapAnchor();
        m_bIsUpdateNeeded = true;
        invalidate();
    }

    /**
     * Only the mode changes; the current range, center and step stay until the next setter or
     * gesture.
     */
    public void setCustomMode(int value)
    {
        mGainMode = value;
        if (mGestureListener != null)
            mGestureListener.resetDoubleTapAnchor();

        m_bIsUpdateNeeded = true;
        invalidate();
    }

    public void setRangeByValleyIdx(int valleyStartIdx, int mode)
    {
        setRangeByValleyIdx(valleyStartIdx, mode, false);
    }

    /**
     * Selects valley valleyStartIdx, clamped to the valley arrays, centers on it and zooms so it
     * fills the space between the margins, then animates there. A request past either end clamps
     * to the current valley and plays the short dashing animation toward the request instead.
     */
    public void setRangeByValleyIdx(int valleyStartIdx, int mode, boolean isInitialUpdate)
    {
        if (!m_bReadyToDraw)
        {
            return;
        }

        if (mode != 1 && mode != 2 && mode != 3)
        {
            throw new IllegalArgumentException("setRangeByValleyIdx(): mode should be short/medium/long!!!");
        }

        // After this clamp the next check can only trip when mValleyStartArray is empty, since the
        // clamp then yields -1.
        int temp_idx = Math.min(Math.max(valleyStartIdx, 0), mValleyStartArray.length-1);

        Log.i("AudioWaveView", "setRangeByValleyIdx(): valleyStartIdx=" + valleyStartIdx + " mode=" + mode + " temp_idx=" + temp_idx);
        if (temp_idx < 0  || temp_idx >= mValleyStartArray.length)
        {
            throw new IllegalArgumentException("ValleyIdx out of bound!!!");
        }

        Log.i("AudioWaveView", "setRangeByValleyIdx(): mMaxIdx=" + mMaxIdx + " mValleyStartArray=" + Arrays.toString(mValleyStartArray) + " mValleyEndArray=" + Arrays.toString(mValleyEndArray));
        if (mValleyEndArray[temp_idx] > mMaxIdx)
        {
            throw new IllegalArgumentException("ValleyEnd index out of bound!!!");
        }

        // Snapshot the current view before any target changes, as the leap animation needs.
        updateCachedParams();

        // A new valley, or the first update from setSource, leaps; the leap goes right when the
        // new index is greater.
        if (isInitialUpdate || mValleyStartIdx != temp_idx)
        {
            m_bIsScrollingToRight = (temp_idx > mValleyStartIdx)? true:false;
            mValleyStartIdx = temp_idx;
            mAnimationType = 6001; // leap movement
        }
        else
        {
            // Here the clamp kept the same valley, so a request beyond the last valley bounces
            // right and one below zero bounces left.
            m_bIsScrollingToRight = (valleyStartIdx > temp_idx)? true:false;
            mAnimationType = 6002; // dashing movement
        }
        mActivatedFrameLength = mValleyEndArray[temp_idx] - mValleyStartArray[temp_idx];
        // The end is clipped to mMaxIdx but the length is not: start 100, length 50, max 120 gives
        // (120 + 100)/2 = 110.
        mRealActivatedFrameCenterIdx = (Math.min((double)mValleyStartArray[mValleyStartIdx] + (double)mActivatedFrameLength, (double)mMaxIdx) + (double)mValleyStartArray[mValleyStartIdx])/2;
        mCenterIdx = (int)mRealActivatedFrameCenterIdx;
        // getDataStep fits the selection between the edge margins.
        updateDataStep(getDataStep(mActivatedFrameLength));

        Log.i("AudioWaveView", "setRangeByValleyIdx(): mValleyStartIdx=" + mValleyStartIdx + " mActivatedFrameLength=" + mActivatedFrameLength + " mCenterIdx=" + mCenterIdx + " mDataStep=" + mDataStep);
        if (mGestureListener != null)
            mGestureListener.resetDoubleTapAnchor();

        onRangeChanged();
        m_bIsUpdateNeeded = true;
        invalidate();
        // Runs after the targets are set; onDraw blends from the cached values to them.
        startAnimationWithCachedParams();
    }

    /**
     * Converts times to indices by integer division: 2000-5000 ms at 100 ms per frame selects
     * 20-50. The requested span becomes the shared minimum, so setRange does not stretch it. A
     * span of zero or less, or a negative time, is ignored.
     */
    public void setRangeByRealTimeMs(long startMs, long endMs)
    {
        if (!m_bReadyToDraw)
        {
            return;
        }

        if (endMs < 0 || startMs < 0 || endMs - startMs <= 0)
        {
            // invalid params, just return it
            return;
        }

        SHORTEST_LENGTH_MS = (int)(endMs - startMs);
        setRange((int)(startMs/mLengthPerFrameMs), (int)(endMs/mLengthPerFrameMs), false);
    }

    /*
         * Public interface for setting indicator positions on the wave view
         * @param startIdx: Index based on the original raw queue-data layout.
        */
    public void setRange(int startIdx, int endIdx, boolean is_endMode)
    {
        if (!m_bReadyToDraw)
        {
            return;
        }

        // Both ends are clamped to 0..mMaxIdx before the minimum-length rule.
        int start_idx = Math.max(Math.min(startIdx, mMaxIdx), 0);
        int end_idx = Math.max(Math.min(endIdx, mMaxIdx), 0);


        // A short selection is stretched to the minimum: at 100 ms per frame and 1000 ms minimum
        // that is 10 indices. In end mode the end stays and the start moves back; otherwise the
        // start stays and the end moves forward. Either is shifted back when it hits a bound.
        if ((end_idx - start_idx)* mLengthPerFrameMs< SHORTEST_LENGTH_MS)
        {
            int SHORTEST_LENGTH = SHORTEST_LENGTH_MS/mLengthPerFrameMs;
            if (is_endMode)
            {
                if ( (end_idx - SHORTEST_LENGTH) >= 0)
                {
                    start_idx = end_idx - SHORTEST_LENGTH;
                }
                else
                {
                    start_idx = 0;
                    end_idx = Math.min(0 + SHORTEST_LENGTH, mMaxIdx);
                }
            }
            else
            {
                if ( (start_idx + SHORTEST_LENGTH) <= mMaxIdx)
                {
                    end_idx = start_idx + SHORTEST_LENGTH;
                }
                else
                {
                    end_idx = mMaxIdx;
                    start_idx = Math.max(end_idx - SHORTEST_LENGTH, 0);
                }
            }
        }

        mActivatedFrameLength = end_idx - start_idx;

        // Unlike setRangeByValleyIdx, this changes neither mCenterIdx nor mDataStep, so only the
        // indicators move.
        mRealActivatedFrameCenterIdx = (double)(end_idx + start_idx)/2;

        Log.i("AudioWaveView", "setRange(): mActivatedFrameLength=" + mActivatedFrameLength + " mCenterIdx=" + mCenterIdx + " mDataStep=" + mDataStep);

        if (mGestureListener != null)
            mGestureListener.resetDoubleTapAnchor();

        onRangeChanged();
        m_bIsUpdateNeeded = true;
        invalidate();
    }

    /**
     * Inverts the index-to-pixel mapping with integer halving: width 800, center 500, step 3 and
     * startPx 200 give 500 - 100*3 = 200.
     */
    public void setIndicator(int startPx, int endPx, boolean is_endMode)
    {
        int currentViewHalfWidth = getWidth() / 2;
        /* First convert to idx related value */
        int startIdx = (int)(mCenterIdx - ( (currentViewHalfWidth - startPx)/2 * mDataStep));
        int endIdx = (int)(mCenterIdx - ( (currentViewHalfWidth - endPx )/2 * mDataStep));

        setRange(startIdx, endIdx, is_endMode);
    }

    public void setProgress(int progressInMs)
    {
        if (m_bReadyToDraw)
        {
            mProgressInMs = progressInMs;
            // Progress 0 redraws the whole view.
            if (mProgressInMs == 0)
            {
                invalidate();
            }
            else
            { 
	            // Only the strip between the last drawn progress column and the new one, plus 2 px
	            // each side, is invalidated.
	            int end_idx = progressInMs/mLengthPerFrameMs;
	
	            double centerPx =0.5f*getWidth();
	            int right_x = (int) Math.round(centerPx + 2*(double)(end_idx - mCenterIdx)/mDataStep);
	            int origin_x = (int) Math.round(0.5f*getWidth() + 2*(double)(mCachedProgressIdx-mCenterIdx)/mDataStep);
	
	            if(right_x > origin_x)
	            {	            	
	                invalidate(origin_x - 2, 0, right_x+2 ,getHeight());
	            }
	            else
	            {
	                invalidate(right_x -2, 0, origin_x+2 ,getHeight());	            	
	            }
            }
        }
    }

    /**
     * Resetting progress makes onDraw color the whole new selection until setProgress is called
     * again.
     */
    private void onRangeChanged()
    {
        mProgressInMs = Integer.MAX_VALUE;
        if (mOnRangeChangedListener != null)
        {
            mOnRangeChangedListener.onRangeChanged();
        }
    }

    private void updateIndicatorPosition(int startPx, int endPx)
    {
        if (mOnRangeChangedListener != null)
        {
            mOnRangeChangedListener.onIndicatorMoved(startPx, endPx);
        }
    }

    public void setonRangeChangedListener(RangeChangedListener onRangeChangeListener)
    {
        this.mOnRangeChangedListener = onRangeChangeListener;
    }

    protected double getDataStep(int length)
    {
        // The length is spread over the width between both margins: width 1000, margin 20 and 480
        // entries give 480/480 = 1.
        return (!m_bReadyToDraw) ? 1 : ((double)length)/((getWidth()-mEdgeMargin*2) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);



        final int width = getWidth();
        // Waveform area height; the blank strip below it holds the indicator bottoms.
        final int myHeight = getHeight() -BLANK_AREA_HEIGHT;
        final int height = myHeight / 2;
        final float base_y = myHeight /2;
        final float base_x = width / 2;

        // Locals let the animation move the drawn view without touching the target fields.
        int internal_mCenterIdx = mCenterIdx;
        int internal_mInitialCenterIdx = mInitialCenterIdx;
        double internal_mDataStep = mDataStep;

        if (m_bIsInAnimation)
        {
            long currentTime_Ns = System.nanoTime();
            float factor;
            if (mAnimationType == 6002)
            {
                // Dashing lasts 400 ms and the leap 800 ms, with factor running from 0 to 1 over
                // that time.
                factor = ((currentTime_Ns - mAnimationStartTime_Ns) / 400000000.0f);
            }
            else
            {
                factor = ((currentTime_Ns - mAnimationStartTime_Ns) / 800000000.0f);
            }
            if (factor < 1.0f)
            {
                factor = mAccDecInterpolator.getInterpolation(factor);
                if (mAnimationType == 6002)
                {
                    // Folding after interpolation makes the dash go out and come back, peaking at
                    // 0.5 mid-way, a shift of a quarter of the width.
                    if (factor > 0.5)
                    {
                        factor = 1 - factor;
                    }
                    internal_mCenterIdx = (int)((m_bIsScrollingToRight? factor:-factor) * (width * 0.25f * internal_mDataStep) + internal_mCenterIdx);
                }
                else
                {
                    // The leap blends center and step together from the cached start to the
                    // targets.
                    internal_mCenterIdx = (int)(cached_mCenterIdx + (mCenterIdx - cached_mCenterIdx) * factor);
                    internal_mDataStep = cached_mDataStep + (mDataStep - cached_mDataStep) * factor;
                }
            }
            else
            {
                // The invalidate below still runs, so one more frame draws the unblended final
                // state.
                stopAnimationWithCachedParams();
            }
            invalidate();
        }

        if (m_bReadyToDraw)
        {
            // Selection edges in pixels: center minus and plus half the length, mapped through the
            // index-to-pixel formula.
            int left_x = (int) Math.round(base_x + 2*(mRealActivatedFrameCenterIdx - 0.5*(double)mActivatedFrameLength - internal_mCenterIdx)/internal_mDataStep);
            int right_x = (int) Math.round(base_x + 2*(mRealActivatedFrameCenterIdx + 0.5*(double)mActivatedFrameLength - internal_mCenterIdx)/internal_mDataStep);
            // A one-pixel change keeps the old value, so rounding does not make the indicators
            // flicker between frames.
            left_x = (Math.abs(left_x-mOldLeft) <= 1) ? mOldLeft : left_x;
            right_x = (Math.abs(right_x - mOldRight) <= 1) ? mOldRight : right_x;
            // Pixels of index 0 and mMaxIdx, the ends of the grey baseline.
            int orig_x = (int) Math.round(base_x + 2*(0 - internal_mCenterIdx)/internal_mDataStep);
            int end_x = (int) Math.round(base_x + 2*(mMaxIdx - internal_mCenterIdx)/internal_mDataStep);


            // Draw background first
            canvas.drawRect(0.0f, 0.0f, width, myHeight, mGreyAreaBackgnd);

            // Draw background highlight of the activated area
            canvas.drawRect(left_x, 0.0f, right_x, myHeight, mActivateAreaBackgnd);

            // Draw horizontal line (Grey part)
            canvas.drawLine(orig_x, base_y, end_x, base_y, mGreyPaint);

            // Draw horizontal line (Colored part)
            canvas.drawLine(left_x, base_y, right_x, base_y, mLinePaint);

            // Draw edge margins
            canvas.drawLine(mEdgeMargin, 0.0f, mEdgeMargin, myHeight, mMarginPaint);
            canvas.drawLine(width-mEdgeMargin, 0.0f, width-mEdgeMargin, myHeight, mMarginPaint);

            // Draw horizontal line (Colored part for tracking progress)
            int end_idx = Math.max(0, mProgressInMs / mLengthPerFrameMs);
            end_idx = Math.min(mMaxIdx, end_idx);
            mCachedProgressIdx = end_idx;

            // Sampled indices sit on a grid of mInitialCenterIdx + k*step, so a pan shifts the
            // same bars instead of sampling other entries.
            double startIdx_origin = internal_mCenterIdx - (internal_mCenterIdx - internal_mInitialCenterIdx)%internal_mDataStep;
            int middle_pixel_idx = width/2;
            int startIdx = (int)(startIdx_origin);

            // Left side
            while (middle_pixel_idx >=0 && startIdx >= 0)
            {
                if (startIdx > mMaxIdx)
                {
                    middle_pixel_idx -= 2;
                    continue;
                }
                float x = (float)middle_pixel_idx;
                float first_pt =  (float)(base_y + this.calculateStroke(startIdx, height));
                float second_pt =  (float)(base_y - this.calculateStroke(startIdx, height));
                // A bar inside the selection is colored up to the progress index and grey after
                // it; a bar outside it gets the inactivated paint.
                if(x>=left_x && x <=right_x)
                {
                    if(startIdx <= end_idx)
                    {
                        canvas.drawLine(x, first_pt, x, second_pt, mLinePaint);
                    }
                    else
                    {
                        canvas.drawLine(x, first_pt, x, second_pt, mGreyPaint);
                    }
                }
                else
                {
                    canvas.drawLine(x, first_pt, x, second_pt, mInactivatedPaint);
                }

                middle_pixel_idx -= 2;
                startIdx_origin -= internal_mDataStep;
                startIdx = (int)(startIdx_origin);
            }

            // Right side
            startIdx_origin = internal_mCenterIdx -(internal_mCenterIdx - internal_mInitialCenterIdx)%internal_mDataStep;
            middle_pixel_idx = width/2;
            startIdx = (int)(startIdx_origin);
            // Walks right from the middle column, two pixels and one step per bar, until the view
            // edge or mMaxIdx.
            while (middle_pixel_idx < width && startIdx <= mMaxIdx)
            {
                if (startIdx < 0)
                {
                    middle_pixel_idx += 2;
                    continue;
                }
                float x = (float)middle_pixel_idx;
                float first_pt = (float)(base_y + this.calculateStroke(startIdx, height));
                float second_pt = (float)(base_y - this.calculateStroke(startIdx, height));
                if(x>=left_x && x<=right_x)
                {
                    if(startIdx <= end_idx)
                    {
                        canvas.drawLine(x, first_pt, x, second_pt, mLinePaint);
                    }
                    else
                    {
                        canvas.drawLine(x, first_pt, x, second_pt, mGreyPaint);
                    }
                }
                else
                {
                    canvas.drawLine(x, first_pt, x, second_pt, mInactivatedPaint);
                }

                middle_pixel_idx += 2;
                startIdx_origin +=internal_mDataStep;
                startIdx = (int)(startIdx_origin);
            }

            // Line along the bottom of the waveform area.
            canvas.drawLine(0.0f, myHeight, width, myHeight, mMarginPaint);
            if (mIsAudioTrimmable)
            {
                // Indicators reach into the blank strip, ending INDICATOR_PADDING_BOTTOM above the
                // view bottom.
                drawIndicators(canvas, /*isLeft=*/true, left_x, width, BLANK_AREA_HEIGHT + myHeight - INDICATOR_PADDING_BOTTOM);
                drawIndicators(canvas,/*isLeft=*/false,right_x,width, BLANK_AREA_HEIGHT + myHeight - INDICATOR_PADDING_BOTTOM);
            }
            mOldRight = right_x;
            mOldLeft = left_x;
            // The report happens once per update and uses the pixels just drawn.
            if (m_bIsUpdateNeeded)
            {
                m_bIsUpdateNeeded = false;
                updateIndicatorPosition(left_x, right_x);
            }
        }
    }

    /**
     * Each handle is drawn on the side of its line that stays inside the view. The left indicator
     * uses mLeftDrawable, to its left, unless it is within both margins of the left edge, then
     * mRightDrawable to its right. The right indicator uses mRightDrawable unless it is near the
     * right edge. The negative top offset pushes the handle's transparent top out of the view.
     */
    private void drawIndicators(Canvas canvas, boolean isLeft, int indicatorX, int viewWidth, int blankBottom)
    {
        boolean isActivated = true;
        if (isLeft)
        {
            if (indicatorX < mEdgeMargin + mIndicatorMargin)
            {
                isActivated = false;
            } else
            {
                isActivated = true;
            }
        } else
        {
            if (indicatorX > (viewWidth - mEdgeMargin - mIndicatorMargin))
            {
                isActivated = true;
            } else
            {
                isActivated = false;
            }
        }

        if (isActivated)
        {
            mLeftDrawable.setBounds(indicatorX + INDICATOR_RIGHT_BLANKAREA_WIDTH -mLeftDrawable.getIntrinsicWidth(),-INDICATOR_TOP_BLANKAREA_HEIGHT, indicatorX+INDICATOR_RIGHT_BLANKAREA_WIDTH, blankBottom);
            mLeftDrawable.draw(canvas);

        } else
        {
            mRightDrawable.setBounds(indicatorX-INDICATOR_LEFT_BLANKAREA_WIDTH,-INDICATOR_TOP_BLANKAREA_HEIGHT,indicatorX-INDICATOR_LEFT_BLANKAREA_WIDTH+mRightDrawable.getIntrinsicWidth(),blankBottom);
            mRightDrawable.draw(canvas);
        }
    }

    private double calculateStroke(int index,int height)
    {
        // The bar is drawn this far above and below the baseline, so an amplitude of 1 spans the
        // full waveform height.
        return mSourceArray[index]*height;
    }

    /*
      Function to get final selected 2 values back to caller in an array with length >=4
    */
    public boolean getResult(long[] sourceArray)
    {
        // Fills [0] start ms, [1] end ms, [2] total length ms (entry count times frame length) and
        // [3] the valley index; returns false and writes nothing if not ready or the array is too
        // short.
        if (!m_bReadyToDraw || sourceArray == null || sourceArray.length < 4)
        {
            return false;
        }

        sourceArray[2] = (mMaxIdx + 1)* mLengthPerFrameMs;
        sourceArray[3] = mValleyStartIdx;

        if (mGainMode >=1 && mGainMode <=3) // short/medium/long modes
        {
            // Valley modes start at the valley start and add the full valley length, not clipped
            // to mMaxIdx.
            sourceArray[0] = mValleyStartArray[mValleyStartIdx] * mLengthPerFrameMs;
            sourceArray[1] = (mValleyStartArray[mValleyStartIdx] + mActivatedFrameLength) * mLengthPerFrameMs;
        }
        else
        {
            // Other modes round center ± half length: center 55.5 and length 11 give 50 and 61, so
            // 5000 and 6100 ms at 100 ms per frame.
            long left_sec = Math.round(mRealActivatedFrameCenterIdx - mActivatedFrameLength/2.);
            long right_sec = Math.round(mRealActivatedFrameCenterIdx + mActivatedFrameLength/2.);

            sourceArray[0] = left_sec* mLengthPerFrameMs;
            sourceArray[1] = right_sec* mLengthPerFrameMs;
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        Log.i("AudioWaveView", "onTouchEvent(): x=" + event.getX());
        // The scale detector sees each event first, so onScaleBegin can set m_bStopGesture before
        // the gesture detector gets the same event.
        if (mScaleDetector != null)
            mScaleDetector.onTouchEvent(event);

        if (!m_bStopGesture && mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);

        // Always true, so the view keeps receiving the rest of each touch sequence.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // After a configuration change the old step no longer fits the new width, so the view
        // recenters and refits the selection.
        if (m_bIsResetStepNeeded)
        {
            m_bIsResetStepNeeded = false;
            mCenterIdx = (int)mRealActivatedFrameCenterIdx;
            updateDataStep(getDataStep(mActivatedFrameLength));
            m_bIsUpdateNeeded = true;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        m_bIsResetStepNeeded = true;
    }

    /**
     * Zooms so twice the selection length fills the space between margins. It then sets the center
     * so the selection's left edge lands on the left margin: pixel margin means center = left +
     * (width/2 - margin)/2*step. The selection then takes the left half of the usable width.
     */
    public void bossPreferedAlignment()
    {
        updateDataStep(getDataStep(mActivatedFrameLength*2));
        mCenterIdx = (int)Math.min(Math.max(mRealActivatedFrameCenterIdx-(double)mActivatedFrameLength*0.5+(getWidth()*0.5-mEdgeMargin)/2.*mDataStep, 0), mMaxIdx);
        m_bIsUpdateNeeded = true;
        invalidate();
    }

    public interface RangeChangedListener
    {
        public void onRangeChanged();
        public void onIndicatorMoved(int startPx, int endPx);
    }

    private class MyGestureListener extends  GestureDetector.SimpleOnGestureListener
    {
        /**
         * Set by onDown, so modes 1-3 move at most one valley per touch sequence however long the
         * drag.
         */
        private boolean m_bInScrolling = false;
        private boolean m_bJustDoubleTapped = false;
        /**
         * The view saved by the first double tap, restored by the next one.
         */
        private int mOldCenterIdx = 0;
        private double mOldDataStep = 0;

        @Override
        public boolean onDown(MotionEvent e)
        {
            m_bInScrolling = true;
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            Log.i("AudioWaveView", "onScroll(): distanceX=" + distanceX + " distanceY=" + distanceY);

            m_bJustDoubleTapped = false;
            if (mGainMode == 4) // Custom mode only
            {
                setOffset(distanceX);
            }
            else if (m_bInScrolling)
            {
                /* left/right move */
                setRangeByValleyIdx(mValleyStartIdx + ((distanceX > 0) ? 1 :-1), mGainMode);
                m_bInScrolling = false;
            }

            invalidate();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Two double taps with no pan, range or mode change between them restore the saved
            // view; otherwise the double tap zooms fully out.
            if (m_bJustDoubleTapped)
            {
                mCenterIdx = mOldCenterIdx;
                updateDataStep(mOldDataStep);
                m_bJustDoubleTapped = false;
            }
            else
            {
                m_bJustDoubleTapped = true;
                mOldCenterIdx = mCenterIdx;
                mOldDataStep = mDataStep;

                mCenterIdx = mMaxIdx/2;
                updateDataStep(getDefaultDataStep());
            }
            Log.i("AudioWaveView", "onDoubleTap(): reset mCenterIdx to " + mCenterIdx);

            m_bIsUpdateNeeded = true;
            invalidate();
            return false;
        }

        /**
         * Called by every setter that moves the view, so the next double tap zooms out instead of
         * restoring a stale view.
         */
        public void resetDoubleTapAnchor()
        {
            m_bJustDoubleTapped = false;
        }
    }

    private class MyGestureDetector extends GestureDetector
    {
        public MyGestureDetector(Context context, OnGestureListener listener)
        {
            super(context, listener);
        }
    }

    private String mAudioPath;

    /**
     * After this, touches are ignored because the detectors are null, no indicators are drawn, and
     * the margins and blank strip shrink to 0.
     */
    public void setupNotTrimmableWave() {
        Log.d("AudioWaveView", "setupNotTrimmableWave");
        disableDetectorListener();
        setUpNotTrimmableLayoutParams();
        invalidate();
    }

    private void disableDetectorListener() {
        mGestureListener = null;
        mGestureDetector = null;
        mScaleListener = null;
        mScaleDetector = null;
    }

    private void setUpNotTrimmableLayoutParams() {
        mIsAudioTrimmable = false;
        mEdgeMargin = 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null){
            // The layout height loses the blank strip before BLANK_AREA_HEIGHT is zeroed; a second
            // call then subtracts 0.
            params.height -= BLANK_AREA_HEIGHT;
        }
        BLANK_AREA_HEIGHT = 0;
    }
}
