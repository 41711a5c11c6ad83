// Stand-in for drag-sort-listview's DragSortListView in the forked form the project uses (not on
// Maven Central as a jar): a ListView whose item can be lifted (startDrag), follows the finger as a
// float view and is dropped (stopDrag -> DropListener.drop), with the fork's drag monitor (b),
// scroll hook (g), the protected drag state read by subclasses, and SmoothAnimator.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Keeps one drag at a time: each move shifts the snapshot vertically and points mFloatPos at the
 * row under its centre, and stopDrag reports the header-adjusted move. Unlike drag-sort-listview,
 * this stub opens no gap and moves no rows during a drag, scrolls nothing at the list's edges, and
 * has no remove listener, so stopDrag(true) only ends the drag and leaves the row in the list.
 */
public class DragSortListView extends ListView {
    protected static final int IDLE = 0;
    protected static final int DRAGGING = 4;

    public interface DropListener {
        void drop(int from, int to);
    }

    /** Drag monitor: hears when a drag starts and stops. */
    public interface b {
        void onStartDrag(int position, int id, int x, int y);

        void onStopDrag(int position, int y);
    }

    /** Asked before the list scrolls while an item is dragged at its edge. */
    public interface g {
        boolean isNeedScroll(int scrollDirection);
    }

    protected View mFloatView;
    protected Point mFloatLoc = new Point();
    protected int mFloatPos;
    protected int mSrcPos;
    protected int mDragState = IDLE;
    protected int mFloatViewHeight;
    protected int mItemHeightCollapsed = 1;
    protected float mCurrFloatAlpha = 1.0f;

    private ListAdapter mInputAdapter;
    private DropListener mDropListener;
    private b mDragMonitor;
    private g mScrollHook;
    private DragSortController mFloatViewManager;
    private boolean mDragEnabled = true;
    private int mDragDeltaY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter goes to ListView as it is, so getInputAdapter returns the same
        // object; drag-sort-listview instead wraps it so that rows can make room for the dragged
        // item.
        mInputAdapter = adapter;
        super.setAdapter(adapter);
    }

    public ListAdapter getInputAdapter() {
        return mInputAdapter;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setDragMonitor(b monitor) {
        mDragMonitor = monitor;
    }

    public void setOnMyScrollListener(g hook) {
        mScrollHook = hook;
    }

    public void setFloatViewManager(DragSortController manager) {
        mFloatViewManager = manager;
    }

    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        if (!mDragEnabled || mFloatViewManager == null || mDragState == DRAGGING) {
            return false;
        }
        View v = mFloatViewManager.onCreateFloatView(position);
        if (v == null) {
            return false;
        }
        v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        mFloatView = v;
        mFloatViewHeight = v.getMeasuredHeight();
        mSrcPos = position;
        mFloatPos = position;
        mDragDeltaY = deltaY;
        View item = getChildAt(position - getFirstVisiblePosition());
        mFloatLoc.set(0, item != null ? item.getTop() : 0);
        mDragState = DRAGGING;
        startDragBeforeLayout();
        if (mDragMonitor != null) {
            mDragMonitor.onStartDrag(position, dragFlags, deltaX, deltaY);
        }
        invalidate();
        return true;
    }

    public boolean stopDrag(boolean remove) {
        if (mDragState != DRAGGING) {
            return false;
        }
        mDragState = IDLE;
        int headers = getHeaderViewsCount();
        if (!remove && mDropListener != null && mFloatPos != mSrcPos) {
            mDropListener.drop(mSrcPos - headers, mFloatPos - headers);
        }
        if (mDragMonitor != null) {
            mDragMonitor.onStopDrag(mFloatPos, mFloatLoc.y);
        }
        mFloatView = null;
        invalidate();
        return true;
    }

    /** Called when a drag has started, before the list lays out again. */
    protected void startDragBeforeLayout() {
    }

    protected void doDragFloatView(boolean forceInvalidate) {
        int pos = pointToPosition(getWidth() / 2, mFloatLoc.y + mFloatViewHeight / 2);
        int headers = getHeaderViewsCount();
        int count = mInputAdapter != null ? mInputAdapter.getCount() : 0;
        if (pos != INVALID_POSITION && pos >= headers && pos < headers + count) {
            mFloatPos = pos;
        }
        if (forceInvalidate) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragState != DRAGGING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY() - mDragDeltaY;
                int dy = y - mFloatLoc.y;
                if (mScrollHook == null || mScrollHook.isNeedScroll(dy)) {
                    mFloatLoc.y = y;
                }
                doDragFloatView(true);
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(true);
                break;
        }
        return true;
    }

    /** Draws only the list, without the float view. */
    public void callListViewDispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragState == DRAGGING && mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            canvas.saveLayerAlpha(0, 0, mFloatView.getWidth(), mFloatView.getHeight(), (int) (255f * mCurrFloatAlpha));
            mFloatView.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }

    /** Runs onUpdate on the UI thread from 0 to 1 over the given time, then onStop. */
    protected class SmoothAnimator implements Runnable {
        private final float mSmoothness;
        private final int mDuration;
        private long mStartTime;
        private boolean mCanceled;

        public SmoothAnimator(float smoothness, int duration) {
            mSmoothness = smoothness;
            mDuration = duration;
        }

        public void start() {
            mStartTime = SystemClock.uptimeMillis();
            mCanceled = false;
            onStart();
            post(this);
        }

        public void cancel() {
            mCanceled = true;
        }

        public void onStart() {
        }

        public void onUpdate(float frac, float smoothFrac) {
        }

        public void onStop() {
        }

        @Override
        public void run() {
            if (mCanceled) {
                return;
            }
            float frac = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) Math.max(1, mDuration));
            float smooth = frac + mSmoothness * frac * (1f - frac) * (1f - 2f * frac);
            onUpdate(frac, smooth);
            if (frac >= 1f) {
                onStop();
            } else {
                post(this);
            }
        }
    }
}
