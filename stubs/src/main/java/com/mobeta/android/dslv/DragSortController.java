// Stand-in for drag-sort-listview's DragSortController (fork; not on Maven Central as a jar): the
// list's touch listener that finds the item under the finger and lifts it on long press (or on
// down/drag, by mode) with a snapshot of the item as float view.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Turns gestures into drag starts by mode and snapshots the touched row as the float view. Unlike
 * drag-sort-listview, this stub never uses the drag handle id, so a touch anywhere on the row can
 * lift it, and it never reads the remove flag, so there is no fling or click removal.
 */
public class DragSortController implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;
    public static final int MISS = -1;

    protected final DragSortListView mDslv;
    protected int mDragInitMode = ON_DOWN;
    protected int mHitPos = MISS;
    protected int mActionDownX;
    protected int mActionDownY;
    protected int mHitItemLeft;
    protected int mHitItemTop;
    private int mDragHandleId;
    private boolean mSortEnabled = true;
    private boolean mRemoveEnabled;
    private final GestureDetector mDetector;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
        mDetector = new GestureDetector(dslv.getContext(), this);
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public boolean startDrag(int position, int deltaX, int deltaY) {
        // Always passes 0 as the drag flags, where drag-sort-listview's controller builds them
        // from the sort and remove settings.
        return mSortEnabled && mDslv.startDrag(position, 0, deltaX, deltaY);
    }

    /** A snapshot of the item at position, shown while it is dragged. */
    public View onCreateFloatView(int position) {
        View item = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        if (item == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return null;
        }
        Bitmap snapshot = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new android.graphics.Canvas(snapshot));
        ImageView v = new ImageView(mDslv.getContext());
        v.setImageBitmap(snapshot);
        v.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        mActionDownX = (int) ev.getX();
        mActionDownY = (int) ev.getY();
        mHitPos = mDslv.pointToPosition(mActionDownX, mActionDownY);
        View item = mHitPos == DragSortListView.INVALID_POSITION ? null
                : mDslv.getChildAt(mHitPos - mDslv.getFirstVisiblePosition());
        if (item == null) {
            mHitPos = MISS;
        } else {
            mHitItemLeft = item.getLeft();
            mHitItemTop = item.getTop();
            if (mDragInitMode == ON_DOWN) {
                startDrag(mHitPos, mActionDownX - mHitItemLeft, mActionDownY - mHitItemTop);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        if (mHitPos != MISS && mDragInitMode == ON_LONG_PRESS) {
            startDrag(mHitPos, mActionDownX - mHitItemLeft, mActionDownY - mHitItemTop);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (mHitPos != MISS && mDragInitMode == ON_DRAG) {
            startDrag(mHitPos, mActionDownX - mHitItemLeft, mActionDownY - mHitItemTop);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return false;
    }
}
