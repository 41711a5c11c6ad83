// Stand-in for the HTC Common Control SDK: TabBar, a row of tabs; pinned on a pager it turns the pages.
package com.htc.lib1.cc.view.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Lays tabs out in a row of equal weights. When the bar's direct parent is a ViewPager, clicking a
 * tab turns the pager to the index that tab had when it was added. dispatchDraw underlines the
 * current page's tab with a 4 dp bar; without such a parent, it underlines the first tab.
 */
public class TabBar extends LinearLayout {
    private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
    private final Paint mIndicator = new Paint();

    public class Tab {
        private final FrameLayout mFrame;

        Tab(Context context) {
            mFrame = new FrameLayout(context);
        }

        public Tab setCustomView(View view) {
            mFrame.removeAllViews();
            if (view != null) {
                mFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            return this;
        }

        public Tab setContentDescription(String description) {
            mFrame.setContentDescription(description);
            return this;
        }

        public View getView() {
            return mFrame;
        }
    }

    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        mIndicator.setColor(Color.rgb(0x02, 0x88, 0xd1));
        setWillNotDraw(false);
    }

    /** Underlines the tab of the pager's current page. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ViewParent parent = getParent();
        int current = parent instanceof ViewPager ? ((ViewPager) parent).getCurrentItem() : 0;
        if (current < mTabs.size()) {
            View tab = mTabs.get(current).mFrame;
            int height = (int) (4 * getResources().getDisplayMetrics().density);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicator);
        }
    }

    public Tab newTab() {
        return new Tab(getContext());
    }

    public void add(final Tab tab) {
        final int index = mTabs.size();
        mTabs.add(tab);
        tab.mFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewParent parent = getParent();
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).setCurrentItem(index);
                }
            }
        });
        addView(tab.mFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public Tab getTabAt(int index) {
        return mTabs.get(index);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public void removeAllTabs() {
        mTabs.clear();
        removeAllViews();
    }
}
