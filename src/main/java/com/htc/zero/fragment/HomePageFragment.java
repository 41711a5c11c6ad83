/*
 * Hosts two pager pages, a DraftLayout and a MyVideoLayout, that share one memory-bounded bitmap
 * cache of covers. onCreate builds both pages and the adapter, and onCreateAdapter later hands
 * that adapter to the pager, so onCreate must have run first. Resume, pause and destroy are
 * forwarded to each page in list order, and destroy also empties the cache. When request code 1
 * returns OK, the returned project's cover is dropped from the cache and the draft list scrolls to
 * its top.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcPagerFragment;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.zero.layout.DraftLayout;
import com.htc.zero.layout.MyVideoLayout;
import com.htc.zero.pager.PagerPage;
import com.htc.zero.utils.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends HtcPagerFragment {

    private static final String TAG = HomePageFragment.class.getSimpleName();

    /**
     * Entries are weighed by their bitmap's byte count, so the capacity from getMaxMemory acts as
     * a byte budget. Least recently used covers are evicted once the total exceeds it. Both pages
     * receive this same instance.
     */
    private final LruCache<String, Bitmap> mCoverCache = new LruCache<String, Bitmap>(getMaxMemory()) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    // an eighth of the heap, capped at 32 MB
    private static int getMaxMemory() {
        final int memKb = (int)(Runtime.getRuntime().maxMemory() / 8);
        // Example: a 256 MB heap gives 33554432, exactly the cap, so it is kept. A 512 MB heap
        // gives 64 MB, which falls back to the cap, as does any non-positive result.
        return (memKb > 0) && (memKb <= (32 * 1024 * 1024)) ? memKb : (32 * 1024 * 1024);
    }

    /**
     * The order here is the tab order: position 0 is the draft page and position 1 the gallery
     * page. The adapter holds this same list, not a copy.
     */
    private List<PagerPage> mListViews = new ArrayList<PagerPage>();

    private DraftLayout mDraftLayout = null;

    private MyVideoLayout mGalleryLayout = null;

    private MyPagerAdapter mMyPagerAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDraftLayout = new DraftLayout(getActivity(), mCoverCache);
        mGalleryLayout = new MyVideoLayout(getActivity(), mCoverCache);

        mListViews.add(mDraftLayout);
        mListViews.add(mGalleryLayout);

        mMyPagerAdapter = new MyPagerAdapter(mListViews);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //hide the loading view and set the title
        updateActionBar();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view instanceof HtcOverlapLayout) {

            HtcOverlapLayout overlapLayout = (HtcOverlapLayout) view;
            overlapLayout.setInsetStatusBar(false);
        }

        return view;
    }
    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return mMyPagerAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        showTabBar();

        for (PagerPage pagerView : mListViews) {
            pagerView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for (PagerPage pagerView : mListViews) {
            pagerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every cached cover before the pages themselves are torn down.
        mCoverCache.evictAll();

        for (PagerPage pagerView : mListViews) {
            pagerView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult - requestCode: " + requestCode + "  resultCode: " + resultCode);

        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                // The project id comes from the result intent. When it is present, its cover is
                // removed so that a later lookup for that id misses the cache.
                String projectId = data.getStringExtra("project_id");
                    Log.d(TAG, "projectId: " + projectId);
                    if (projectId != null) {
                        mCoverCache.remove(projectId);
                    }

                    if (mDraftLayout != null) {
                        // Scrolls the draft list back to its first row, with no offset from the
                        // top.
                        mDraftLayout.getListView().smoothScrollToPositionFromTop(0, 0);
                    }
                }

            break;
        default:
            break;
        }
    }

    private void updateActionBar() {
        ActionBarHelper.setLoadingViewVisibility(getActivity(), View.GONE);
        ActionBarHelper.setActionBarTitle(getActivity(),  2131361848);
    }

    private class MyPagerAdapter extends HtcPagerAdapter{

        private List<PagerPage> mList;

        public MyPagerAdapter(List<PagerPage> list) {
            mList = list;
        }

        @Override
        public boolean isCNMode() {
            return true;
        }

        @Override
        public int getCount() {
            // A null list reports zero pages, but this adapter is only built with the fragment's
            // own list.
            if (mList != null){
                Log.d(TAG, "getCount = " + mList.size());
                return mList.size();
            } else {
                Log.d(TAG, "getCount  = " + 0);
                return 0;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = null;
            if (mList == null){
                return child;
            } else {
                // The page's own view is added at index 0 and returned as the item key. That is
                // why isViewFromObject compares by identity and destroyItem can cast the key back
                // to a View.
                child = mList.get(position).getView();
                container.addView(child, 0);
                return child;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (null == mList) ? null :mList.get(position).getPagerTitle();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
