// Stand-in for the Android support library v7 RecyclerView (AAR only): a horizontal list that binds and shows only the visible items, reusing their holders.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator;
    private final ArrayList<ViewHolder> mAttached = new ArrayList<ViewHolder>();
    private final ArrayList<ViewHolder> mPool = new ArrayList<ViewHolder>();
    private int mOffset;
    private int mFirst;
    private int mItemWidth;
    private float mLastX;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        boolean mBound;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Both positions return the same bound position here; the support library's adapter
         * position also reflects pending adapter updates.
         */
        public final int getPosition() {
            return mPosition;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.dataChanged();
            }
        }

        /**
         * Every item notification rebinds all holders and lays them out again, with no item
         * animation, unlike the support library's per-item updates.
         */
        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }
    }

    public static abstract class LayoutManager {
        RecyclerView mRecyclerView;

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
        }

        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
        }
    }

    public static abstract class ItemAnimator {
        private long mAddDuration = 120;
        private long mRemoveDuration = 120;

        public void setAddDuration(long duration) {
            mAddDuration = duration;
        }

        public void setRemoveDuration(long duration) {
            mRemoveDuration = duration;
        }

        public long getAddDuration() {
            return mAddDuration;
        }

        public long getRemoveDuration() {
            return mRemoveDuration;
        }
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        mPool.clear();
        mAttached.clear();
        removeAllViews();
        mOffset = 0;
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * A null layout manager throws NullPointerException here, where the support library accepts
     * null.
     */
    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /**
     * The animator is only stored; no change is animated here, unlike the support library.
     */
    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    void dataChanged() {
        for (ViewHolder holder : mAttached) {
            holder.mBound = false;
        }
        for (ViewHolder holder : mPool) {
            holder.mBound = false;
        }
        requestLayout();
    }

    int firstVisible() {
        return getChildCount() == 0 ? -1 : mFirst;
    }

    void scrollToPositionWithOffset(int position, int offset) {
        mOffset = position * mItemWidth - offset;
        clampOffset();
        requestLayout();
    }

    /**
     * Scrolls at once with no animation, and only horizontally, ignoring dy; the support library
     * animates the scroll.
     */
    public void smoothScrollBy(int dx, int dy) {
        scrollByInternal(dx);
    }

    public void scrollBy(int x, int y) {
        scrollByInternal(x);
    }

    private void scrollByInternal(int dx) {
        if (mLayout == null || !mLayout.canScrollHorizontally() || dx == 0) {
            return;
        }
        mOffset += dx;
        clampOffset();
        requestLayout();
    }

    private void clampOffset() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        int max = Math.max(0, count * mItemWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        mOffset = Math.max(0, Math.min(mOffset, max));
    }

    /**
     * Drags scroll by the raw finger movement with no touch slop or fling, unlike the support
     * library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (mLastX - event.getX());
                mLastX = event.getX();
                scrollByInternal(dx);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A pooled holder is reused whatever its view type, while the support library keeps a separate
     * pool for each type.
     */
    @SuppressWarnings("unchecked")
    private ViewHolder holderFor(int position, ArrayList<ViewHolder> previous) {
        ViewHolder holder = null;
        for (ViewHolder h : previous) {
            if (h.mPosition == position) {
                holder = h;
                break;
            }
        }
        if (holder != null) {
            previous.remove(holder);
        } else if (!mPool.isEmpty()) {
            holder = mPool.remove(mPool.size() - 1);
            holder.mBound = false;
        } else {
            holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(position));
        }
        if (!holder.mBound || holder.mPosition != position) {
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
            holder.mBound = true;
        }
        return holder;
    }

    private int measureItem(ViewHolder holder, int heightSpec) {
        View v = holder.itemView;
        LayoutParams lp = v.getLayoutParams();
        int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightSpec;
        v.measure(widthSpec, hSpec);
        return v.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int max = 0;
            for (int i = 0; i < getChildCount(); i++) {
                max = Math.max(max, getChildAt(i).getMeasuredHeight());
            }
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Lays items out left to right itself, whatever the layout manager, and assumes every item has
     * the first item's width when it maps the scroll offset to positions; the support library
     * leaves layout to the layout manager.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ArrayList<ViewHolder> previous = new ArrayList<ViewHolder>(mAttached);
        mAttached.clear();
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        int heightSpec = MeasureSpec.makeMeasureSpec(b - t - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (count > 0) {
            ViewHolder firstHolder = holderFor(Math.min(Math.max(mFirst, 0), count - 1), previous);
            mItemWidth = Math.max(1, measureItem(firstHolder, heightSpec));
            previous.add(firstHolder);
            clampOffset();
            int visible = r - l - getPaddingLeft() - getPaddingRight();
            mFirst = Math.min(mOffset / mItemWidth, count - 1);
            int x = getPaddingLeft() + mFirst * mItemWidth - mOffset;
            for (int position = mFirst; position < count && x < getPaddingLeft() + visible; position++) {
                ViewHolder holder = holderFor(position, previous);
                int w = measureItem(holder, heightSpec);
                addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams() != null
                        ? holder.itemView.getLayoutParams() : generateDefaultLayoutParams(), true);
                holder.itemView.layout(x, getPaddingTop(), x + w, getPaddingTop() + holder.itemView.getMeasuredHeight());
                mAttached.add(holder);
                x += w;
            }
        }
        for (ViewHolder holder : previous) {
            holder.mPosition = -1;
            mPool.add(holder);
        }
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p != null;
    }
}
