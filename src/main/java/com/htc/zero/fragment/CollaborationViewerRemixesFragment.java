/*
 * Shows the remixes of a collaboration event as a scrolling list, with a cover image, the poster's
 * name, a description and comment and like counts on each row. The event comes from the parent
 * CollaborationViewerFragment in onCreate, and setupRemixes turns its share list into the adapter
 * data, or into an empty view when there is nothing to show. Cover images go through a
 * MediaCacheManager. The adapter's CacheDataProvider feeds it rows by index, it calls back through
 * mBitmapRetrieverListener when a bitmap is loaded or released, and the scroll and pre-draw
 * listeners tell it where to precache. The manager is created paused in onCreate, resumed in
 * onResume, paused in onPause and released in onDestroy. A returning share viewer can report a
 * deleted share, and that row is then removed from the list.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CountData;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.logdata.CommentLikeHelper;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.widget.PageItemBaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CollaborationViewerRemixesFragment extends PageItemBaseFragment {
    final static String TAG = "[" + AppValues.TAG + "][" + CollaborationViewerRemixesFragment.class.getSimpleName() + "]";

    /**
     * Set to the host activity in onCreate; the adapter uses it for inflating, resources and
     * launching intents.
     */
    Context mContext;
    CollaborateEvent mEventInfo;
    private ArrayList<ShareFeed> mRemixesList;

    HtcListView mRemixesView;
    RemixesAdapter mAdapter;
    private HtcEmptyView mEmptyView;

    /**
     * Created once per fragment instance in onCreate and set to null in onDestroy, which is why
     * every user checks it for null first.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    /**
     * Adapter position of the first visible row from the last onScroll; it stays -1 until the
     * first onScroll arrives.
     */
    int mStartIndex = -1;
    int mScrollState = -1;

    /**
     * True from onCreate until the first onPause, so the first onResume after creation skips the
     * forced adapter refresh.
     */
    private boolean mJustCreated = false;
    /**
     * Keeps the inflated page so that onCreateView can hand back the same view tree instead of
     * inflating and filling it again.
     */
    private View mView = null;
    private String mDeletedID;

    private static final int SHARE_DETAIL_REQUEST_CODE = 71200;

    /**
     * Works as a one-shot hook: it removes itself from the observer on the first pre-draw after
     * registration, then starts precaching from the first visible row. It returns true so the
     * frame is still drawn. addPreDrawHandle registers it again after the adapter is set and after
     * each data change.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (null != mRemixesView) {
                ViewTreeObserver observer = mRemixesView.getViewTreeObserver();
                if (null != observer) {
                    observer.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }
            // Only precaches once the list has rows, so an empty list never starts a load.
            if ((null != mCacheManager) && (null != mRemixesView) && (mRemixesView.getCount() > 0)) {
                final int start = mRemixesView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(start);
            }

            return true;
        }

    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Only records the position here; the cache is told about it when the scroll state
            // next changes.
            if (firstVisibleItem != mStartIndex) {
                mStartIndex = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // On each real state change, such as idle to fling, the manager gets the new state and
            // restarts precaching from the last recorded first visible row.
            if (scrollState != mScrollState) {
                final MediaCacheManager<CacheFeedItem> manager = mCacheManager;
                if (null != manager) {
                    manager.setScrollState(scrollState);
                    manager.startPrecacheAt(mStartIndex);
                }

                mScrollState = scrollState;
            }
        }

    };

    /**
     * Maps the cache manager's adapter indexes to on-screen children by subtracting the first
     * visible position. For example, with rows 4 to 8 visible, index 6 maps to child 2.
     */
    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
        @Override
        public void onBitmapReleased(final int index, final int quality) {
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);

            if ((null != mRemixesView) && (null != mAdapter)) {
                final int firstVisibile = mRemixesView.getFirstVisiblePosition();
                final int lastVisibile = mRemixesView.getLastVisiblePosition();
                // A released bitmap only matters for rows on screen; off-screen rows get a fresh
                // image when they are bound again in getView.
                if ((index >= firstVisibile) && (index <= lastVisibile)) {
                    final View child = mRemixesView.getChildAt(index - firstVisibile);
                    final ImageView v = mAdapter.findPhotoById(child);
                    if (null != v) {
                        // Puts the loading placeholder back so the row does not keep showing a
                        // bitmap the cache has let go.
                        GalleryBitmapDrawableHelper.setResourceToImageView(v, R.drawable.bg_photo_loading, null);
                    }
                }
            }
        }

        @Override
        public void onBitmapUpdate(final int index, final GalleryBitmapDrawable bitmapDrawable,
                                   final int index2, final int start, final int len) {
            Log.d(TAG, "onBitmapUpdate: index: " + index);

            // Null or corrupt drawables are only logged, so the row keeps whatever it currently
            // shows.
            if ((null != bitmapDrawable) && (!bitmapDrawable.isCorrupt())) {
                if (null != mRemixesView) {
                    final int firstVisibilePosition = mRemixesView.getFirstVisiblePosition();
                    // Rows above the screen are dropped. An index past the last visible row gives
                    // a null child from getChildAt, and findPhotoById turns that into a null
                    // ImageView.
                    if (index < firstVisibilePosition) {
                        Log.d(TAG, "onBitmapUpdate: firstVisibilePosition: " + firstVisibilePosition);
                        return;
                    }

                    final int at = index - firstVisibilePosition;
                    final View document = mRemixesView.getChildAt(at);
                    if (null != mAdapter) {
                        GalleryBitmapDrawableHelper.setDrawableToImageView(mAdapter.findPhotoById(document),
                                bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
                    }

                }

            } else {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // No item ids are handled here, so every selection goes to the base class.
        switch (id) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return mCacheManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity();

        // The parent fragment must be a CollaborationViewerFragment, or this cast throws
        // ClassCastException; the event it returns may be null, and the empty-view paths handle
        // that.
        mEventInfo = ((CollaborationViewerFragment)getParentFragment()).getCollaborateEvent();
        mRemixesList = new ArrayList<>();

        if (mCacheManager == null) {
            // Decode level 1 and cache set 114 are set here; the provider's getCacheSetID returns
            // the same 114. The manager starts paused and only runs once onResume sees the page in
            // the foreground.
            mCacheManager = new MediaCacheManager<>(getActivity(), null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(114);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            mCacheManager.pause();
        }
        mJustCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View returnView = null;

        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned for reuse.
        if (null != mView) {
            returnView = mView;

            final ViewParent parent = mView.getParent();
            if ((null != parent) && (parent instanceof ViewGroup)) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(mView);
            }

        } else {

            // The first inflation wires the list, the remix button and the data; later calls only
            // reuse mView, so setupRemixes runs once per fragment instance.
            mView = LayoutInflater.from(mContext).inflate(R.layout.collaboration_viewer_remixes_page, container, false);

            mRemixesView = (HtcListView)mView.findViewById(R.id.remixes_list);
            // Touches on the list go to the parent's drawer page listener.
            mRemixesView.setOnTouchListener(((CollaborationViewerFragment)getParentFragment()).mDrawerPageListener);
            mRemixesView.setOnScrollListener(mOnScrollListener);

            HtcFooterTextButton remixButton = (HtcFooterTextButton)mView.findViewById(R.id.remixes_remix);
            remixButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a connection the launch is skipped and a toast is shown.
                    if (!isNetworkConnected()) {
                        Log.d(TAG, "remixButton.onClick, network is not available");
                        NetworkTools.showNetworkDisconnectedToast(getActivity());
                    } else {
                        try {

                            // The event is serialized to JSON only so it can be pretty-printed to
                            // the log. If JSONObject fails to parse it, the JSONException skips
                            // the launch as well.
                            String jsonStr = new Gson().toJson(mEventInfo);
                            Log.d(TAG, "[VH] remixButton click::" + new JSONObject(jsonStr).toString(2));
                            IntentHelper.launchVH(mContext, mEventInfo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            setupRemixes();
            returnView = mView;

        }

        return returnView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
        // Covers the cases where setupRemixes built no adapter or left it with no rows. The
        // message depends on whether the event itself was missing.
        if ((mAdapter == null) || mAdapter.isEmpty()) {
            if (mEventInfo == null) {
                setupEmptyView(R.string.collaborating_DATA_ERROR);
            } else {
                setupEmptyView(R.string.collaborating_NO_REMIXES);
            }
        }

		 /*
		 * When not freshly created, notify the data set has changed.
		 * this will force the view to be redrawn.
		 * */
        if (!mJustCreated) {
            // A returning page refreshes its rows, which also clears the media index cache and
            // registers the pre-draw precache hook again.
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }

        final MediaCacheManager<CacheFeedItem> manager = mCacheManager;
        // The cache only resumes while the page is in the foreground, so off-screen pages in the
        // pager do not load images.
        if ((null != manager) && (isForeground())) {
            manager.resume();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();

        final MediaCacheManager<CacheFeedItem> manager = mCacheManager;
        if (null != manager) {
            manager.pause();
        }

        // Any later onResume is now a return to the page, so it refreshes the adapter.
        mJustCreated = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        if (mCacheManager != null) {
            // Releases the cache and drops the kept view, so any later use sees a null manager and
            // a fresh inflate.
            mCacheManager.release();
            mCacheManager = null;
        }

        mView = null;

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG,  "onViewCreated");

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Has three outcomes: no event gives a data-error empty view, a missing or empty share list
     * gives the no-remixes empty view, and anything else gets an adapter sorted newest first. Null
     * entries are removed before sorting, so the comparator and getView never see them.
     */
    private void setupRemixes() {
        if (mEventInfo == null) {
            setupEmptyView(R.string.collaborating_DATA_ERROR);
            Log.d(TAG, "[setupRemixes]:: setupEmptyView mEventInfo null");
        } else {
            // The share list is cast straight to ArrayList, so another List type would throw
            // ClassCastException here.
            mRemixesList = (ArrayList<ShareFeed>)mEventInfo.getShareList();
            if (mRemixesList == null) {
                setupEmptyView(R.string.collaborating_NO_REMIXES);
                Log.d(TAG, "[setupRemixes]:: setupEmptyView mRemixesList null" );
            } else {
                //remove null objects
                mRemixesList.removeAll(Collections.singleton(null));
                Collections.sort(mRemixesList, sSharefeedComparatorByTime);
                if (mRemixesList.size() == 0) {
                    setupEmptyView(R.string.collaborating_NO_REMIXES);
                } else {
                    // The adapter gets the same list object as mRemixesList, so removals through
                    // updateRemixesList change both.
                    mAdapter  = new RemixesAdapter(
                            mContext,
                            mRemixesList,
                            ((CollaborationViewerFragment)getParentFragment()).getCommentLikeMap());
                    mRemixesView.setAdapter(mAdapter);
                    // Hooks the first draw of the new rows so precaching starts at the visible
                    // position once the list has laid out.
                    addPreDrawHandle();
                }
                Log.d(TAG, "[setupRemixes]::" );
            }
        }
    }

    /**
     * Sorts by creation time, newest first: with lhs at 100 and rhs at 200 it returns 1, so rhs
     * comes before lhs.
     */
    public static Comparator<ShareFeed> sSharefeedComparatorByTime = new Comparator<ShareFeed>() {
        @Override
        public int compare(final ShareFeed lhs, final ShareFeed rhs) {
            // If item is earlier than the other, return 1, let rhs come first.
            return (lhs.getCreationTime() < rhs.getCreationTime()) ? 1 : -1;
        }
    };

    /**
     * Replaces the reference to any earlier empty view with a new one showing the given message
     * and adds it to the list's parent layout.
     */
    private void setupEmptyView(int textId) {
        if (mEmptyView != null) {
            mEmptyView.removeAllViewsInLayout();
            mEmptyView = null;
        }
        mEmptyView = new HtcEmptyView(getActivity());
        mEmptyView.setText(textId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin equals a 16:9 cover height taken from the screen width, plus the
        // pager's top margin. For example, a width of 1080 gives (int)607.5 = 607 pixels before
        // the margin is added.
        int eventCoverHeight = (int) (getResources().getDisplayMetrics().widthPixels * 9f/16f); int remixesListMarginTop = getResources().getDimensionPixelSize(R.dimen.collaboration_viewer_view_pager_margin_top);
        params.setMargins(0,0,0, eventCoverHeight + remixesListMarginTop);

        mEmptyView.setLayoutParams(params);
        // Touches on the empty view go to the parent's drawer listener, which is a different
        // listener from the one the list uses.
        mEmptyView.setOnTouchListener(((CollaborationViewerFragment) getParentFragment()).mDrawerListener);
        ((ViewGroup)mRemixesView.getParent()).addView(mEmptyView);
    }

    /**
     * Registers the one-shot pre-draw listener; it is called after setAdapter and after each
     * notifyDataSetChanged.
     */
    final void addPreDrawHandle() {
        if (null != mOnPreDrawListener) {
            if (null != mRemixesView) {
                ViewTreeObserver observer = mRemixesView.getViewTreeObserver();
                if (null != observer) {
                    observer.addOnPreDrawListener(mOnPreDrawListener);
                }
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag, so reused rows skip findViewById.
     */
    static class RemixesViewHolder {
        ImageView 		photo;
        TextView 		poster;
        TextView 		title;
        TextView 		commentSum;
        LinearLayout	commentView;
        LinearLayout	likeView;
        TextView 		likeSum;
    }

    /**
     * Binds ShareFeed rows and also serves as the cache manager's data source, so adapter
     * positions and cache indexes are the same numbers.
     */
    class RemixesAdapter extends BaseAdapter {
        Context mContext;
        private LayoutInflater mInflater = null;
        /**
         * Shared field that each getView call overwrites; it is only valid inside the current
         * call.
         */
        RemixesViewHolder viewHolder;
        private HtcListItem2LineText mCollaboratorText;
        private ArrayList<ShareFeed> mList = null;
        private HashMap<String, CountData> mCommentLikeMap = new HashMap<String, CountData>();
        private Drawable mBackgroundDrawable = null;
        private CacheDataProvider mCacheProvider = null;
        /**
         * Memo of cache items by adapter position, filled lazily by getMediaAt and emptied on
         * every data change.
         */
        MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<>();

        public RemixesAdapter(Context c, ArrayList list, HashMap<String, CountData> commentLikeMap) {
            mContext = c;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
            mCommentLikeMap = commentLikeMap;
            mBackgroundDrawable = mContext.getResources().getDrawable(R.drawable.bg_photo_loading);
            // The provider is registered only when the manager exists. The LQ limit is the
            // on-screen size times three, so 9 * 3 = 27.
            if (null != mCacheManager) {
                if (null == mCacheProvider) {
                    mCacheProvider = new CacheDataProvider();
                    mCacheManager.setDataProvider(mCacheProvider);
                }
                mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);
            }
        }

        /**
         * Answers the cache manager's questions from this adapter's list: the row count, a
         * constant on-screen size of 9, cache set 114 for every index, and no parallel decoding.
         */
        class CacheDataProvider implements com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {

            @Override
            public int getOnScreenItemSize() {
                return 9;
            }

            @Override
            public int getCount() {
                return RemixesAdapter.this.getCount();
            }

            @Override
            public int getCacheSetID(final int on_10, final int off_10) {
                return 114;
            }

            /**
             * getItem returns null for out-of-range positions, so those indexes give a null item.
             * Built items are kept in mMediaList under their position until the next data change.
             */
            @Override
            public CacheFeedItem getMediaAt(int index) {
                Object sharefeed = null;
                CacheFeedItem mediaItem = null;
                try {
                    sharefeed = RemixesAdapter.this.getItem(index);
                } catch (Exception ex) {
                    Log.w(TAG, "[getMediaAt] " + ex);
                }

                if ((null != sharefeed) && (sharefeed instanceof ShareFeed)) {
                    final ShareFeed media = (ShareFeed)sharefeed;
                    mediaItem = mMediaList.get(index);
                    if (null == mediaItem) {
                        mediaItem = makeNewCacheFeed(media);
                        mMediaList.put(index, mediaItem);
                    }

                }

                return mediaItem;
            }

            /**
             * A null feed or null cover still gives a photo-typed item; its URL is set only when a
             * cover exists.
             */
            private CacheFeedItem makeNewCacheFeed(final ShareFeed media) {
                MediaItem mediaItem = null;
                if (null != media) {
                    mediaItem = media.getCover();
                }
                CacheFeedItem cacheFeedItem = new CacheFeedItem(mediaItem);
                cacheFeedItem.setItemType("photo");
                if (null != mediaItem) {
                    cacheFeedItem.setUrl(mediaItem.getUrl());
                }
                return cacheFeedItem;
            }

            @Override
            public boolean allowParallelDecodeAt(final int index) {
                return false;
            }
        }

        /**
         * Removes only the first row whose share id matches, updates tab 1 of the parent to the
         * new row count, and refreshes. An unknown id changes nothing.
         */
        public void updateRemixesList (String shareID) {
            if (null != mList) {
                for (int i=0; i<mList.size(); i++) {
                    if (mList.get(i).getShareId().equals(shareID)) {
                        mList.remove(i);
                        ((CollaborationViewerFragment)getParentFragment()).setTabCount(1, mList.size(), true);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            if (null == mList)
                return 0;

            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            if (null == mList)
                return null;

            // Out-of-range positions give null instead of throwing; getMediaAt relies on this.
            if ((position < 0)||(mList.size() <= position))
                return null;

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The list has no nulls after setupRemixes, but the null checks below still return a
            // bare or placeholder row for one.
            final ShareFeed feed = mList.get(position);
            View v = null;

            if (null == convertView) {
                v = mInflater.inflate(R.layout.collaboration_remixes_row, null);
                if (null == feed) {
                    return v;
                }

                viewHolder = new RemixesViewHolder();

                viewHolder.photo = (ImageView)v.findViewById(R.id.sharefeed_image);
                mCollaboratorText = (HtcListItem2LineText)v.findViewById(R.id.people_account);
                viewHolder.poster = mCollaboratorText.getPrimaryTextView();

                viewHolder.title = mCollaboratorText.getSecondaryTextView();

                viewHolder.commentView = (LinearLayout)v.findViewById(R.id.comment_panel);
                viewHolder.likeView = (LinearLayout)v.findViewById(R.id.like_panel);
                viewHolder.commentSum = (TextView)v.findViewById(R.id.collaboration_comment_sum);
                viewHolder.likeSum = (TextView)v.findViewById(R.id.collaboration_like_sum);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (RemixesViewHolder)v.getTag();
                // A reused row with no feed only has its photo reset to the loading background.
                if (null == feed) {
                    if (null != viewHolder.photo)
                        viewHolder.photo.setImageDrawable(mBackgroundDrawable);
                    return v;
                }
            }

            // The poster name is the first and last name joined by one space.
            viewHolder.poster.setText(feed.getFirstName() + " " + feed.getLastName());
            String desc = feed.getDescription();
            // An empty description hides the second line so the name stands alone.
            if (desc.isEmpty()) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(desc);
            }

            // Counts are looked up per bound row through CommentLikeHelper with a single-element
            // id list. A missing entry, or a count of zero, hides that panel.
            CountData countObj =
                    CommentLikeHelper.getInstance(mContext).getCommentLikeCountByShareId(
                            Collections.singletonList(feed.getShareId())).get(feed.getShareId());
            if (null != countObj) {
                if (countObj.getCommentCount() > 0) {
                    viewHolder.commentView.setVisibility(View.VISIBLE);
                    viewHolder.commentSum.setText(CommonUtils.getCountText(countObj.getCommentCount()));
                } else {
                    viewHolder.commentView.setVisibility(View.GONE);
                }
                if (countObj.getLikeCount() > 0) {
                    viewHolder.likeView.setVisibility(View.VISIBLE);
                    viewHolder.likeSum.setText(CommonUtils.getCountText(countObj.getLikeCount()));
                } else {
                    viewHolder.likeView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.commentView.setVisibility(View.GONE);
                viewHolder.likeView.setVisibility(View.GONE);
            }

            // Until the cache has a bitmap the loading background is centered without cropping; a
            // real cover is center-cropped.
            final GalleryBitmapDrawable drawable = getBitmap(position);
            if (drawable == null) {
                GalleryBitmapDrawableHelper.setDrawableToImageView(viewHolder.photo, drawable, mBackgroundDrawable, ImageView.ScaleType.CENTER_INSIDE);
            } else {
                GalleryBitmapDrawableHelper.setDrawableToImageView(viewHolder.photo, drawable, mBackgroundDrawable, ImageView.ScaleType.CENTER_CROP);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the share viewer with this fragment as the result target; a deletion
                    // comes back through onActivityResult.
                    IntentHelper.launchShareViewerForResult(CollaborationViewerRemixesFragment.this, mContext, feed);
                }
            });

            return v;
        }

        private GalleryBitmapDrawable getBitmap(final int position) {
            // After onDestroy the manager is gone, so rows fall back to the placeholder.
            if (null == mCacheManager)
                return null;

            return mCacheManager.getBitmap(position);
        }

        /**
         * Positions can shift after a data change, so the index memo and the manager's index table
         * are cleared before the list rebinds. The pre-draw hook is then added again to restart
         * precaching.
         */
        @Override
        public void notifyDataSetChanged() {
            if (null != mMediaList) {
                mMediaList.clear();
            }
            MediaCacheManager<CacheFeedItem> manager = mCacheManager;
            if (null != manager) {
                manager.resetIndexTable();
            }
            super.notifyDataSetChanged();
            addPreDrawHandle();
        }

        /**
         * Returns null for a null row, for example when getChildAt found no child at that index.
         */
        public ImageView findPhotoById (final View group) {
            if (null == group) {
                Log.w(TAG, "findPhotoById, group is null");
                return null;
            }

            return (ImageView)group.findViewById(R.id.sharefeed_image);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are ignored completely, including the call to the base class.
        if (data != null) {
            switch (requestCode) {
                case SHARE_DETAIL_REQUEST_CODE:
                    if (Activity.RESULT_OK == resultCode) {
                        // Only a successful result with a non-empty share_id extra removes a row.
                        mDeletedID = data.getStringExtra("share_id");
                        if (mAdapter != null && !TextUtils.isEmpty(mDeletedID)) {
                            mAdapter.updateRemixesList(mDeletedID);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
