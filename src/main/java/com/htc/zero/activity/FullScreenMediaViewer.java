/*
 * Opens the launching intent's serialized portfolio list at a chosen portfolio and clip, and
 * builds a pager adapter from that portfolio's clips. A MediaCacheManager decodes pictures, and
 * its listener paints each result onto the page tagged with the same index. A broadcast receiver
 * replaces the adapter's clips when a fresh list arrives, keeping the same portfolio index.
 * onCreate sets up the adapter, cache, pager and receiver in order, and onDestroy tears down the
 * receiver and cache only when the adapter was created.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItem;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItemPortfolio;
import com.htc.zero.R;
import com.htc.zero.adapter.MediaPlayerPagerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.view.MediaPlayerViewPager;

import java.util.ArrayList;

/**
 * Pages through the clips of one collaborator's portfolio, starting at the selected clip. The
 * clips page broadcasts ACTION_MEDIA_DOWNLOAD_UPDATE with fresh portfolios as downloads finish.
 */
public class FullScreenMediaViewer extends Activity {

    static final String TAG = "[" + AppValues.TAG + "][" + FullScreenMediaViewer.class.getSimpleName() + "]";

    public static final String ACTION_MEDIA_DOWNLOAD_UPDATE = "com.htc.zero.MEDIA_DOWNLOAD_UPDATE";
    public static final String CLIP_ITEM_PORTFOLIO_LIST = "CLIP_ITEM_PORTFOLIO_LIST";

    private int mPortfolioIndex = 0;
    private MediaPlayerPagerAdapter mAdapter;
    private MediaPlayerViewPager mPager;
    private MediaCacheManager<CacheFeedItem> mCacheManager;

    /** Puts each decoded picture on its page (pages are tagged with their position). */
    private final BitmapUpdateListener mBitmapListener = new BitmapUpdateListener() {
        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmap, int width, int height, int quality) {
            // The page is found by its Integer index tag; a page that is not attached returns
            // null, so the bitmap is dropped.
            View page = mPager.findViewWithTag(index);
            // RelativeLayout pages go through the adapter's setupVideoView, ImageView pages take
            // the drawable directly, and any other view type is ignored.
            if (page instanceof RelativeLayout) {
                mAdapter.setupVideoView((RelativeLayout) page, bitmap);
            } else if (page instanceof ImageView) {
                GalleryBitmapDrawableHelper.setDrawableToImageView((ImageView) page, bitmap, null);
            }
        }

        @Override
        public void onBitmapReleased(int index, int quality) {
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<ClipItemPortfolio> list = getPortfolios(intent);
            // The viewer stays on its original portfolio index; if the new list is shorter, the
            // update is ignored, e.g. index 2 with a two-item list.
            if (list != null && mPortfolioIndex < list.size()) {
                mAdapter.resetData(list.get(mPortfolioIndex).getItemList());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_media_viewer);

        Intent intent = getIntent();
        // Both indexes fall back to 0 when their extras are absent.
        mPortfolioIndex = intent.getIntExtra("SELECTED_CLIP_ITEM_PORTFOLIO_INDEX", 0);
        int clipIndex = intent.getIntExtra("SELECTED_CLIP_ITEM_INDEX", 0);
        ArrayList<ClipItemPortfolio> list = getPortfolios(intent);
        // With no list or an out-of-range portfolio index there is nothing to page through, so it
        // finishes at once and mAdapter stays null for onDestroy.
        if (list == null || mPortfolioIndex >= list.size()) {
            Log.w(TAG, "no clips to show");
            finish();
            return;
        }
        ClipItemPortfolio portfolio = list.get(mPortfolioIndex);
        setTitle(portfolio.getAuthorName());

        int orientation = getResources().getConfiguration().orientation;
        mAdapter = new MediaPlayerPagerAdapter(portfolio.getItemList(), orientation);
        mCacheManager = new MediaCacheManager<CacheFeedItem>(this, mBitmapListener, null);
        // The cache set is picked from the current orientation: 117 in landscape, 116 otherwise.
        mCacheManager.addCacheSet(orientation == Configuration.ORIENTATION_LANDSCAPE ? 117 : 116);
        mAdapter.setCacheManagerReference(mCacheManager);
        // A video page's play button plays the clip's file.
        mAdapter.setVideoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip comes from the pager's current position, not from the tapped view.
                startActivity(new Intent(FullScreenMediaViewer.this, VideoPlayer.class)
                        .putExtra("video_path", ((ClipItem) mAdapter.getItem(mPager.getCurrentItem())).getLocalPath()));
            }
        });
        // mPager is assigned only here, though both listeners above read it when they run.
        mPager = (MediaPlayerViewPager) findViewById(R.id.media_pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(clipIndex);
        // Precaching starts after the pager exists, because the bitmap listener looks pages up
        // through mPager.
        mCacheManager.startPrecacheAt(clipIndex);
        // Registered last, once mAdapter exists, since onReceive calls resetData on it.
        registerReceiver(mUpdateReceiver, new IntentFilter(ACTION_MEDIA_DOWNLOAD_UPDATE));
    }

    @Override
    protected void onDestroy() {
        // A non-null adapter shows onCreate got past its early finish, which is when the receiver
        // was registered and the cache created.
        if (mAdapter != null) {
            unregisterReceiver(mUpdateReceiver);
            mCacheManager.release();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<ClipItemPortfolio> getPortfolios(Intent intent) {
        return (ArrayList<ClipItemPortfolio>) intent.getSerializableExtra(CLIP_ITEM_PORTFOLIO_LIST);
    }
}
