/*
 * Shows every comment on one shared feed item in a list, lets the user post and delete comments,
 * and loads more comments from the server on demand. onCreate reads the feed, a first comment
 * list, the next-page key and the total count from the fragment arguments as JSON, sorts the list
 * by time, and fetches the first page itself when no list was passed. The list, its adapter and a
 * tappable loading header are built once and reused; the header stays only while the local list
 * holds fewer comments than the total count. Server replies update the one shared mCommentList in
 * place, refresh the adapter, then call getCommentCount, whose new total decides whether the
 * header is kept. A MediaCacheManager loads avatar bitmaps, follows the fragment's resume, pause
 * and destroy and the list's scroll state, and pushes finished images into visible rows through
 * mBitmapRetrieverListener.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.adapter.ShareViewerAllCommentsAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.dialogs.DeleteCommentErrorDialog;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.gateway.CommentLikeGateway;
import com.htc.zero.gateway.CommentsListener;
import com.htc.zero.gateway.ShareCountsListener;
import com.htc.zero.gateway.CommentLikeUpdateListener;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnDeleteCommentConfirmListener so the delete dialog can hand the chosen comment key
 * back through onDeleteCommentComfirmed.
 */
public class ShareViewerAllCommentsFragment extends NetworkMonitorBaseFragment implements com.htc.zero.dialogs.DeleteCommentDialog.OnDeleteCommentConfirmListener
{
    final static String TAG = String.format("[%s][%s]", AppValues.TAG, ShareViewerAllCommentsFragment.class.getSimpleName());

    /**
     * Set in onAttach; onCreate and initView return early while it is null, so they rely on
     * onAttach having run first.
     */
    Activity mActivity = null;
    /**
     * Root view kept across onCreateView calls so the list, adapter and header are built only
     * once.
     */
    private View mView = null;
    /**
     * Header row at the top of the list; tapping it loads the next page, and it is added or
     * removed whenever the list size is compared with mTotalCommentCount.
     */
    View mLoadingView = null;

    HtcListView mListView = null;
    ShareViewerAllCommentsAdapter mAdapter = null;
    private View mInputTextView = null;

    /**
     * Created in onCreate, released and set to null in onDestroy; the scroll and pre-draw
     * listeners check for null before using it.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;

    /**
     * Last first-visible index and last scroll state; -1 means none seen yet, so the first
     * scroll-state change always reaches the cache manager.
     */
    int mStartIndex = -1;
    int mScrollState = -1;

    private CommentLikeGateway mCLSGateway = null;

    /**
     * Paging cursor for getComments; null makes the next reply count as a first page, which clears
     * mCommentList before adding.
     */
    String mNextCommentKey = null;

    ShareFeed mShareFeed = null;
    /**
     * The same list instance is handed to the adapter in initView, so later updates use clear and
     * addAll rather than assigning a new list.
     */
    List<CommentItem> mCommentList = new ArrayList<CommentItem>();
    /**
     * Starts from the arguments (0 when absent) and is replaced by the server count in
     * getCommentCount.
     */
    int mTotalCommentCount = 0;
    /**
     * Mirrors the action bar loading indicator through showLoadingCursorOnActionBar; taps on the
     * loading header are ignored while it is true.
     */
    boolean mIsLoading = false;
    /**
     * Set after a comment is posted so the next getCommentList reply scrolls the list to its end.
     */
    boolean mIsScrollToBottom = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate +");
        super.onCreate(savedInstanceState);

        // Without an activity the cache manager and gateway stay null, and later fetches only log
        // and return.
        if(null == mActivity)
        {
            Log.d(TAG, "[onCreate] mAcitivity is null");
            return;
        }

        // create cache manager
        if (null == mCacheManager)
        {
            // set cache manager
            mCacheManager = new MediaCacheManager<CacheFeedItem>(mActivity, null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(115);
            // The listener receives decoded and released avatar bitmaps by list index and writes
            // them into visible rows.
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
        }

        // Shared by the post, delete, fetch and count requests; each of those methods returns
        // early when it is null.
        mCLSGateway = ServerApi.getCommentLikeGateway(mActivity);

        // get shareFeedObj , comment list, etc... from bundle
        Bundle bundle = getArguments();
        if (null != bundle)
        {
            String shareFeedJsonString = bundle.getString("shareFeed");
            if(!TextUtils.isEmpty(shareFeedJsonString))
            {
                mShareFeed = new Gson().fromJson(shareFeedJsonString, ShareFeed.class);
            }
            else
            {
                Log.d(TAG, "[onCreate] shareFeedJsonString is null");
            }

            // Both values may be absent: the key then stays null and the count falls back to 0.
            mNextCommentKey = bundle.getString("nextcommentkey");
            mTotalCommentCount = bundle.getInt("commentlist_count", 0);

            String jsonString = bundle.getString("commentlist");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CommentItem>>() {}.getType();
            // Gson returns null when the arguments hold no comment list, which takes the else
            // branch below.
            mCommentList = gson.fromJson(jsonString, type);
            if(null != mCommentList)
            {
                // re-sort the total
                Collections.sort(mCommentList, new CustomComparator());
            }
            else
            {
                // no comment list given: fetch the first page again
                mCommentList = new ArrayList<CommentItem>();
                // A null key makes the reply clear and refill the list, and -1 asks for the
                // default page size of 5. If the reply arrives before the fragment is resumed, its
                // onComplete discards it.
                mNextCommentKey = null;
                getCommentList(-1);
            }

            Log.d(TAG, String.format("comment list size = %s, total count = %d next key = %s",
                    (null != mCommentList ? mCommentList.size() : 0), mTotalCommentCount, mNextCommentKey));
        }
        else
        {
            Log.d(TAG, "[onCreate] bundle is null");
        }
        Log.d(TAG, "[onCreate] mShareFeed: " + new Gson().toJson(mShareFeed));
        Log.d(TAG, "onCreate -");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        Log.d(TAG, "[onCreateView]");

        // init action bar setting
        initActionBar();

        // if view is not null, then always use same view
        if(null != mView)
        {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned for re-adding.
            ViewParent vp = mView.getParent();
            if(null != vp && vp instanceof ViewGroup)
            {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mView);
            }
            return mView;
        }

        try
        {
            // init view
            mView = initView(inflater);
        }
        catch (Exception ex)
        {
            Log.e(TAG, String.format("[%s]::%s", ex.getClass().getSimpleName(), ex.getMessage()), ex);
        }

        return mView;
    }

    private View initView(LayoutInflater inflater)
    {
        if(null == inflater)
        {
            Log.d(TAG, "[initView] inflater is null");
            return null;
        }

        if(null == mActivity)
        {
            Log.d(TAG, "[initView] mAcitivity is null");
            return null;
        }

        View layout = inflater.inflate(R.layout.share_viewer_all_comments, null);

        mListView = (HtcListView) layout.findViewById(R.id.share_viewer_all_comments_list_view);
        if(null == mListView )
        {
            Log.w(TAG, "[initView] mListView is null!");
            return null;
        }
        // Scroll events feed the cache manager's scroll state and precache position.
        mListView.setOnScrollListener(mOnScrollListener);
        // The adapter shares mCommentList and the cache manager, so list changes only need
        // notifyDataSetChanged.
        mAdapter = new ShareViewerAllCommentsAdapter(mActivity, mCommentList, this);
        mAdapter.setCacheManagerReference(mCacheManager);
        mListView.setAdapter(mAdapter);
        // Starts precaching once the first layout is ready to draw.
        addPreDrawHandle();
        mInputTextView = (HtcEditText) layout.findViewById(R.id.share_viewer_all_comments_input_text);

        if(null != mInputTextView)
        {
            // The field only acts as a button: it cannot be focused or typed into, and a tap opens
            // a separate text editor through mCaptionClickListener.
            mInputTextView.setClickable(false);
            mInputTextView.setFocusable(false);
            mInputTextView.setOnClickListener(mCaptionClickListener);
            mInputTextView.setLongClickable(false);
        }

        mLoadingView = inflater.inflate(R.layout.list_loading_item, null);
        if(mLoadingView != null){
            HtcListItem1LineCenteredText loadingText = (HtcListItem1LineCenteredText)mLoadingView.findViewById(R.id.loadingView_item);
            ImageView loadingIcon = new ImageView(mActivity);
            loadingIcon.setImageResource(R.drawable.comments_loading_icon);

            if(loadingText != null){
                loadingText.setText(CommonUtils.toUpperCase(mActivity, mActivity.getResources().getString(R.string.all_comments_loading).toString()));
                loadingText.setView(loadingIcon);
            }

            // Each tap removes any pending message and posts a new one 100 ms later, so rapid taps
            // collapse into one fetch; nothing is posted while a fetch is in progress.
            mLoadingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mGetNextCommentListHandler.hasMessages(0)) {
                        mGetNextCommentListHandler.removeMessages(0);
                    }
                    Log.d(TAG, "mLoadingView: onClick: mIsLoading"+mIsLoading);
                    if(!mIsLoading){
                        mGetNextCommentListHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            // The header appears only while comments remain on the server, e.g. 5 loaded of 12
            // total adds it, 12 of 12 removes it.
            if(mCommentList != null && mCommentList.size() >= mTotalCommentCount) {
                mListView.removeHeaderView(mLoadingView);
            }
            else {
                // On API 18 and below ListView accepts header views only while no adapter is set,
                // so the adapter is detached around addHeaderView and then restored.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
                    mListView.setAdapter(null);
                }
                mListView.addHeaderView(mLoadingView);
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
                    mListView.setAdapter(mAdapter);
                }
            }
            // The controller returns divider type 1 for every position.
            mListView.setDividerController(new IDividerController() {
                @Override
                public int getDividerType(int position) {
                    if(position == 0 && mListView.getHeaderViewsCount() == 0)
                        return 1;
                    return 1;
                }
            });
        }
        Log.i(TAG, "mCommentList.size()="+mCommentList.size()+" mTotalCommentCount="+mTotalCommentCount);

        return layout;
    }

    /**
     * Opens the text editor only when the network is connected, sending request_code 302 as an
     * extra and expecting the result under request code 301, which onActivityResult handles.
     */
    private View.OnClickListener mCaptionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (isNetworkConnected())
            {
                Intent intent = new Intent("com.htc.zero.TEXT_EDITOR");
                intent.putExtra("request_code", 302);
                startActivityForResult(intent, 301);
            }
            else
            {
                NetworkTools.showNetworkDisconnectedToast(mActivity);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 301:
            if(Activity.RESULT_OK == resultCode)
            {
                Bundle bundle = data.getExtras();
                // Stays empty when the editor returns no return_text extra, and is posted as is.
                String returnText = "";

                if(bundle.containsKey("return_text"))
                {
                    returnText = bundle.getString("return_text");
                }

                // The share owner's id is passed along with the text; it is empty when no feed was
                // parsed.
                String userId = mShareFeed != null ? mShareFeed.getOwnerXId() : "";
                if(null == mCLSGateway)
                {
                    Log.e(TAG, "clsgateway is null");
                }
                else
                {
                    // The reply is asynchronous; the list is reloaded only in onComplete.
                    mCLSGateway.postComment(new CommentLikeUpdateListener()
                    {
                        @Override
                        public void onError(String details)
                        {
                            Log.e(TAG, String.format("PostComment.onError(%s)", details));
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onComplete()
                        {
                            Log.d(TAG, "PostComment.onComplete()");
                            // Replies arriving after the fragment left the resumed state are
                            // dropped so no list or view is touched.
                            if (!isResumed()) {
                                Log.d(TAG, "postComment onComplete: current fragment is not resumed, return.");
                                return;
                            }
                            // Clearing the cursor makes the reply replace the whole list, and
                            // asking for one more than the current size leaves room for the new
                            // comment, e.g. 7 shown asks for 8; the flag then scrolls to the end.
                            mIsScrollToBottom = true;
                            mNextCommentKey = null;
                            getCommentList(mCommentList.size() + 1);
                        }

                        @Override
                        public void onServerMessage(int errorCode, String actionRequired)
                        {
                            if (null != mActivity)
                            {
                                // Only server codes 4, 5 and 6 open a dialog; any other code is
                                // ignored.
                                if (4 == errorCode)
                                {
                                    CommonUtils.showServerErrorDialog(mActivity);
                                }
                                else if (5 == errorCode)
                                {
                                    CommonUtils.showVersionUpgradeDialog(mActivity);
                                }
                                else if (6 == errorCode)
                                {
                                    CommonUtils.showAccountBannedDialog(mActivity);
                                }
                            }
                        }
                    }, mShareFeed, userId, returnText);
                    // Runs right after the request is sent, before any reply.
                    notifyDataSetChanged();
                }
            }
            break;
            default:
            break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // resume cache manager
        if(null != mCacheManager)
        {
            // Image loading follows the fragment's visibility: resumed here, paused in onPause.
            mCacheManager.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // pause cache manager
        if(null != mCacheManager)
        {
            mCacheManager.pause();
        }
    }

    private void initActionBar()
    {
        boolean showUpAsBackButton = true;
        // The back button only acts when the host is a ZeroMainActivity; otherwise the click does
        // nothing.
        ActionBarHelper.enableBackKey(mActivity, showUpAsBackButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // handle back button
                if (null != mActivity && mActivity instanceof ZeroMainActivity)
                {
                    ((ZeroMainActivity) mActivity).onBackPressed();
                }
            }
        });

        // set title
        ActionBarHelper.setActionBarTitle(mActivity, getString(R.string.all_comments_title), null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // release cache manager
        if(null != mCacheManager)
        {
            // Set to null after release so later listeners skip the released manager.
            mCacheManager.release();
            mCacheManager = null;
        }
    }

    /**
     * Asks the server to delete the comment with this key; on success it removes the comment
     * locally rather than refetching, then refreshes the total count.
     */
    private void deleteComment(final String id)
    {
        if(null == mCLSGateway)
        {
            Log.w(TAG, "[deleteComment] mCLSGateway is null!");
            return;
        }

        if (null == mShareFeed)
        {
            Log.w(TAG, "[deleteComment] mShareFeed is null!");
            return;
        }

        // show loading UI
        showLoadingCursorOnActionBar(true);

        mCLSGateway.deleteComment(new CommentLikeUpdateListener()
        {
            @Override
            public void onError(String details)
            {
                Log.e(TAG, "deleteComment.onError:: " + details);
                // hide loading UI
                showLoadingCursorOnActionBar(false);

                // On failure the error dialog is created with this fragment as its target and
                // shown.
                DeleteCommentErrorDialog dialog = DeleteCommentErrorDialog.newInstance(ShareViewerAllCommentsFragment.this);
                if (dialog != null)
                {
                    DialogHelper.showDialog(mActivity, dialog, true);
                }
            }

            @Override
            public void onServerMessage(int errorCode, String actionRequired)
            {
                // hide loading UI
                showLoadingCursorOnActionBar(false);
                if (null != mActivity)
                {
                    if (4 == errorCode)
                    {
                        CommonUtils.showServerErrorDialog(mActivity);
                    }
                    else if (5 == errorCode)
                    {
                        CommonUtils.showVersionUpgradeDialog(mActivity);
                    }
                    else if (6 == errorCode)
                    {
                        CommonUtils.showAccountBannedDialog(mActivity);
                    }
                }
            }

            @Override
            public void onComplete()
            {
                // hide loading UI
                showLoadingCursorOnActionBar(false);
                if (!isResumed()) {
                    Log.d(TAG, "deleteComment onComplete: current fragment is not resumed, return.");
                    return;
                }

                if (null != mCommentList)
                {
                    // Matching items are filtered into a copy, then copied back with clear and
                    // addAll so the adapter keeps the same list instance; a key with no match
                    // leaves the list unchanged.
                    List<CommentItem> list = new ArrayList<CommentItem>();
                    for (CommentItem item : mCommentList)
                    {
                        if (!item.getKey().equals(id))
                        {
                            list.add(item);
                        }
                    }

                    mCommentList.clear();
                    mCommentList.addAll(list);
                    notifyDataSetChanged();

                    // The server total drops after a delete, and the count reply may remove the
                    // loading header.
                    getCommentCount();
                }
            }
        }, mShareFeed, id);
    }

    /**
     * Fetches one page of comments after mNextCommentKey, asking for maxCount items or 5 when
     * maxCount is zero or negative, and merges the reply into mCommentList.
     */
    final void getCommentList(int maxCount)
    {
        if(null == mCLSGateway)
        {
            Log.w(TAG, "[getCommentList] mCLSGateway is null!");
            return;
        }

        if (null == mShareFeed)
        {
            Log.w(TAG, "[getCommentList] mShareFeed is null!");
            return;
        }
        Log.d(TAG, "[getCommentList] mNextLikeKey: " + mNextCommentKey);

        // show loading UI
        showLoadingCursorOnActionBar(true);

        mCLSGateway.getComments(new CommentsListener()
        {
            @Override
            public void onComplete(String key, List<CommentItem> commentList, String nextKey)
            {
                Log.d(TAG, String.format("Comments.onComplete(%s)", (null != commentList ? commentList.size() : "null")));
                // The loading indicator is still hidden so it does not stay on after a discarded
                // reply.
                if (!isResumed()) {
                    Log.d(TAG, "Comments onComplete: current fragment is not resumed, return.");
                    // hide loading UI
                    showLoadingCursorOnActionBar(false);
                    return;
                }

                if(mIsLoading){
                    mIsLoading = false;
                }
                // hide loading UI
                showLoadingCursorOnActionBar(false);

                // first page
                if(null == mNextCommentKey && null != mCommentList)
                {
                    mCommentList.clear();
                }

                // update comment list
                if(null != commentList)
                {
                    // New items are appended and the whole list re-sorted by time, since a page
                    // can hold comments older than those already shown.
                    mCommentList.addAll(commentList);
                    // re-sort the total list
                    Collections.sort(mCommentList, new CustomComparator());

                    // The cursor changes only when a list came back; a null nextKey from the
                    // server makes the next fetch a first-page load that clears the list.
                    mNextCommentKey = nextKey;
                }
                Log.i(TAG, "mNextCommentKey="+mNextCommentKey);
                // update adapter
                notifyDataSetChanged();
                if (mIsScrollToBottom)
                {
                    mIsScrollToBottom = false;
                    scrollMyListViewToBottom();
                }

                // The count reply decides whether the loading header stays after this page.
                getCommentCount();
            }

            @Override
            public void onError(String key, String details)
            {
                Log.d(TAG, String.format("Comments.onError(%s)", details));
                // hide loading UI
                showLoadingCursorOnActionBar(false);

                // The error text is split at commas, a trailing brace is cut from the second part,
                // and the part after its colon is compared; e.g. "a,b:10003}" gives "b:10003",
                // then "10003", which removes the loading header.
                if(details != null && details.contains("code")){
                    String[] tempArray = details.split(",");
                    if(tempArray.length > 1 && tempArray[1].endsWith("}")){
                        String[] temp = tempArray[1].substring(0,tempArray[1].length()-1).split(":");
                        if(temp.length > 1 && temp[1].equals("10003"))
                        {
                            mListView.removeHeaderView(mLoadingView);
                        }
                    }
                    else if(tempArray.length > 1){
                        String[] temp = tempArray[1].split(":");
                        if(temp.length > 1 && temp[1].equals("10003"))
                        {
                            mListView.removeHeaderView(mLoadingView);
                        }
                    }
                }
            }

            @Override
            public void onServerMessage(int errorCode, String actionRequired)
            {
                // hide loading UI
                showLoadingCursorOnActionBar(false);
                if (null != mActivity)
                {
                    if (4 == errorCode)
                    {
                        CommonUtils.showServerErrorDialog(mActivity);
                    }
                    else if (5 == errorCode)
                    {
                        CommonUtils.showVersionUpgradeDialog(mActivity);
                    }
                    else if (6 == errorCode)
                    {
                        CommonUtils.showAccountBannedDialog(mActivity);
                    }
                }
            }
        }, mShareFeed, (maxCount > 0 ? maxCount : 5) , mNextCommentKey);
    }

    /**
     * Requests the comment and like counts for this single share id from the share's server and
     * uses the comment count to add or remove the loading header.
     */
    final void getCommentCount()
    {
        if (null == mCLSGateway)
        {
            Log.w(TAG, "[getCommentList] mCLSGateway is null!");
            return;
        }

        if (null == mShareFeed)
        {
            Log.w(TAG, "[getCommentList] mShareFeed is null!");
            return;
        }

        List<String> cloudKeys = new ArrayList<String>();
        String key = mShareFeed.getShareId();
        cloudKeys.add(key);

        mCLSGateway.getCommentLikeCount(new ShareCountsListener()
        {
            @Override
            public void onError(String details)
            {
                Log.d(TAG, String.format("get counts onError(%s) from server", details));
            }

            @Override
            public void onComplete(HashMap<String, CountData> commentAndLikeCountMap)
            {

                if (!isResumed()) {
                    Log.d(TAG, "[updateScreenButtonData.onComplete] getCommentLikeCount onComplete: current fragment is not resumed, return.");
                    return;
                }

                if (null == mAdapter)
                {
                    Log.d(TAG, "[updateScreenButtonData.onComplete] adapter is null!");
                    return;
                }

                String key = mShareFeed.getShareId();
                // A null map or a map without this share id leaves the total and the header
                // unchanged.
                CountData countData = commentAndLikeCountMap != null ? commentAndLikeCountMap.get(key) : null;
                if (null != countData)
                {
                    mTotalCommentCount = countData.getCommentCount();
                    // A list at or above the total drops the header, e.g. 11 of 11 after a delete;
                    // a shorter list gets the header back if it had been removed.
                    if(mCommentList.size() >= mTotalCommentCount)
                    {
                        mListView.removeHeaderView(mLoadingView);

                    // update adapter
                        notifyDataSetChanged();
                    }
                    else if(mListView.getHeaderViewsCount() == 0){
                        // Same API 18 and below adapter detach as in initView.
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
                            mListView.setAdapter(null);
                        }
                        mListView.addHeaderView(mLoadingView);
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
                            mListView.setAdapter(mAdapter);
                        }
                    }
                }
            }

            @Override
            public void onServerMessage(int errorCode, String actionRequired)
            {
                if (null != mActivity)
                {
                    if (4 == errorCode)
                    {
                        CommonUtils.showServerErrorDialog(mActivity);
                    }
                    else if (5 == errorCode)
                    {
                        CommonUtils.showVersionUpgradeDialog(mActivity);
                    }
                    else if (6 == errorCode)
                    {
                        CommonUtils.showAccountBannedDialog(mActivity);
                    }
                }
            }
        }, cloudKeys, mShareFeed.getClsServer());
    }

    /**
     * Every message triggers a default-size fetch of the next page; only the loading header's
     * click posts to it.
     */
    final Handler mGetNextCommentListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            getCommentList(-1);
        }
    };

    /**
     * Posted so the selection is applied after the list has laid out the adapter's latest rows;
     * the target is the adapter's last index.
     */
    final void scrollMyListViewToBottom() {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScroll(final AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {
            // Remembers the first visible item so a later scroll-state change can precache from
            // there.
            if (firstVisibleItem != mStartIndex)
            {
                mStartIndex = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int newState)
        {
            // Only a real state change is forwarded: the cache learns the new state and restarts
            // precaching at the last first-visible index.
            if(newState != mScrollState)
            {
                final MediaCacheManager<CacheFeedItem> cacheMgr = mCacheManager;
                if(null != cacheMgr)
                {
                    cacheMgr.setScrollState(newState);
                    cacheMgr.startPrecacheAt(mStartIndex);
                }

                mScrollState = newState;
            }
        }
    };

    /**
     * Runs once per registration: it removes itself, then precaches from the first visible
     * position if the list has rows, and returns true so drawing proceeds.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            if(null != mListView)
            {
                final ViewTreeObserver vto = mListView.getViewTreeObserver();
                if(null != vto)
                {
                    vto.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }

            if(null != mCacheManager)
            {
                if(null != mListView && mListView.getCount() > 0)
                {
                    final int firstIdx = mListView.getFirstVisiblePosition();
                    mCacheManager.startPrecacheAt(firstIdx);
                }
            }
            return true;
        }
    };
    /**
     * Registers the one-shot pre-draw listener; notifyDataSetChanged calls it again, so precaching
     * restarts after every data change.
     */
    private void addPreDrawHandle()
    {
        if(null != mOnPreDrawListener && null != mListView)
        {
            final ViewTreeObserver vto = mListView.getViewTreeObserver();
            if(null != vto)
            {
                vto.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * Refreshes the adapter when present and re-arms the pre-draw precache in either case.
     */
    final void notifyDataSetChanged()
    {
        if(null != mAdapter)
        {
            mAdapter.notifyDataSetChanged();
        }
        addPreDrawHandle();
    }

    /**
     * Shows or hides the action bar loading indicator and sets mIsLoading to match; with no
     * activity both are left unchanged.
     */
    final void showLoadingCursorOnActionBar(boolean show)
    {
        if(null == mActivity)
        {
            Log.w(TAG, "[showLoading] mActivity is null!");
            return;
        }
        // show loading cursor in action bar
        mIsLoading = show;
        if (show)
        {
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
        }
        else
        {
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
        }
    }

    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener()
    {
        // Puts the default avatar back into a visible row whose bitmap the cache released; rows
        // outside the visible range are skipped.
        @Override
        public void onBitmapReleased(final int index, final int imageQuality)
        {
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + imageQuality);

            if((null == mListView) || (null == mAdapter))
            {
                return;
            }

            final int firstVisibilePosition = mListView.getFirstVisiblePosition();
            int headerCount = mListView.getHeaderViewsCount();
            headerCount = headerCount < 0 ? 0 : headerCount;
            final int lastVisibilePosition = mListView.getLastVisiblePosition();

            if(index >= firstVisibilePosition && index <= lastVisibilePosition)
            {
                // The child index skips header rows, e.g. first visible 3, one header and index 5
                // gives child 1 + (5 - 3) = 3.
                View childView = mListView.getChildAt(headerCount + (index - firstVisibilePosition));
                ImageView image = mAdapter.findPhotoById(childView);
                GalleryBitmapDrawableHelper.setResourceToImageView(image, R.drawable.default_avatar_small, ImageView.ScaleType.CENTER_CROP);
            }
        }

        @Override
        public void onBitmapUpdate(final int index, final GalleryBitmapDrawable bitmapDrawable, final int width, final int height, final int quality)
        {
            Log.d(TAG, "onBitmapUpdate: index: " + index);
            // Null or corrupt drawables are skipped, so the row keeps its current image.
            boolean isSuccess = bitmapDrawable != null && !bitmapDrawable.isCorrupt();
            if (!isSuccess)
            {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                return;
            }
            if(mListView != null)
            {
                final int firstVisibilePosition = mListView.getFirstVisiblePosition();
                int headerCount = mListView.getHeaderViewsCount();
                headerCount = headerCount < 0 ? 0 : headerCount;

                // Indices above the first visible position are not bounded here and are looked up
                // the same way as in onBitmapReleased.
                if (index < firstVisibilePosition)
                {
                    Log.d(TAG, "onBitmapUpdate: firstVisibilePosition: " + firstVisibilePosition);
                    return;
                }

                View childView = mListView.getChildAt(headerCount + (index - firstVisibilePosition));
                if(mAdapter != null)
                {
                    ImageView image = mAdapter.findPhotoById(childView);
                    GalleryBitmapDrawableHelper.setDrawableToImageView(image,
                        bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
                }
            }
            // Redraws every visible row so the new avatar shows.
            mListView.invalidateViews();
        }
    };

    /**
     * Called when the user confirms the delete dialog; id is the comment key that deleteComment
     * filters by.
     */
    @Override
    public void onDeleteCommentComfirmed(String id)
    {
        deleteComment(id);
    }

    /**
     * Orders comments by getTime() in ascending order; used for both the initial list and every
     * fetched page.
     */
    static class CustomComparator implements Comparator<CommentItem>
    {
        @Override
        public int compare(CommentItem foo, CommentItem bar)
        {
            return foo.getTime().compareTo(bar.getTime());
        }
    }
}
