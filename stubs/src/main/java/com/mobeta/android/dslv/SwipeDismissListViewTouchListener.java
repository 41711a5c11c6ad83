// Stand-in for the fork's SwipeDismissListViewTouchListener (drag-sort-listview fork, not on Maven
// Central as a jar): a horizontal swipe of more than a third of the list width on a row that may
// be dismissed removes it through the callbacks; scrolling pauses swiping.
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The row is not moved or faded while the finger slides, and a dismissal happens at once on
 * finger-up; swipe-to-dismiss list listeners of this kind slide the row with the finger and
 * animate it out first.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /** What a dismissal returns so that it could be undone. */
    public interface Undoable {
        void undo();
    }

    /** Dismiss callbacks. */
    public interface a {
        boolean canDismiss(int position);

        Undoable onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /** Removal events. */
    public interface b {
        void onRemoveStart();

        void onRemoveEnd();
    }

    private final DragSortListView mListView;
    private final a mCallbacks;
    private b mEventListener;
    private boolean mEnabled = true;
    private boolean mPaused;
    private float mDownX;
    private int mDownPosition = ListView.INVALID_POSITION;
    private Undoable mUndoable;
    private int mUndoPopupMarginBottom;

    public SwipeDismissListViewTouchListener(DragSortListView listView, a callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setEventListener(b listener) {
        mEventListener = listener;
    }

    public void setUndoPopupMarginBottom(int margin) {
        mUndoPopupMarginBottom = margin;
    }

    public void discardUndo() {
        mUndoable = null;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mEnabled || mPaused) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownPosition = mListView.pointToPosition((int) ev.getX(), (int) ev.getY());
                return false;
            case MotionEvent.ACTION_UP:
                int pos = mDownPosition;
                mDownPosition = ListView.INVALID_POSITION;
                if (pos != ListView.INVALID_POSITION && Math.abs(ev.getX() - mDownX) > mListView.getWidth() / 3f
                        && mCallbacks.canDismiss(pos)) {
                    if (mEventListener != null) {
                        mEventListener.onRemoveStart();
                    }
                    mUndoable = mCallbacks.onDismiss(mListView, new int[] { pos });
                    if (mEventListener != null) {
                        mEventListener.onRemoveEnd();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
