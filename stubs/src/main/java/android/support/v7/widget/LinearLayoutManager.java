// Stand-in for the Android support library v7 RecyclerView (AAR only): LinearLayoutManager, positions of a RecyclerView's row of items.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Accepts any value; the support library throws IllegalArgumentException for one other than
     * HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? -1 : mRecyclerView.firstVisible();
    }

    public int findLastVisibleItemPosition() {
        int first = findFirstVisibleItemPosition();
        return first < 0 ? -1 : first + getChildCount() - 1;
    }

    /**
     * Checks only the left edge, whatever the orientation; the support library checks both edges
     * along the orientation.
     */
    public int findFirstCompletelyVisibleItemPosition() {
        int first = findFirstVisibleItemPosition();
        for (int i = 0; first >= 0 && i < getChildCount(); i++) {
            if (getChildAt(i).getLeft() >= mRecyclerView.getPaddingLeft()) {
                return first + i;
            }
        }
        return -1;
    }

    public int findLastCompletelyVisibleItemPosition() {
        int first = findFirstVisibleItemPosition();
        int right = mRecyclerView == null ? 0 : mRecyclerView.getWidth() - mRecyclerView.getPaddingRight();
        for (int i = getChildCount() - 1; first >= 0 && i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getRight() <= right) {
                return first + i;
            }
        }
        return -1;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPositionWithOffset(position, offset);
        }
    }
}
