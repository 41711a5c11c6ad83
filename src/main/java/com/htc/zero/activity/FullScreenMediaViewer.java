package com.htc.zero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItemPortfolio;
import com.htc.zero.R;
import com.htc.zero.adapter.MediaPlayerPagerAdapter;
import com.htc.zero.app.AppValues;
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

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<ClipItemPortfolio> list = getPortfolios(intent);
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
        mPortfolioIndex = intent.getIntExtra("SELECTED_CLIP_ITEM_PORTFOLIO_INDEX", 0);
        int clipIndex = intent.getIntExtra("SELECTED_CLIP_ITEM_INDEX", 0);
        ArrayList<ClipItemPortfolio> list = getPortfolios(intent);
        if (list == null || mPortfolioIndex >= list.size()) {
            Log.w(TAG, "no clips to show");
            finish();
            return;
        }
        ClipItemPortfolio portfolio = list.get(mPortfolioIndex);
        setTitle(portfolio.getAuthorName());

        mAdapter = new MediaPlayerPagerAdapter(portfolio.getItemList(), getResources().getConfiguration().orientation);
        MediaPlayerViewPager pager = (MediaPlayerViewPager) findViewById(R.id.media_pager);
        pager.setAdapter(mAdapter);
        pager.setCurrentItem(clipIndex);
        registerReceiver(mUpdateReceiver, new IntentFilter(ACTION_MEDIA_DOWNLOAD_UPDATE));
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            unregisterReceiver(mUpdateReceiver);
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<ClipItemPortfolio> getPortfolios(Intent intent) {
        return (ArrayList<ClipItemPortfolio>) intent.getSerializableExtra(CLIP_ITEM_PORTFOLIO_LIST);
    }
}
