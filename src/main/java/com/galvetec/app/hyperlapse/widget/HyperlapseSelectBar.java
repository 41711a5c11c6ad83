/*
 * Draws a horizontal speed picker: one dot per option, evenly spaced between a slow icon on the
 * left and a fast icon on the right, and maps touches to the nearest dot. onSizeChanged sets the
 * geometry (origin offsets, mShiftY, the track length between the icons) that onDraw, onTouchEvent
 * and setOption all read. A touch picks an index that setOption clamps into mCurrentOption.
 * setOption then computes that dot's position, passes it with the option text plus "x" to an
 * optional OnSetOptionListener so an outside view can place a label, and redraws.
 */
package com.galvetec.app.hyperlapse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.htc.trimslow.R;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.SelectBar;

public class HyperlapseSelectBar<T> extends SelectBar<T> {
    private static final String TAG = HyperlapseSelectBar.class.getSimpleName();

    /**
     * Drawn at every option position, but sized by mIndicator's intrinsic width and height rather
     * than its own.
     */
    protected BitmapDrawable mWhiteDot;
    protected BitmapDrawable mRunningManSlow;
    protected BitmapDrawable mRunningManFast;
    protected NinePatchDrawable mBackGroundDrawable;
    /**
     * Last width and height from onSizeChanged; drawing and getPercentX position against them.
     */
    protected int mSelectBarLength;
    protected int mSelectBarHeight;
    /**
     * View x where the dot region starts: left padding plus the slow icon width. Touches left of
     * it are ignored.
     */
    protected int mSpeedDotStartPoint;
    protected Context mContext;
    protected OnSetOptionListener mOnSetOptionListener;

    /**
     * A callback interface that allows you to add/modify setOption
     */
    public interface OnSetOptionListener {
        /**
         * Gets the selected dot's left edge and top edge in view coordinates, and the option text
         * with "x" appended.
         */
        void onSetOption(int x, int y, String text);
    }

    /**
     * A constructor used to instantiate HyperlapseSelectBar
     * 
     * @param context
     */
    public HyperlapseSelectBar(Context context) {
        this(context, null);
    }

    /**
     * A constructor used to instantiate HyperlapseSelectBar
     * 
     * @param context
     * @param attrs
     */
    public HyperlapseSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A constructor used to instantiate HyperlapseSelectBar
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    @SuppressWarnings("deprecation")
    public HyperlapseSelectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.d(TAG, "+++ HyperlapseSelectBar()");

        // Replaces the superclass indicator; its intrinsic size sets the measured height and the
        // dot spacing.
        mIndicator = (BitmapDrawable) context.getResources().getDrawable(
                R.drawable.video_editor_speed_indicator_l);
        mWhiteDot = (BitmapDrawable) context.getResources().getDrawable(
                R.drawable.video_editor_speed_indicator);
        mRunningManSlow = (BitmapDrawable) context.getResources().getDrawable(
                R.drawable.video_editor_icon_speed_dark);
        mRunningManFast = (BitmapDrawable) context.getResources().getDrawable(
                R.drawable.video_editor_icon_speed_fast_dark);
        mBackGroundDrawable = (NinePatchDrawable) context.getResources().getDrawable(
                R.drawable.common_dialogbox_full_dark);
        mTrackHeight = mTrack.getIntrinsicHeight();
        mTrackWidth = mTrack.getIntrinsicWidth();
        mIndicatorHeight = mIndicator.getIntrinsicHeight();
        mIndicatorWidth = mIndicator.getIntrinsicWidth();
        mContext = context;

        Log.d(TAG, "--- HyperlapseSelectBar()");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Puts y = 0 on the icons' bottom line, so drawSelectBarBackGround draws upward with
        // negative y values.
        canvas.translate(mStartX, mStartY + mShiftY);
        // draw whole select bar background including speed dots and the
        // slow/fast icons.
        drawSelectBarBackGround(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mStartX = getPaddingLeft();
        mSpeedDotStartPoint = this.getPaddingLeft() + mRunningManSlow.getBitmap().getWidth();
        mStartY = getPaddingTop();
        // refer onMeasure result and then modify mShiftY
        mShiftY = h - (h - mRunningManSlow.getBitmap().getHeight()) / 2;
        mSelectBarHeight = h;
        mSelectBarLength = w;
        // need to remove icon width info in calculating speed dot length.
        mTrackLength = w - this.getPaddingLeft() - this.getPaddingRight()
                - mRunningManSlow.getBitmap().getWidth() - mRunningManFast.getBitmap().getWidth();
        // Re-sends the selected dot's new position to the listener after a resize.
        setOption(mCurrentOption);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width leaves room for the paddings, both icons and the larger of the current track
        // length and the track drawable's width.
        int desideredW = this.getPaddingLeft() + this.getPaddingRight() + mRunningManSlow.getBitmap().getWidth()
                + mRunningManFast.getBitmap().getWidth() + Math.max(mTrackLength, mTrackWidth);
        // touch area plus padding top and padding bottom
        int desideredH = this.getPaddingTop() + this.getPaddingBottom() + mIndicatorHeight;
        setMeasuredDimension(
                resolveSizeAndState(desideredW, widthMeasureSpec, 1),
                resolveSizeAndState(desideredH, heightMeasureSpec, 1));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar doesn't consume the event, so other handlers get it.
        if (!this.isEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if ((x < mSpeedDotStartPoint) || (x > mSpeedDotStartPoint + mTrackLength)) {
                    break;
                }
                int oldValue = mCurrentOption;
                // unit is the dot spacing as a fraction of the track (n options make n + 1 gaps).
                // The loop counts units past the first dot, and the check below rounds to the
                // nearest dot. Example: 3 options give unit 0.25. A touch at 0.7 starts diff at
                // 0.45 and leaves the loop with -0.05 and index 1, and 0.05 <= 0.125 raises it to
                // 2. A touch at 0.6 ends at -0.15 and stays at 1.
                float unit = 1.0f / (mOptions.size() + 1.0f);
                float diff = ((float) (x - mSpeedDotStartPoint) / mTrackLength) - unit; // in
                                                                                         // percentage
                int index = -1;
                do {
                    diff -= unit;
                    index++;
                } while (diff > 0);
                if (Math.abs(diff) <= (unit / 2)) {
                    index++;
                }
                setOption(index);
                // Compares against the value from before setOption, so the move listener fires
                // only on a real change after clamping.
                if (oldValue != mCurrentOption && mOnOptionMoveListener != null) {
                    mOnOptionMoveListener.onOptionMove(oldValue, mCurrentOption);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private int getSpeedDotCount() {
        return mOptions.size();
    }

    /**
     * Works in the translated coordinates from onDraw. The slow icon sits at x = 0, and the fast
     * icon's right edge lands at view width minus right padding.
     */
    private void drawSelectBarBackGround(Canvas canvas) {
        int length;
        int direct = 1;
        int optionsCount = mOptions.size();
        if (optionsCount == 0) {
            length = (mTrackLength / 2);
        } else {
            // Track minus all dot widths, split into n + 1 equal gaps. Example: 280 px and 3 dots
            // of 20 px give (280 - 60) / 4 = 55. With no options the loop draws nothing.
            length = (mTrackLength - (mIndicatorWidth * getSpeedDotCount())) /
                    (getSpeedDotCount() + 1);
        }
        for (int i = 0; i < mOptions.size(); i++) {
            // Dot i follows the slow icon, i + 1 gaps and i earlier dots. With the numbers above
            // and a 40 px icon, dot 1 starts at 2*55 + 40 + 20 = 170.
            int left = direct * (i + 1) * length + mRunningManSlow.getBitmap().getWidth()
                    + direct * mIndicatorWidth * i;
            // The bounds end at top and start mIndicatorHeight above it, which centers each dot at
            // y = -iconHeight / 2, level with the icons' middle.
            int top = (mIndicatorHeight - mRunningManSlow.getBitmap().getHeight()) / 2;
            mWhiteDot.setBounds(
                    left,
                    top - mIndicatorHeight,
                    left + mIndicatorWidth,
                    top);
            mWhiteDot.draw(canvas);
        }
        int top = mSelectBarHeight - mRunningManSlow.getBitmap().getHeight();
        // This works out to minus the icon height, so both icons span -iconHeight to 0.
        int bottom = top - mSelectBarHeight;
        Log.d(TAG, "drawSelectBarBackGround-> runningManOffset: " + top + ", topPosition: "
                + bottom);
        Log.d(TAG,
                "drawSelectBarBackGround-> mRunningManSlow: "
                        + mRunningManSlow.getBitmap().getHeight());

        mRunningManSlow
                .setBounds(
                        0,
                        bottom,
                        0 + mRunningManSlow.getBitmap().getWidth(),
                        mRunningManSlow.getBitmap().getHeight() + bottom);
        mRunningManSlow.draw(canvas);
        // Subtracting the left padding cancels the canvas translation.
        mRunningManFast.setBounds(
                mSelectBarLength - this.getPaddingRight()
                        - this.getPaddingLeft() - mRunningManFast.getBitmap().getWidth(),
                bottom,
                mSelectBarLength - this.getPaddingRight()
                        - this.getPaddingLeft(),
                mRunningManFast.getBitmap().getHeight() + bottom);
        mRunningManFast.draw(canvas);
    }

    @Override
    public void setOption(int index) {
        // Any out-of-range index selects an end dot.
        mCurrentOption = Math.max(Math.min(getMax(), index), 0);
        int length;
        int optionsCount = mOptions.size();
        if (optionsCount == 0) {
            length = (mTrackLength / 2);
        } else {
            length = (mTrackLength - (mIndicatorWidth * getSpeedDotCount())) /
                    (getSpeedDotCount() + 1);
        }
        // Same spacing as drawSelectBarBackGround, with the left padding added back to get view
        // coordinates.
        int x = length * (mCurrentOption + 1) + this.getPaddingLeft() + mRunningManSlow.getBitmap().getWidth()
                + mIndicatorWidth * mCurrentOption;
        // Equals the top edge of the drawn dot: origin minus (iconHeight + mIndicatorHeight) / 2.
        int y = mStartY + mShiftY - mRunningManSlow.getBitmap().getHeight()
                - (mIndicatorHeight - mRunningManSlow.getBitmap().getHeight()) / 2;
        // set text of fragment view.
        if (mOnSetOptionListener != null && mOptions.size() > 0) {
            String text = ((SelectBar.Option) mOptions.get(mCurrentOption)).text + "x";
            mOnSetOptionListener.onSetOption(x, y, text);
        }
        invalidate();
    }

    /**
     * Returns a left x that centers an item of the given width at percent of the bar width, held
     * between the left padding and width - both paddings - width / 2. Example: bar 400, paddings
     * 20, width 60, 50% gives 200 - 30 + 10 = 180, inside the 330 limit. A percent outside 0..100
     * returns the left padding.
     */
    public int getPercentX(int percent, int width) {
        if ((percent < 0) || (percent > 100)) {
            Log.d(TAG, "getPercentX wrong range: " + percent);
            return getPaddingLeft();
        }
        int x = mSelectBarLength * percent / 100 - width / 2
                + this.getPaddingLeft() / 2;
        if (x < getPaddingLeft()) {
            x = getPaddingLeft();
        } else {
            // width is to check text width in set option
            if (x > mSelectBarLength - this.getPaddingRight()
                    - this.getPaddingLeft() - width / 2) {
                x = mSelectBarLength - this.getPaddingRight()
                        - this.getPaddingLeft() - width / 2;
            }
        }
        return x;
    }

    /**
     * Add or modify a callback that will be invoked setOption
     * 
     * @param l
     */
    public void setOnSetOptionListener(OnSetOptionListener l) {
        mOnSetOptionListener = l;
    }

}
