/*
 * Shows a slider, horizontal or vertical, whose indicator snaps to one of a list of tagged options
 * spaced evenly along a track. onSizeChanged works out the track length from the view size minus
 * padding and places the track. It then calls setOption, which clamps the index and places the
 * indicator, and onDraw draws both drawables in a shifted frame that is also rotated in vertical
 * mode. A touch maps its position on the track to the nearest option index and reports a change to
 * an OnOptionMoveListener. Options must be added before getCurrentOption is called, and the
 * display mode should be set before layout.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.trimslow.R;
import com.htc.trimslow.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SelectBar<T> extends View {

    private static final String TAG = SelectBar.class.getSimpleName();

    /**
     * Intrinsic track size; the width is only used by onMeasure, and the height places the track
     * across the slide axis.
     */
    protected int mTrackWidth;
    protected int mTrackHeight;

    /**
     * Intrinsic indicator size; the width sets spacing and offset in setOption, and the height is
     * the cross-axis size in onMeasure.
     */
    protected int mIndicatorWidth;
    protected int mIndicatorHeight;

    protected DisplayMode mCurrentDisplayMode = DisplayMode.HORIZONTAL;

    protected Drawable mTrack;
    protected Drawable mIndicator;

    protected List<Option<T>> mOptions = new ArrayList<>();
    /**
     * Index into mOptions, kept in [0, getMax()] by setOption, or 0 when the list is empty.
     */
    protected int mCurrentOption;

    protected OnOptionMoveListener mOnOptionMoveListener;

    protected int mStartX;
    protected int mStartY;
    /**
     * View height, added to the origin in horizontal mode, so drawables with negative y bounds are
     * drawn upward from a baseline at height plus top padding.
     */
    protected int mShiftY;

    /**
     * Usable length along the slide axis (width or height minus padding); 0 until the first
     * onSizeChanged.
     */
    protected int mTrackLength;

    public static class Option<F> {

        public CharSequence text;
        public F tag;

        public Option(CharSequence text, F tag) {
            this.text = text;
            this.tag = tag;
        }

    }

    public enum DisplayMode {
        HORIZONTAL,
        VERTICAL,
    }

    public interface OnOptionMoveListener {
        void onOptionMove(int fromOption, int toOption);
    }

    public SelectBar(Context context) {
        this(context, null);
    }

    public SelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Log.d(TAG, "+++ SelectBar()");
        mTrack = context.getResources().getDrawable(R.drawable.effects_progress_05);
        mIndicator = context.getResources().getDrawable(R.drawable.camera_slider_dots);
        mTrackHeight = mTrack.getIntrinsicHeight();
        mTrackWidth = mTrack.getIntrinsicWidth();
        mIndicatorHeight = mIndicator.getIntrinsicHeight();
        mIndicatorWidth = mIndicator.getIntrinsicWidth();

        Log.d(TAG, "--- SelectBar()");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        if (mCurrentDisplayMode == DisplayMode.VERTICAL) {
            canvas.translate(mStartX, mStartY);
            canvas.rotate(90);
        } else {
            canvas.translate(mStartX, mStartY + mShiftY);
        }

        mTrack.draw(canvas);
        mIndicator.draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mStartX = getPaddingLeft();
        mStartY = getPaddingTop();
        mShiftY = h;

        int trackVerticalShift;
        if (mCurrentDisplayMode == DisplayMode.VERTICAL) {
            mTrackLength = h - getPaddingTop() - getPaddingBottom();
            trackVerticalShift = w / 2;
        } else {
            mTrackLength = w - getPaddingLeft() - getPaddingRight();
            trackVerticalShift = h / 2;
        }

        // The track centre lands at -shift + trackHeight/4 from the origin: with h = 40 and a
        // track height of 8, startY = 0 - 20 - 4 + 2 = -22, spanning -22..-14.
        int startY = 0 - trackVerticalShift - mTrackHeight / 2 + mTrackHeight / 4;

        mTrack.setBounds(0, startY, mTrackLength, startY + mTrackHeight);
        // The track length may have changed, so the indicator is placed again for the same option.
        setOption(mCurrentOption);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int internalWidth;
        int internalHeight;

        if (mCurrentDisplayMode == DisplayMode.VERTICAL) {
            internalWidth =  getPaddingLeft() + getPaddingRight() + mIndicatorHeight;
            internalHeight = getPaddingTop() + getPaddingBottom() + Math.max(mTrackLength, mTrackWidth);
        } else {
            internalWidth =  getPaddingLeft() + getPaddingRight() + Math.max(mTrackLength, mTrackWidth);
            internalHeight = getPaddingTop() + getPaddingBottom() + mIndicatorHeight;
        }

        setMeasuredDimension(resolveSizeAndState(internalWidth, widthMeasureSpec, 1),
                resolveSizeAndState(internalHeight, heightMeasureSpec, 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mCurrentDisplayMode == DisplayMode.VERTICAL) {
                    // Touches outside the track along the slide axis are ignored but still
                    // consumed, since every event returns true while enabled.
                    if (y < mStartY || y > mStartY + mTrackLength) {
                        break;
                    }

                    final int fromOption = mCurrentOption;
                    final int toOption = (int) ((y - mStartY) * 1.0f / mTrackLength * getMax() + 0.5);
                    setOption(toOption);

                    // The listener fires only when the index changes, so dragging within one
                    // option's zone reports nothing.
                    if (fromOption != toOption && mOnOptionMoveListener != null) {
                        mOnOptionMoveListener.onOptionMove(fromOption, toOption);
                    }
                } else {
                    if (x < mStartX || x > mStartX + mTrackLength) {
                        break;
                    }

                    final int fromOption = mCurrentOption;
                    // Rounds to the nearest option: a 300 px track, 4 options (max 3) and a touch
                    // 160 px in give 160/300*3 + 0.5 = 2.1, so option 2.
                    final int toOption = (int) ((x - mStartX) * 1.0f / mTrackLength * getMax() + 0.5);
                    setOption(toOption);

                    if (fromOption != toOption && mOnOptionMoveListener != null) {
                        mOnOptionMoveListener.onOptionMove(fromOption, toOption);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

    /**
     * Requires at least one option, since List.get throws on an empty list.
     */
    public T getCurrentOption() {
        return mOptions.get(mCurrentOption).tag;
    }

    public int getOptionCount() {
        return mOptions.size();
    }

    /**
     * The indicator is not placed again until setOption or the next size change.
     */
    public void addOption(CharSequence text, T tag) {
        Option<T> option = new Option<T>(text, tag);
        mOptions.add(option);
    }

    public void clearAllOption() {
        mOptions.clear();
        setOption(0);
    }

    /**
     * -1 with no options; the clamp in setOption then yields 0.
     */
    protected int getMax() {
        return mOptions.size() - 1;
    }

    public void setOption(int option) {
        mCurrentOption = Math.max(Math.min(getMax(), option), 0);
        int shiftX;

        // Distance between two neighbouring options along the track
        int interval;
        // With one or no options the index is always 0, so interval only multiplies zero;
        // otherwise half the indicator width is taken off the length: 300 px, width 20 and 4
        // options give (300 - 10) / 3 = 96.
        if (mOptions.size() <= 1) {
            interval = mTrackLength / 2;
        } else {
            interval = (mTrackLength - (mIndicatorWidth / 2)) / getMax();
        }
        // Shifted back a quarter of the indicator width: option 2 above gives 192 - 5 = 187, so
        // bounds 187..207, resting just above the origin line.
        shiftX = interval * mCurrentOption - (mIndicatorWidth / 4);

        mIndicator.setBounds(shiftX, 0 - mIndicatorHeight, shiftX + mIndicatorWidth, 0);
        invalidate();
    }

    /**
     * Picks the first option whose tag equals the argument; a null or unmatched tag leaves the
     * selection unchanged. If T is Integer, an int argument binds to setOption(int) instead.
     */
    public void setOption(T tag) {
        Log.d(TAG, "+++ setOption() - option: " + tag);
        if (tag == null) {
            return;
        }

        for (int index = 0; index < mOptions.size(); index++) {
            if (tag.equals(mOptions.get(index).tag)) {
                Log.d(TAG, "find index: " + index);
                setOption(index);
                break;
            }
        }

        Log.d(TAG, "--- setOption()");
    }

    /**
     * Steps one option, clamped at the ends, and returns the new tag; unlike a touch, it never
     * notifies the listener.
     */
    public T backward() {
        setOption(mCurrentOption - 1);
        return getCurrentOption();
    }

    public T forward() {
        setOption(mCurrentOption + 1);
        return getCurrentOption();
    }

    public void setOnOptionMoveListener(OnOptionMoveListener listener) {
        mOnOptionMoveListener = listener;
    }

    /**
     * Only stores the mode: track length and bounds follow it from the next onSizeChanged, while
     * onDraw uses it at once.
     */
    public void setDisplayMode(DisplayMode mode) {
        mCurrentDisplayMode = mode;
    }

}
