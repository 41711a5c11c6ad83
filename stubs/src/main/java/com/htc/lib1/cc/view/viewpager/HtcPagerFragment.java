// Stand-in for the HTC Common Control SDK: HtcPagerFragment, a Fragment showing an HtcViewPager with a tab bar of page titles.
package com.htc.lib1.cc.view.viewpager;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.lib1.cc.view.tabbar.TabBar;

public class HtcPagerFragment extends Fragment {
    private HtcViewPager mPager;
    private TabBar mTabBar;

    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        mPager = new HtcViewPager(context);
        mPager.setId(View.generateViewId());
        mTabBar = new TabBar(context);
        HtcViewPager.LayoutParams lp = new HtcViewPager.LayoutParams();
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTabBar.setVisibility(View.GONE);
        mPager.addView(mTabBar, lp);
        HtcPagerAdapter adapter = onCreateAdapter(context);
        if (adapter != null) {
            mPager.setAdapter(adapter);
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView title = new TextView(context);
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                mTabBar.add(mTabBar.newTab().setCustomView(title));
            }
        }
        return mPager;
    }

    public HtcViewPager getViewPager() {
        return mPager;
    }

    public void showTabBar() {
        if (mTabBar != null) {
            mTabBar.setVisibility(View.VISIBLE);
        }
    }
}
