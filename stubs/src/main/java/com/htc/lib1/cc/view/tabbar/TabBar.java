// Stand-in for the HTC Common Control SDK: TabBar, a row of tabs; pinned on a pager it turns the pages.
package com.htc.lib1.cc.view.tabbar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TabBar extends LinearLayout {
    private final ArrayList<Tab> mTabs = new ArrayList<Tab>();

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
