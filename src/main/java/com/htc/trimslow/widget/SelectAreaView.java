/*
 * Draws a horizontal selection range as a white frame between two x positions and lets the user
 * change it by touch. Dragging near either edge moves that edge, and dragging inside the range
 * shifts the whole range; new positions go to OnSelectAreaEventListener. onTouchEvent records the
 * positions at touch down, applies the finger's total horizontal offset with clamping, and writes
 * the result through setStartEndPos. That call redraws the frame and moves two optional CircleView
 * handles placed in the same RelativeLayout. Each edge has its own LongPressDetector; once a press
 * on an edge turns into a long press, moving into a band near either side feeds that edge's
 * OverScrollHandler, which posts repeated over-scroll callbacks through its message queue.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SelectAreaView extends View {
    private static final String TAG = SelectAreaView.class.getSimpleName();
    /**
     * Sentinel written into the touch-down snapshot fields when no gesture is in progress.
     */
    private static final float INVALID = -1f;
    /**
     * Stroke width of the frame in pixels; it also sets the half-stroke inset of the edge lines
     * and the hit tolerance of 4 * 10 = 40 px on each side of an edge.
     */
    private static final int RECT_SIZE = 10;
    /**
     * Default minimum gap, in pixels, kept between the start and end edges while one of them is
     * dragged.
     */
    private static final int EDGE_LIMIT = 30;

    /**
     * Width in pixels of the band at each side of the view where dragging an edge counts as
     * over-scrolling; the constructor sets it to 100.
     */
    private int mOverDragThreshold;
    private float mEdgeLimit;
    private final Paint mPaint;
    /**
     * Left and right edges of the selection in view pixels; they can lie outside 0..getWidth(),
     * and then the matching edge line and handle are hidden.
     */
    float mStartPos;
    float mEndPos;

    private final LongPressDetector mLongPressStartDetector;
    private final LongPressDetector mLongPressEndDetector;
    private final OverScrollHandler mOverScrollStartHandler;
    private final OverScrollHandler mOverScrollEndHandler;

    /**
     * Finger x and edge positions captured at ACTION_DOWN; every MOVE recomputes the edges as
     * snapshot plus total offset, so clamping on one event carries no error into the next.
     */
    private float mOnDownX;
    private float mOnDownStartPos;
    private float mOnDownEndPos;
    /**
     * At most one of these is set per gesture, chosen by ACTION_DOWN in the order start edge, end
     * edge, inside the range.
     */
    private boolean mIsDragStart;
    private boolean mIsDragEnd;
    private boolean mIsDragSelectArea;

    private CircleView mStartCircle;
    private CircleView mEndCircle;
    /**
     * Cached layout params of the handles; updateCirclePosition writes their margins directly.
     */
    private RelativeLayout.LayoutParams mStartCircleParam;
    private RelativeLayout.LayoutParams mEndCircleParam;

    OnSelectAreaEventListener mOnSelectAreaEventListener;

    public SelectAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLongPressStartDetector = new LongPressDetector();
        mLongPressEndDetector = new LongPressDetector();
        mOverScrollStartHandler = new OverScrollHandler();
        mOverScrollEndHandler = new OverScrollHandler();
        mPaint = new Paint();
        mOnDownX = INVALID;
        mOnDownStartPos = INVALID;
        mOnDownEndPos = INVALID;
        mEdgeLimit = EDGE_LIMIT;
        mOverDragThreshold = 100;
        init();
    }

    public SelectAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectAreaView(Context context) {
        this(context, null);
    }

    /**
     * Wires each helper handler to the matching listener callback; every callback is skipped when
     * no listener is set, so the view works without one.
     */
    private void init() {
        mLongPressStartDetector.setLongPressListener(new LongPressDetector.LongPressListener() {
            @Override
            public void onLongPress() {
                if (mOnSelectAreaEventListener != null) {
                    mOnSelectAreaEventListener.onLongPressStart(mStartPos, mEndPos);
                }
            }
        });
        mLongPressEndDetector.setLongPressListener(new LongPressDetector.LongPressListener() {
            @Override
            public void onLongPress() {
                if (mOnSelectAreaEventListener != null) {
                    mOnSelectAreaEventListener.onLongPressEnd(mStartPos, mEndPos);
                }
            }
        });
        mOverScrollStartHandler.setOverScrollListener(new OverScrollHandler.OverScrollListener() {
            @Override
            public void onOverScrollLeft() {
                if (mOnSelectAreaEventListener != null) {
                    mOnSelectAreaEventListener.onDragStartOverScrollLeft();
                }
            }

            @Override
            public void onOverScrollRight() {
                if (mOnSelectAreaEventListener != null) {
                    mOnSelectAreaEventListener.onDragStartOverScrollRight();
                }
            }
       });
       mOverScrollEndHandler.setOverScrollListener(new OverScrollHandler.OverScrollListener() {
           @Override
           public void onOverScrollLeft() {
               if (mOnSelectAreaEventListener != null) {
                   mOnSelectAreaEventListener.onDragEndOverScrollLeft();
               }
           }

           @Override
           public void onOverScrollRight() {
               if (mOnSelectAreaEventListener != null) {
                   mOnSelectAreaEventListener.onDragEndOverScrollRight();
               }
           }
     });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isOverScrollLeft = false;
        boolean isOverScrollRight = false;
        boolean handled = true;
        final float x = event.getX();
        final float y = event.getY();
        // Cases fall through to the next one when nothing is being dragged,
        // ending in the default handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Start is tested before end, so when the two tolerance zones overlap the start
                // edge wins; e.g. start 300, end 340 and a press at 330 lies within 40 px of both
                // and picks start.
                mOnDownX = x;
                if (hit(x, mStartPos)) {
                    mOnDownStartPos = mStartPos;
                    mIsDragStart = true;
                    mLongPressStartDetector.detectLongPress(x, y);
                    break;
                }
                if (hit(x, mEndPos)) {
                    mOnDownEndPos = mEndPos;
                    mIsDragEnd = true;
                    mLongPressEndDetector.detectLongPress(x, y);
                    break;
                }
                // A press that hits no edge and lies outside the range sets no flag, so it falls
                // through the UP and MOVE blocks to super.onTouchEvent, with mOnDownX reset to
                // INVALID on the way.
                if (x >= mStartPos && x <= mEndPos) {
                    mOnDownStartPos = mStartPos;
                    mOnDownEndPos = mEndPos;
                    mIsDragSelectArea = true;
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Releasing an edge cancels its pending long-press and over-scroll messages so no
                // callback fires after the finger lifts, then shrinks the handle and reports the
                // final range.
                mOnDownX = INVALID;
                if (mIsDragStart) {
                    mIsDragStart = false;
                    mOnDownStartPos = INVALID;
                    mLongPressStartDetector.cancelDetectLongPress();
                    mOverScrollStartHandler.cancel();
                    if (mStartCircle != null) {
                        mStartCircle.toSmall();
                    }
                    if (mOnSelectAreaEventListener != null) {
                        mOnSelectAreaEventListener.onReleaseStart(mStartPos, mEndPos);
                    }
                    break;
                }
                if (mIsDragEnd) {
                    mIsDragEnd = false;
                    mOnDownEndPos = INVALID;
                    mLongPressEndDetector.cancelDetectLongPress();
                    mOverScrollEndHandler.cancel();
                    if (mEndCircle != null) {
                        mEndCircle.toSmall();
                    }
                    if (mOnSelectAreaEventListener != null) {
                        mOnSelectAreaEventListener.onReleaseEnd(mStartPos, mEndPos);
                    }
                    break;
                }
                if (mIsDragSelectArea) {
                    mOnDownStartPos = INVALID;
                    mOnDownEndPos = INVALID;
                    mIsDragSelectArea = false;
                    break;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                if (mIsDragStart) {
                    // Example with width 1000, threshold 100, edge limit 30, start 150, end 600:
                    // dx -80 gives 70, inside the left band, so over-scroll left is flagged and
                    // start becomes 70; dx -200 gives -50 and is clamped to dx -150, start 0; dx
                    // +500 gives 650, past 600 - 30, so dx becomes 420 and start 570.
                    float dx = x - mOnDownX;
                    if (dx < 0 && mOnDownStartPos + dx < 0 + mOverDragThreshold) {
                        isOverScrollLeft = true;
                        if (mOnDownStartPos + dx < 0) {
                            dx = -mOnDownStartPos;
                        }
                    } else if (dx > 0 && mOnDownStartPos + dx >= (mEndPos - mEdgeLimit)) {
                        dx = mEndPos - mEdgeLimit - mOnDownStartPos;
                    } else if (dx > 0 && mOnDownStartPos + dx >= getWidth() - mEdgeLimit) {
                        dx = getWidth() - mEdgeLimit - mOnDownStartPos;
                    }
                    // Judged after clamping, so it can only be true when the end edge itself lies
                    // inside the right band, because start never passes end minus the edge limit.
                    isOverScrollRight = dx > 0 && mOnDownStartPos + dx >= getWidth() - mOverDragThreshold;
                    setStartPos(mOnDownStartPos + dx);
                    mLongPressStartDetector.updateLongPress(x, y);
                    if (mStartCircle != null) {
                        mStartCircle.toBig();
                    }
                    if (mOnSelectAreaEventListener != null) {
                        mOnSelectAreaEventListener.onDragStart(mStartPos, mEndPos);
                    }
                    // Over-scroll is only reported once the press has become a long press; before
                    // that the flags are computed and dropped. Calling handleOverScroll with both
                    // flags false cancels any pending message when the finger leaves the band.
                    if (mLongPressStartDetector.isInLongPress()) {
                        mOverScrollStartHandler.handleOverScroll(isOverScrollLeft, isOverScrollRight);
                    }
                    break;
                }
                if (mIsDragEnd) {
                    // Example with width 1000, threshold 100, edge limit 30, start 200, end 800:
                    // dx +150 gives 950, past 900, so over-scroll right is flagged and end is 950;
                    // dx +300 is clamped to dx +200, end 1000; dx -700 gives 100, below 200 + 30,
                    // so end becomes 230.
                    float dx = x - mOnDownX;
                    if (dx > 0 && mOnDownEndPos + dx > getWidth() - mOverDragThreshold) {
                        isOverScrollRight = true;
                        if (mOnDownEndPos + dx > getWidth()) {
                            dx = getWidth() - mOnDownEndPos;
                        }
                    } else if (dx < 0 && mOnDownEndPos + dx < mStartPos + mEdgeLimit) {
                        dx = mStartPos + mEdgeLimit - mOnDownEndPos;
                    } else if (dx < 0 && mOnDownEndPos + dx < mEdgeLimit) {
                        dx = mEdgeLimit - mOnDownEndPos;
                    }
                    isOverScrollLeft = dx < 0 && mOnDownEndPos + dx < 0 + mOverDragThreshold;
                    setEndPos(mOnDownEndPos + dx);
                    mLongPressEndDetector.updateLongPress(x, y);
                    if (mEndCircle != null) {
                        mEndCircle.toBig();
                    }
                    if (mOnSelectAreaEventListener != null) {
                        mOnSelectAreaEventListener.onDragEnd(mStartPos, mEndPos);
                    }
                    if (mLongPressEndDetector.isInLongPress()) {
                        mOverScrollEndHandler.handleOverScroll(isOverScrollLeft, isOverScrollRight);
                    }
                    break;
                }
                if (mIsDragSelectArea) {
                    // Shifts both edges by the same offset so the range width stays fixed,
                    // stopping at the view bounds; e.g. start 100, end 400 and dx -150 becomes dx
                    // -100 and range 0..300. No over-scroll is reported for this drag.
                    float dx = x - mOnDownX;
                    if (dx < 0 && mOnDownStartPos + dx < 0) {
                        dx = -mOnDownStartPos;
                    } else if (dx > 0 && mOnDownEndPos + dx > getWidth()) {
                        dx = getWidth() - mOnDownEndPos ;
                    }
                    setStartEndPos(mOnDownStartPos + dx, mOnDownEndPos + dx);
                    if (mOnSelectAreaEventListener != null) {
                        mOnSelectAreaEventListener.onDragSelectArea(mStartPos, mEndPos);
                    }
                    break;
                }
            }
            // Reached for other actions and for DOWN, UP or MOVE events that matched no drag; the
            // drag branches break earlier and return true, which keeps the gesture's later events
            // coming to this view.
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the range at the same fraction of the width; e.g. oldw 800, new width 1000, start
        // 200 and end 600 become 250 and 750.
        if (oldw > 0 && oldw != w) {
            setStartEndPos(mStartPos * getWidth() / oldw, mEndPos * getWidth() / oldw);
        }
        // First sizing with no range set picks the middle half; w / 4 uses integer division, so
        // width 1000 gives 250..750.
        if (oldw == 0 && w > 0 && mStartPos==0 && mEndPos==0) {
            setStartEndPos(w / 4, w * 3 / 4);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Handle margins depend on this view's size and the circles' sizes, which are only known
        // after layout, so they are recomputed on every layout.
        updateCirclePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(RECT_SIZE);
        // Top and bottom strokes are centred 5 px in from the edges so the 10 px stroke stays
        // inside the view.
        canvas.drawLine(mStartPos, RECT_SIZE / 2, mEndPos, RECT_SIZE / 2, mPaint);
        canvas.drawLine(mStartPos, getHeight() - RECT_SIZE / 2, mEndPos, getHeight() - RECT_SIZE / 2, mPaint);
        // The vertical edge lines are inset by half a stroke so each lies inside the range; an
        // edge pushed outside the view draws no vertical line, only the top and bottom bars.
        if (mStartPos >= 0) {
            canvas.drawLine(
                    mStartPos + (float) RECT_SIZE / 2, RECT_SIZE / 2,
                    mStartPos + (float) RECT_SIZE / 2, getHeight() - RECT_SIZE / 2, mPaint);
        }
        if (mEndPos <= getWidth()) {
            canvas.drawLine(
                    mEndPos - (float) RECT_SIZE / 2, RECT_SIZE / 2,
                    mEndPos - (float) RECT_SIZE / 2, getHeight() - RECT_SIZE / 2, mPaint);
        }
    }

    /**
     * The casts require each non-null circle to already carry RelativeLayout.LayoutParams,
     * otherwise a ClassCastException is thrown.
     */
    public void setStartEndCircle(CircleView startCircle, CircleView endCircle) {
        mStartCircle = startCircle;
        if (mStartCircle != null) {
            mStartCircleParam = ((RelativeLayout.LayoutParams) mStartCircle.getLayoutParams());
        }
        mEndCircle = endCircle;
        if (mEndCircle != null) {
            mEndCircleParam = ((RelativeLayout.LayoutParams) mEndCircle.getLayoutParams());
        }
    }

    /**
     * Accepts any pair without reordering or clamping; a gap smaller than mEdgeLimit is only
     * logged. Redraw and layout are requested only when a value actually changed, so repeated
     * identical MOVE events trigger neither.
     */
    public void setStartEndPos(float startPos, float endPos) {
        float oldStartPos = mStartPos;
        float oldEndPos = mEndPos;
        mStartPos = startPos;
        mEndPos = endPos;
        if (Math.abs(mStartPos - mEndPos) < mEdgeLimit) {
            Log.d(TAG, "WRONG !!! mStartPos: " + mStartPos + "  mEndPos: " + mEndPos + "  mEdgeLimit: " + mEdgeLimit);
        }
        if (oldStartPos != startPos || oldEndPos != endPos) {
            updateCirclePosition();
            invalidate();
            // requestLayout starts a new layout pass so the handle margins written by
            // updateCirclePosition take effect.
            requestLayout();
        }
    }

    public void setOverDragThreshold(int overDragThreshold) {
        mOverDragThreshold = overDragThreshold;
    }

    /**
     * Takes effect on the next drag; the current positions are not re-checked against it.
     */
    public void setEdgeLimit(int limit) {
        mEdgeLimit = limit;
    }

    public float getEdgeLimit() {
        return mEdgeLimit;
    }

    public void setStartPos(float startPos) {
        setStartEndPos(startPos, mEndPos);
    }

    public void setEndPos(float endPos) {
        setStartEndPos(mStartPos, endPos);
    }

    public float getStartPos() {
        return mStartPos;
    }

    public float getEndPos() {
        return mEndPos;
    }

    public int getRectSize() {
        return RECT_SIZE;
    }

    public void setOnSelectAreaEventListener(OnSelectAreaEventListener listener) {
        mOnSelectAreaEventListener = listener;
    }

    /**
     * Centres each handle on its edge line in the parent's coordinates by adding this view's own
     * left margin, which requires this view's layout params to be MarginLayoutParams; e.g. start
     * 100, view margin 20, handle width 40 gives 100 + 20 + 5 - 20 = 105. The top margin centres
     * the handle on this view's height only.
     */
    private void updateCirclePosition() {
        if (mStartCircleParam != null) {
            mStartCircleParam.leftMargin = Math.round(mStartPos + ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin
                    + (float) getRectSize() / 2 - mStartCircle.getWidth() / 2);
            if (mStartPos < 0) {
                mStartCircle.setVisibility(View.GONE);
            } else {
                mStartCircle.setVisibility(View.VISIBLE);
            }
            mStartCircleParam.topMargin = getHeight() / 2 - mStartCircle.getHeight() / 2;
        }
        if (mEndCircleParam != null) {
            mEndCircleParam.leftMargin = Math.round(mEndPos + ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin
                    - (float) getRectSize() / 2 - mEndCircle.getWidth() / 2);
            if (mEndPos > getWidth()) {
                mEndCircle.setVisibility(View.GONE);
            } else {
                mEndCircle.setVisibility(View.VISIBLE);
            }
            mEndCircleParam.topMargin = getHeight() / 2 - mEndCircle.getHeight() / 2;
        }
    }

    /**
     * True when the press lies within 40 px either side of pos, both bounds inclusive.
     */
    private static boolean hit(float pressX, float pos) {
        return pressX >= pos - 4*RECT_SIZE && pressX <= pos + 4*RECT_SIZE;
    }

    /**
     * Fires onLongPress on the main thread 600 ms after detectLongPress, unless the finger leaves
     * a 40 by 40 px box around the press point first, which restarts the timer from the new point.
     * Once fired, mIsInLongPress stays true and blocks new detection until cancelDetectLongPress.
     */
    static class LongPressDetector extends Handler {
        private final int LONG_PRESS_TIMER = 600;
        private final float LONG_PRESS_ENLARGE = 20f;
        private final RectF mPressRect;
        private LongPressListener mLongPressListener;
        private boolean mIsInLongPress;
        private final int MESSAGE = 1;

        public LongPressDetector() {
            super(Looper.getMainLooper());
            mPressRect = new RectF();
        }

        @Override
        public void handleMessage(Message msg) {
            mIsInLongPress = true;
            if (mLongPressListener != null) {
                mLongPressListener.onLongPress();
            }
        }

        /**
         * Needs a listener set first; without one no timer starts and isInLongPress never becomes
         * true.
         */
        public void detectLongPress(float pressX, float pressY) {
            if (mLongPressListener != null && !mIsInLongPress) {
                cancelDetectLongPress();
                enlargedRectF(mPressRect, pressX, pressY, LONG_PRESS_ENLARGE);
                sendEmptyMessageDelayed(MESSAGE, LONG_PRESS_TIMER);
            }
        }

        public void updateLongPress(float pressX, float pressY) {
            if (!mIsInLongPress && !mPressRect.contains(pressX, pressY)) {
                detectLongPress(pressX, pressY);
            }
        }

        public void cancelDetectLongPress() {
            removeMessages(MESSAGE);
            if (mIsInLongPress) {
                mIsInLongPress = false;
            }
        }

        public void setLongPressListener(LongPressListener listener) {
            mLongPressListener = listener;
        }

        public boolean isInLongPress() {
            return mIsInLongPress;
        }

        public interface LongPressListener {
            void onLongPress();
        }
    }

    /**
     * Fills rect as a square of side 2 * enlarge centred on the press point.
     */
    private static void enlargedRectF(RectF rect, float pressX, float pressY, float enlarge) {
        rect.left = pressX - enlarge;
        rect.top = pressY - enlarge;
        rect.right = pressX + enlarge;
        rect.bottom = pressY + enlarge;
    }

    /**
     * Every callback with arguments receives the start and end positions as they are after the
     * change.
     */
    public interface OnSelectAreaEventListener {
        void onLongPressStart(float start, float end);

        void onLongPressEnd(float start, float end);

        void onReleaseStart(float start, float end);

        void onReleaseEnd(float start, float end);

        void onDragStart(float start, float end);

        void onDragEnd(float start, float end);

        void onDragSelectArea(float start, float end);

        void onDragStartOverScrollLeft();

        void onDragStartOverScrollRight();

        void onDragEndOverScrollLeft();

        void onDragEndOverScrollRight();
    }

    /**
     * Repeats over-scroll callbacks while an edge is dragged inside a side band: at most one
     * message per direction is pending, and once it fires its flag is cleared, so the next MOVE
     * still in the band schedules another after 200 ms. The no-argument Handler constructor binds
     * it to the looper of the thread that creates the view.
     */
    static class OverScrollHandler extends Handler {
        private static final int OVER_SCROLL_TIMER = 200;
        private static final int MSG_OVER_SCROLL_LEFT = 1;
        private static final int MSG_OVER_SCROLL_RIGHT = 2;
        private OverScrollListener mOverScrollListener;
        private boolean hasSendOverLeft;
        private boolean hasSendOverRight;

        private OverScrollHandler() {
        }

        public void setOverScrollListener(OverScrollListener listener) {
            mOverScrollListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mOverScrollListener != null) {
                switch(msg.what) {
                    case MSG_OVER_SCROLL_LEFT:
                        mOverScrollListener.onOverScrollLeft();
                        hasSendOverLeft = false;
                        break;
                    case MSG_OVER_SCROLL_RIGHT:
                        mOverScrollListener.onOverScrollRight();
                        hasSendOverRight = false;
                        break;
                }
            }
        }

        /**
         * Left wins when both flags are true; with neither flag set, any pending message is
         * cancelled.
         */
        public void handleOverScroll(boolean isOverLeft, boolean isOverRight) {
            if (isOverLeft) {
                if (!hasSendOverLeft) {
                    sendEmptyMessageDelayed(MSG_OVER_SCROLL_LEFT, OVER_SCROLL_TIMER);
                    hasSendOverLeft = true;
                }
            } else if (isOverRight) {
                if (!hasSendOverRight) {
                    sendEmptyMessageDelayed(MSG_OVER_SCROLL_RIGHT, OVER_SCROLL_TIMER);
                    hasSendOverRight = true;
                }
            } else {
                cancel();
            }
        }

        public void cancel() {
            if (hasSendOverLeft) {
                removeMessages(MSG_OVER_SCROLL_LEFT);
                hasSendOverLeft = false;
            }
            if (hasSendOverRight) {
                removeMessages(MSG_OVER_SCROLL_RIGHT);
                hasSendOverRight = false;
            }
        }

        public interface OverScrollListener {
            void onOverScrollLeft();
            void onOverScrollRight();
        }
    }
}
