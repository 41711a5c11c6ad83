/*
 * Frame layout that turns system window insets into its own margins, so its content sits below the
 * status and action bars and clear of the navigation bar, and lays out its children around a
 * visible HtcFooter. Each fitSystemWindows call records the bar sizes from the insets and runs
 * adjustLayout. adjustLayout rebuilds the margins, lets an optional AdjustLayoutListener replace
 * the top and bottom offsets, applies them, resizes the children and requests layout. The inset
 * flags and the force flag only take effect on the next adjustLayout.
 */
package com.htc.videohighlights.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.SystemUtils;

public final class MyFrameLayout extends FrameLayout {

    private int mStatusBarHeight = 0;

    /**
     * Last bottom and right insets received. adjustLayout uses them for the portrait bottom margin
     * and the landscape right margin; both are 0 before the first inset call.
     */
    private int mNavigationBarHeight = 0;

    private int mNavigationBarWidth = 0;

    private boolean insetActionBar = true;

    private boolean insetStatusBar = true;

    /**
     * Consulted only in landscape. Portrait reserves the bottom inset unless
     * mForceRemoveNavigationBarHeight is set.
     */
    private boolean insetNavigationBar = false;

    private int mActionBarHeight;

    /**
     * Attribute set that getActionBarHeight queries for the theme's action bar size.
     */
    int[] attr = new int[] {android.R.attr.actionBarSize};

    private boolean mForceRemoveNavigationBarHeight = false;

    private AdjustLayoutListener mAdjustLayoutListener;

    public interface AdjustLayoutListener {
        public void onLayoutReady(AdjustPolicy adjustPolicy);
    }

    /**
     * Offsets that adjustLayout is about to apply; a listener may change them. The content offsets
     * become the top and bottom margins, the bar positions are kept for the listener.
     */
    public static class AdjustPolicy {
        private int mContentOffsetTop;
        private int mContentOffsetBottom;
        private int mActionbarTop;
        private int mStatusbarInsetTop;
        private int mStatusbarDynamicGetWindowInsetTop;
        private int mStatusbarOffsetTop;
        private int mStatusbarTop;

        public int getContentOffsetTop() { return mContentOffsetTop; }
        public void setContentOffsetTop(int offset) { mContentOffsetTop = offset; }
        public int getContentOffsetBottom() { return mContentOffsetBottom; }
        public void setContentOffsetBottom(int offset) { mContentOffsetBottom = offset; }
        public void setActionbarTop(int top) { mActionbarTop = top; }
        public void setStatusbarInsetTop(int top) { mStatusbarInsetTop = top; }
        public void setStatusbarDynamicGetWindowInsetTop(int top) { mStatusbarDynamicGetWindowInsetTop = top; }
        public void setStatusbarOffsetTop(int top) { mStatusbarOffsetTop = top; }
        public void setStatusbarTop(int top) { mStatusbarTop = top; }
    }

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        super.fitSystemWindows(insets);
        Log.e("MyFrameLayout", "insets = " + insets);
        // Example: insets.top of 200 with a 144 px action bar gives a status bar height of 56.
        int statusBar = insets.top - getActionBarHeight();
        int navigationBar = insets.bottom;
        int navigationBarW = insets.right;

        // A non-positive status bar result keeps the previous height. Zero bottom or right insets,
        // by contrast, are stored, which clears those margins.
        if (statusBar > 0 && statusBar != mStatusBarHeight) {
            mStatusBarHeight = statusBar;
        }

        if (navigationBar >= 0 && navigationBar != mNavigationBarHeight) {
            mNavigationBarHeight = navigationBar;
        }

        if (navigationBarW >= 0 && navigationBarW != mNavigationBarWidth) {
            mNavigationBarWidth = navigationBarW;
        }

        adjustLayout();

        // Returning false leaves the insets unconsumed.
        return false;
    }

    /**
     * Queries the theme on every call rather than using the cache; the value defaults to 0 when
     * unset, is stored in mActionBarHeight, and the TypedArray is recycled at once.
     */
    public int getActionBarHeight() {

        TypedArray array = getContext().obtainStyledAttributes(attr);

        mActionBarHeight = array.getDimensionPixelSize(R.styleable.Translucent_android_actionBarSize, 0);
        array.recycle();

        return mActionBarHeight;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes only the cached height; the margins change on the next adjustLayout.
        getActionBarHeight();
    }

    public final void setInsetActionBar(boolean inset) {
        insetActionBar = inset;
    }

    public final void setInsetStatusBar(boolean inset) {
        insetStatusBar = inset;
    }

    public final void setInsetNavigationBar(boolean inset) {
        insetNavigationBar = inset;
    }

    private boolean isHorizontal() {
        return getResources() != null && getResources().getConfiguration() != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The parent must supply MarginLayoutParams or the cast fails; when there are no params, fresh
     * ones are created. Top, bottom and right margins are reset to 0 first so repeated calls do
     * not stack up; the left margin is left as it was.
     */
    public void adjustLayout() {

        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();

        if (lp == null) {
            lp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.rightMargin = 0;

        if (insetStatusBar) {
            if (SystemUtils.isSamsungGalaxyS5()) {
            }
            // Example: a 56 px status bar plus, below, a 144 px action bar gives a top margin of
            // 200.
            lp.topMargin += mStatusBarHeight > 0 ? mStatusBarHeight : 0;
        }

        if (insetActionBar) {
            lp.topMargin += getActionBarHeight();
        }

        if (isHorizontal()) {
            if (insetNavigationBar) {
                lp.rightMargin = mNavigationBarWidth;
            } else {
                lp.rightMargin = 0;
            }
        } else {

            // Portrait uses the recorded bottom inset as the bottom margin unless the force flag
            // is set.
            if (mForceRemoveNavigationBarHeight) {

                lp.bottomMargin = 0;

            } else {

                lp.bottomMargin = mNavigationBarHeight;

            }

        }

        if (mAdjustLayoutListener != null) {
            // Only the content offsets are filled in. The listener may change them, but only the
            // top and bottom values are read back, so the right margin cannot be overridden.
            AdjustPolicy policy = new AdjustPolicy();
            policy.setContentOffsetTop(lp.topMargin);
            policy.setContentOffsetBottom(lp.bottomMargin);
            mAdjustLayoutListener.onLayoutReady(policy);
            lp.topMargin = policy.getContentOffsetTop();
            lp.bottomMargin = policy.getContentOffsetBottom();
        }

        this.setLayoutParams(lp);

        // Children are adjusted after this view's params are set, so the requestLayout that
        // follows lays out both together.
        adjustChildLayoutParameters();

        this.requestLayout();
    }

    public void setForceRemoveNavigationBarHeight(boolean force) {
        mForceRemoveNavigationBarHeight = force;
    }

    /**
     * Finds the first child that is an HtcFooter and not GONE. Without one, every child is set to
     * fill the layout. With one, the other children fill the space beside the footer. In landscape
     * the footer goes right and the others get a right margin equal to its width. In portrait it
     * goes to the bottom and the others get a bottom margin equal to its height; for example, a
     * 150 px tall footer leaves them ending 150 px above the bottom.
     */
    private void adjustChildLayoutParameters() {

        int count = getChildCount();
        HtcFooter footer = null;

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child != null && View.GONE != child.getVisibility()) {
                if (child instanceof HtcFooter) {
                    footer = (HtcFooter) child;
                    break;
                }
            }
        }

        if (footer == null) {

            for (int index = 0; index < count; index++) {

                FrameLayout.LayoutParams lp = (LayoutParams) (getChildAt(index).getLayoutParams());

                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

            }

        } else {
            // UNSPECIFIED specs let the footer report its full natural size before this layout has
            // laid it out.
            footer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            for (int index = 0; index < count; index++) {

                View oneChild = getChildAt(index);
                FrameLayout.LayoutParams lp = (LayoutParams) (oneChild.getLayoutParams());

                if (lp != null) {
                    boolean isLandScape = isHorizontal();

                    if (isLandScape) {
                        if (footer == oneChild) {
                            lp.gravity = Gravity.RIGHT;

                        } else {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.gravity = Gravity.LEFT;

                            lp.rightMargin = footer.getMeasuredWidth();
                            lp.bottomMargin = 0;
                        }
                    } else {
                        if (footer == oneChild) {
                            lp.gravity = Gravity.BOTTOM;
                        } else {
                            lp.gravity = Gravity.TOP;

                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.bottomMargin = footer.getMeasuredHeight();
                            lp.rightMargin = 0;
                        }
                    }

                    oneChild.requestLayout();

                }

            }
        }

    }

    /**
     * Never intercepts, so every touch goes on to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

    public void setAdjustLayoutListener(AdjustLayoutListener listener) {
        mAdjustLayoutListener = listener;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }
}
