/*
 * Runs a video trim bar: it takes touches on the bar and turns them into drags of a start or end
 * thumb, or into seeks, and passes each result to the registered listeners. Positions are kept in
 * three units: pixels along the progress bar, milliseconds of mDuration, and a 0 to MAX_PROGRESS
 * scale, all converted through ProgressConvertHelper. ACTION_DOWN picks one mode by testing
 * enlarged hit rectangles, ACTION_MOVE shifts the chosen thumb's layout margin from the margin
 * saved at touch-down, and ACTION_UP or ACTION_CANCEL ends the mode. setDuration should be called
 * before positions are converted, because every conversion is scaled by mDuration.
 */
package com.htc.trimslow.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.trimslow.R;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Log;

/**
 * The constructor registers this object as the trim bar's touch listener, so every touch on that
 * layout arrives in onTouch.
 */
public class Trimmer implements View.OnTouchListener {
    private static final String TAG = Trimmer.class.getSimpleName();
    /**
     * Top of the progress scale; mProgressEndPos starts at the same value, so the initial range
     * covers the whole bar.
     */
    private static final int MAX_PROGRESS = 10000;

    /**
     * Each ACTION_DOWN sets at most one of the three press flags, and up or cancel clears all of
     * them together.
     */
    private boolean mIsStartThumbPressed = false;
    private boolean mIsEndThumbPressed = false;
    private boolean mIsSeekPressed;
    private boolean mIsShowTrimmedTime  = true;

    /**
     * X of the touch-down; each move is measured from this point, not from the previous move.
     */
    private int mCurrentX;
    /**
     * Dragged thumb's margin at touch-down: the left margin for the start thumb, the right margin
     * for the end thumb.
     */
    private int mOldMargin;
    private int mPixelM6;
    private int mPixelM1x2;
    /**
     * Trim range on the 0 to MAX_PROGRESS scale, recomputed from milliseconds by
     * updateProgressPos.
     */
    private int mProgressStartPos = 0; 
    private int mProgressEndPos = 10000; 
    /**
     * Pixel gap that getMargin keeps between the thumbs when the listener rejects a move; it stays
     * 0 until initThumbsMinOffset runs.
     */
    private int mThumbsMinOffset;

    /**
     * Separator between start and end time in mStartTime; setTimeText also finds the highlight
     * bounds by searching for it.
     */
    private static final String TIME_TEXT_SEP = " / ";       
    /**
     * Total duration in milliseconds; it is 0 until setDuration is called, and the size-change
     * handler does nothing while it is 0.
     */
    long mDuration;

    private Activity mContext;
    private ImageView mImageStart;
    private ImageView mImageEnd;

    private ForegroundColorSpan mColorSpan;
    private FunctionType mFunctionType = FunctionType.TRIM;
    RelativeLayout mTrimbar;
    private RelativeLayout  mStartTrimmedThumb;
    private RelativeLayout  mEndTrimmedThumb;
    private Rect            mStartThumbRect;
    private Rect            mEndThumbRect;
    private Rect            mSeekRect;
    private RelativeLayout.LayoutParams mStartThumbParams;
    private RelativeLayout.LayoutParams mEndThumbParams;
    private RelativeLayout.LayoutParams mImageStartParams;
    private RelativeLayout.LayoutParams mImageEndParams;
    private SpannableStringBuilder mSpanBuilder;
    private OnTrimmerBarTouchListener mTrimmerListener;
    private OnTrimmerSeekListener mTrimmerSeekListener;

    // text view
    private TextView mStartTrimmedTime;
    private TextView mEndTrimmedTime;
    private RelativeLayout.LayoutParams mStartTrimmedTimeParams;
    private RelativeLayout.LayoutParams mEndTrimmedTimeParams;

    TrimmerProgressBar mProgress;
    private TextView            mStartTime;
    private TextView            mEndTime;

    /**
     * Every view is looked up by id in the activity, so the activity's layout must already be set.
     * The layout params objects are kept, and later moves edit them and then request a layout.
     */
    public Trimmer(Activity activity) {
        mContext                = activity;
        mTrimbar                = (RelativeLayout) mContext.findViewById(R.id.trimbar);
        mTrimbar.setOnTouchListener(this);

        mStartTrimmedThumb      = (RelativeLayout) mContext.findViewById(R.id.trim_bar_start_trimmed_thumb);
        mEndTrimmedThumb        = (RelativeLayout) mContext.findViewById(R.id.trim_bar_end_trimmed_thumb);
        mStartThumbRect         = new Rect();
        mEndThumbRect           = new Rect();
        mSeekRect               = new Rect();
        mStartThumbParams       = (RelativeLayout.LayoutParams) mStartTrimmedThumb.getLayoutParams();
        mEndThumbParams         = (RelativeLayout.LayoutParams) mEndTrimmedThumb.getLayoutParams();

        mImageStart             = (ImageView) mContext.findViewById(R.id.img_start);
        mImageEnd               = (ImageView) mContext.findViewById(R.id.img_end);
        mImageStartParams       = (RelativeLayout.LayoutParams) mImageStart.getLayoutParams();
        mImageEndParams         = (RelativeLayout.LayoutParams) mImageEnd.getLayoutParams();

        mStartTrimmedTime       = (TextView) mContext.findViewById(R.id.start_trimmed_time);
        mEndTrimmedTime         = (TextView) mContext.findViewById(R.id.end_trimmed_time);
        mStartTrimmedTimeParams = (RelativeLayout.LayoutParams) mStartTrimmedTime.getLayoutParams();
        // Anchoring the start label to the left and the end label to the right lets
        // setMarkPosition move each label from its own edge with leftMargin or rightMargin.
        mStartTrimmedTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mEndTrimmedTimeParams   = (RelativeLayout.LayoutParams) mEndTrimmedTime.getLayoutParams();
        mEndTrimmedTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mStartTime              = (TextView) mContext.findViewById(R.id.trim_bar_start_time_text);
        mEndTime                = (TextView) mContext.findViewById(R.id.trim_bar_end_time_text);

        //progress bar
        mProgress = (TrimmerProgressBar) mContext.findViewById(R.id.trim_bar_progress);
        // When the progress bar changes size, the thumbs are placed again through
        // mProgressSizeChangedListener.
        mProgress.setOnSizeChangedListener(mProgressSizeChangedListener);
        mSpanBuilder = new SpannableStringBuilder();
        mColorSpan   = new ForegroundColorSpan(CommonUtils.getThemeColor(activity, R.styleable.ThemeColor_category_color));

        // mPixelM6 is the smallest side margin a trimmed-time label may get; mPixelM1x2 is the gap
        // between a label and the thumb image below it.
        mPixelM6 = activity.getResources().getDimensionPixelOffset(R.dimen.leading);
        mPixelM1x2 = activity.getResources().getDimensionPixelOffset(R.dimen.margin_l_2);
    }

    public void setProgressBarColor(Activity activity, int playedTrimmedAreaColor, int playedTrimmedAreaBorderColor) {
        mProgress.setTrimmedAreaColor(mContext, playedTrimmedAreaColor, playedTrimmedAreaBorderColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHandled = false;
        int xPosition = (int)event.getX();
        int yPosition = (int)event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mStartTrimmedThumb.getHitRect(mStartThumbRect);
            mEndTrimmedThumb.getHitRect(mEndThumbRect);
            mProgress.getHitRect(mSeekRect);
            // The start rectangle is tested first, so where the enlarged rectangles overlap, the
            // start thumb wins.
            enlargeRects(mStartThumbRect, mEndThumbRect, mSeekRect);

            mCurrentX = xPosition;
            
            if (mStartThumbRect.contains(xPosition, yPosition)) {
                mIsStartThumbPressed = true;
                // Baseline for the drag: with a leftMargin of 100 and a finger moved +40 px, the
                // move calls setMarkChanging(140).
                mOldMargin = mStartThumbParams.leftMargin;
                Log.d(TAG, "mOldMargin:" + mOldMargin);

                if(mIsShowTrimmedTime) {
                    mStartTrimmedTime.setVisibility(View.VISIBLE);
                }
                if (null != mTrimmerListener) {
                    mTrimmerListener.onStartMarkTagTouch(true, mProgressStartPos);
                }
            } else if (mEndThumbRect.contains(xPosition, yPosition)){
                mIsEndThumbPressed = true;
                mOldMargin = mEndThumbParams.rightMargin;
                if(mIsShowTrimmedTime) {
                    mEndTrimmedTime.setVisibility(View.VISIBLE);
                }
                if (null != mTrimmerListener) {
                    mTrimmerListener.onStartMarkTagTouch(false, mProgressEndPos);
                }
            } else if (mSeekRect.contains(xPosition, yPosition)) {
                // The flag is set even without a seek listener, so the gesture is still consumed
                // and onSeekBegin is skipped.
                mIsSeekPressed = true;
                if (null != mTrimmerSeekListener) {
                    mTrimmerSeekListener.onSeekBegin();
                    setOnSeek(xPosition);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsStartThumbPressed) {
                mStartTrimmedTime.setVisibility(View.GONE);
                // Removes the colour span that setTimeText adds while a thumb is pressed.
                cancelTimeTextHighLight();
                if (null != mTrimmerListener) {
                    mTrimmerListener.onStopMarkTagTouch(true, mProgressStartPos); 
                }
            } else if (mIsEndThumbPressed) {
                mEndTrimmedTime.setVisibility(View.GONE);
                cancelTimeTextHighLight();
                if (null != mTrimmerListener) {
                    mTrimmerListener.onStopMarkTagTouch(false, mProgressEndPos); 
                }
            } else if (mIsSeekPressed && null != mTrimmerSeekListener) {
                mTrimmerSeekListener.onSeekEnd();
            }

            // Flags are cleared only after the stop callbacks above have run.
            mIsStartThumbPressed = false;
            mIsEndThumbPressed = false;
            mIsSeekPressed = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // Delta from the touch-down x; adding it to the saved margin gives the absolute new
            // position.
            int newPosition = xPosition - mCurrentX;
            if (mIsStartThumbPressed) {
                setMarkChanging(Math.max(0, mOldMargin + newPosition));
            } else if (mIsEndThumbPressed) {
                // Dragging right shrinks the end thumb's right margin. Example: bar width 1000,
                // old right margin 200, delta +50 gives spaceOffset 150 and setMarkChanging(850);
                // delta +300 clamps spaceOffset to 0 and gives 1000.
                int spaceOffset = Math.max(0, mOldMargin - newPosition);
                setMarkChanging(mProgress.getProgressBarWidth() - spaceOffset);
            } else if(mIsSeekPressed) {
                // Seeking uses the absolute x, which setOnSeek converts relative to the bar.
                setOnSeek(xPosition);
            }
            break;

        // Other actions return false without changing the press flags.
        default:
            return isHandled;
        }

        if (mIsStartThumbPressed || mIsEndThumbPressed || mIsSeekPressed) {
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * The minimum thumb gap in pixels is the share of the bar width that durationMs takes of
     * videoDurationMs.
     */
    public void initThumbsMinOffset(long durationMs, long videoDurationMs) {
        float scale = ProgressConvertHelper.getScale(durationMs, videoDurationMs);
        mThumbsMinOffset = (int) (scale * mProgress.getProgressBarWidth());
    }

    public void showTrimmedTime(boolean isShowTrimmedTime) {
        this.mIsShowTrimmedTime = isShowTrimmedTime;
    }

    public void setFunctionType(FunctionType functionType) {
        mFunctionType = functionType;
    }

    public void setUserDefineHeight(boolean userDefineHeight) {
        if (null != mProgress) {
            mProgress.setUserDefineHeight(userDefineHeight);
        }
    }

    /**
     * In TRIM mode the trimmed area is redrawn from the new start to the stored end position; in
     * other modes only the label text changes.
     */
    public void updateStartThumb(long position) {
        if (FunctionType.TRIM == mFunctionType) {
            float scale = ProgressConvertHelper.getScale(position, mDuration);//percentage of current postion to duration
            mProgress.updateTrimmedArea(ProgressConvertHelper.getProgress(scale, MAX_PROGRESS), mProgressEndPos);
        }
        setStartTrimmedTimeText(position);
    }

    public void updateEndThumb(long position) {
        if (FunctionType.TRIM == mFunctionType) {
            float scale = ProgressConvertHelper.getScale(position, mDuration);
            mProgress.updateTrimmedArea(mProgressStartPos, ProgressConvertHelper.getProgress(scale, MAX_PROGRESS));
        }
        setEndTrimmedTimeText(position);
    }

    public void setShowPlayedProgress(boolean showPlayedProgress) {
        mProgress.setShowPlayedProgress(showPlayedProgress);
        mProgress.postInvalidate();
    }

    public boolean getShowPlayedProgress() {
        return mProgress.getShowPlayedProgress();
    }

    public void setTrimmerBarTouchListener(OnTrimmerBarTouchListener trimmerListener) {
        mTrimmerListener = trimmerListener;
    }

    public void setTrimmerSeekListener(OnTrimmerSeekListener trimmerSeekListener) {
        mTrimmerSeekListener = trimmerSeekListener;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Both values are narrowed from long to int before they reach the progress bar.
     */
    public void updateProgress(long position, long scanTime) {
        mProgress.setCurrentProgressPos((int)position, (int)scanTime);
    }

    public void setStartTrimmedTimeText(long timeMillis) {
        mStartTrimmedTime.setText(ProgressConvertHelper.timeToText(timeMillis));
    }

    public void setEndTrimmedTimeText(long timeMillis) {
        mEndTrimmedTime.setText(ProgressConvertHelper.timeToText(timeMillis));
    }

    public void setEndTimeText(long timeMillis) {
        mEndTime.setText(ProgressConvertHelper.timeToText(timeMillis));
    }

    public void setStartTimeText(long timeMillis) {
        mStartTime.setText(ProgressConvertHelper.timeToText(timeMillis));
    }

    /**
     * Rebuilds "start / end" in the one shared builder and colours the half that belongs to the
     * pressed thumb. mEndTime shows the length of the range.
     */
    public void setTimeText(long startTime, long endTime) {
        String timeText = ProgressConvertHelper.timeToText(startTime) +TIME_TEXT_SEP +ProgressConvertHelper.timeToText(endTime);
        mSpanBuilder.clear();
        mSpanBuilder.append(timeText);
        if (mIsStartThumbPressed) {
            mSpanBuilder.setSpan(mColorSpan, 0, timeText.indexOf(TIME_TEXT_SEP), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (mIsEndThumbPressed) {
            mSpanBuilder.setSpan(mColorSpan, timeText.indexOf(TIME_TEXT_SEP) + TIME_TEXT_SEP.length() , timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mStartTime.setText(mSpanBuilder);

        // Both ends are cut to whole seconds before subtracting. Example: 1900 ms and 5100 ms
        // become 1 and 5, so the text shows 4000 ms, not 3200.
        endTime /= 1000;
        startTime /= 1000;
        long deltaTime = endTime - startTime;
        String deltaTimeText = ProgressConvertHelper.timeToText(deltaTime * 1000);
        mEndTime.setText(deltaTimeText);
    }

    private void cancelTimeTextHighLight() {
        final String timeText = mStartTime.getText().toString();
        // Setting a plain String copy drops the colour span and keeps the text.
        mStartTime.setText(new String(timeText));
    }

    /**
     * Converts millisecond bounds to the progress scale that the touch-down and touch-up callbacks
     * and the updateStartThumb/updateEndThumb methods report or draw.
     */
    public void updateProgressPos(long start, long end) {
        mProgressStartPos = ProgressConvertHelper.getProgress(start, mDuration, MAX_PROGRESS);
        mProgressEndPos = ProgressConvertHelper.getProgress(end, mDuration, MAX_PROGRESS);
    }

    OnProgressSizeChangedListener mOnProgressSizeChangedListener = null;
    
    /**
     * The bar's start and end positions, given on the progress scale, are turned back into
     * milliseconds and placed again in pixels of the new width. The layout request is posted so
     * that it runs in a later pass of the calling thread's message loop, not during the size
     * change.
     */
    private TrimmerProgressBar.OnSizeChangedListener mProgressSizeChangedListener = new TrimmerProgressBar.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int startPosition, int endPosition) {
            if (mDuration != 0) {
                long newStartTimeMillis = ProgressConvertHelper.progressPosToTime(startPosition, mDuration, MAX_PROGRESS);
                setMarkPosition(newStartTimeMillis, true);            
                long newEndTimeMillis = ProgressConvertHelper.progressPosToTime(endPosition, mDuration, MAX_PROGRESS);
                setMarkPosition(newEndTimeMillis, false);

                if (null != mOnProgressSizeChangedListener) {
                    mOnProgressSizeChangedListener.onProgressSizeChanged(startPosition, endPosition);
                }

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTrimbar.requestLayout();
                    }
                });
            }
        }
    };
    
    /**
     * The start rectangle grows 30 px left and the end rectangle grows 30 px right. On the sides
     * that face each other, each grows by half the gap, at most 30, so they just meet. Example: a
     * gap of 40 gives r1 = 20. A negative gap gives a negative r1, which shrinks both facing
     * sides. The seek rectangle grows 50 px up and down.
     */
    private static void enlargeRects(Rect rectStart, Rect rectEnd, Rect seekRect) {
        int spaceBetweenTag = rectEnd.left - rectStart.right;

        int r1;
        if(spaceBetweenTag > 60) {
            r1 = 30;
        } else {
            r1 = spaceBetweenTag /2;
        }

        rectStart.top -= 10;
        rectStart.left -= 30;
        rectStart.right += r1;
        rectEnd.top -= 10;
        rectEnd.left -= r1;
        rectEnd.right += 30;
        seekRect.top -= 50;
        seekRect.bottom += 50;
    }

    /**
     * Clamps x to [0, width], turns it into a time and asks the listener whether the move is
     * allowed. The thumb moves only when a bar listener is set; the return value is on the
     * progress scale.
     */
    private int setMarkChanging(int xPos) {
        xPos = Math.max(0, xPos);
        xPos = Math.min(mProgress.getProgressBarWidth(), xPos);

        float percentPosition = ProgressConvertHelper.getScale(xPos, mProgress.getProgressBarWidth());
        int realPosition      = ProgressConvertHelper.getProgress(percentPosition, MAX_PROGRESS);
        if (null != mTrimmerListener){
            long timeMillis = ProgressConvertHelper.getTime(mDuration, percentPosition);
            boolean isRealMove = mTrimmerListener.onMarkChanged(mIsStartThumbPressed, timeMillis);
            setMarkPosition(xPos, mIsStartThumbPressed, isRealMove);
        }

        return realPosition;           
    }

    /**
     * For the start thumb, leftMargin becomes the new pixel position. Its label is shifted so that
     * the label's right edge lines up with the thumb's right edge, and it never goes below
     * mPixelM6. Example: thumb margin 100, trim bar margin 20, label width 80, thumb width 30
     * gives 70.
     */
    public void setMarkPosition(int xPos, boolean isLeft, boolean isRealMove) {
        if (isLeft) {
            mStartTrimmedTimeParams.topMargin = mStartTrimmedThumb.getTop() + mImageStart.getTop() - mStartTrimmedTime.getHeight() - mPixelM1x2;
            mStartThumbParams.leftMargin = getMargin(xPos, true, isRealMove);
            
            int marginLeft = mStartThumbParams.leftMargin + ((RelativeLayout.LayoutParams)mTrimbar.getLayoutParams()).leftMargin - mStartTrimmedTime.getWidth() + mStartTrimmedThumb.getWidth();
            marginLeft = Math.max(marginLeft, mPixelM6);
            mStartTrimmedTimeParams.leftMargin = marginLeft;
        } else {
            mEndTrimmedTimeParams.topMargin = mEndTrimmedThumb.getTop() + mImageEnd.getTop() - mEndTrimmedTime.getHeight() - mPixelM1x2;
            // The end thumb is placed by its distance from the bar's right end, so x is turned
            // into width minus x.
            mEndThumbParams.rightMargin = getMargin((mProgress.getProgressBarWidth() - xPos), false, isRealMove);
            
            int marginRight = mEndThumbParams.rightMargin + ((RelativeLayout.LayoutParams)mTrimbar.getLayoutParams()).rightMargin - mEndTrimmedTime.getWidth() + mEndTrimmedThumb.getWidth();
            marginRight = Math.max(marginRight, mPixelM6);
            mEndTrimmedTimeParams.rightMargin = marginRight;
        }
        mTrimbar.requestLayout();
    }

    /**
     * Placing a thumb by time always counts as an allowed move.
     */
    public void setMarkPosition(long timeMillis, boolean isLeft) {
        int xPos = ProgressConvertHelper.timeToPixel(timeMillis, mDuration, mProgress.getProgressBarWidth());
        setMarkPosition(xPos, isLeft, true);
    }

    private void setOnSeek(int xPosition) {
        if (null != mTrimmerSeekListener) {
            // The touch x is in trim bar coordinates; subtracting the progress bar's left gives
            // the offset along the bar.
            xPosition -= mProgress.getLeft();
            float scale = ProgressConvertHelper.getScale(xPosition, mProgress.getProgressBarWidth());
            mTrimmerSeekListener.onSeek(ProgressConvertHelper.getTime(mDuration, scale));
        }
    }

    /**
     * When a move is allowed, x is returned as it is. When it is rejected, the thumb goes exactly
     * mThumbsMinOffset from the other thumb. Example: width 1000, end right margin 200 and offset
     * 80 put the start thumb at margin 720.
     */
    private int getMargin(int xPos,boolean isLeft,boolean isRealMove) {
        if (isLeft) {
            if (!isRealMove) {
                xPos = mProgress.getProgressBarWidth() - mEndThumbParams.rightMargin - mThumbsMinOffset;
            }
        } else {
            if (!isRealMove) {
                xPos = mProgress.getProgressBarWidth() - mStartThumbParams.leftMargin - mThumbsMinOffset;
            }
        }
       return xPos;
    }

    public void disableTrimmerThumb() {
        mStartTrimmedThumb.setVisibility(View.GONE);
        mEndTrimmedThumb.setVisibility(View.GONE);
    }

    public boolean isEndThumbAtRightEnd() {
        // True only when the end thumb's right margin is 0, which is the right end of the bar.
        return (mEndThumbParams.rightMargin == 0);
    }

    public void setOnProgressSizeChangedListener(OnProgressSizeChangedListener onProgressSizeChangedListener) {
        mOnProgressSizeChangedListener = onProgressSizeChangedListener;
    }

    /**
     * Writes "start / end" into mEndTime without the whole-second cutting that setTimeText
     * applies.
     */
    public void setEstimatedInEndtime(long startTime, long endTime) {
        if (null != mEndTime) {
            String timeText = ProgressConvertHelper.timeToText(startTime) +TIME_TEXT_SEP +ProgressConvertHelper.timeToText(endTime);
            mEndTime.setText(timeText);
        }
    }

    public void displayStartTime(boolean display) {
        if (null != mStartTime) {
            if (display) {
                mStartTime.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout, whereas GONE would let
                // neighbouring views move.
                mStartTime.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnProgressSizeChangedListener {
        public void onProgressSizeChanged(int start, int end);
    }

    public interface OnTrimmerSeekListener {
        public void onSeekBegin();
        public void onSeek(long timeMillis);
        public void onSeekEnd();
    }

    public interface OnTrimmerBarTouchListener {
        public void onStartMarkTagTouch(boolean isLeft, long progressValue);
        public void onStopMarkTagTouch(boolean isLeft, long progressValue);
        /**
         * The returned flag decides whether the thumb follows the finger or moves to the minimum
         * gap from the other thumb.
         */
        public boolean onMarkChanged(boolean isMarkLeft, long moveTimeMillis);
    }

    /**
     * Only TRIM redraws the trimmed area in updateStartThumb and updateEndThumb.
     */
    public static enum FunctionType {TRIM, SPEED_ADJUST}
}
