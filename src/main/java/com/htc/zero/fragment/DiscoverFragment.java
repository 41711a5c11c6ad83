/*
 * Shows the discover feed list. A feed manager fetches feeds and calls back onFeedListReady or
 * onFeedListError, which swap the adapter's list, clear the loading state and update the empty
 * view and the more item. The mIsHeadFeedUpdating flag is set in fetchHeadFeeds and cleared by a
 * non-cached result or an error, so a second head fetch cannot start while one is pending. The
 * options menu starts feed creation, and a picker result with request code 1000 turns the selected
 * URIs into media items, saves a collaborate event and launches it. Lifecycle callbacks send
 * session BI events, and setup wires pull-to-refresh gestures to base-class handlers.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.OnPullDownListener;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.MediaItemProvider;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.LogHelper;
import com.htc.zero.utils.MediaItemsListener;
import com.htc.zero.widget.GenericFeedBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Discover feeds
 */
public class DiscoverFragment extends GenericFeedBaseFragment {

    static final String TAG = String.format("[%s][%s]", AppValues.TAG, DiscoverFragment.class.getSimpleName());

    /**
     * Created on the first create-feed menu action and reused for later ones.
     */
    private IntentHelper.CreateNewFeedHelper mCreateFeedHelper = null;

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public void onFeedListReady(List<FeedItem> list, boolean hasNextFeedKey, boolean fromCachedData) {
        super.onFeedListReady(list, hasNextFeedKey, fromCachedData);
        // Cached data can arrive first at start-up, but only a non-cached list ends the head
        // update and lets fetchHeadFeeds run again.
        if (!fromCachedData) {
            mIsHeadFeedUpdating = false;
            Log.d(TAG, "onFeedListReady, mIsHeadFeedUpdating is false");
        }
        loadingFeeds = false;
        mHasNextFeedKey = hasNextFeedKey;

        // The previous list is emptied and dropped before the new one is stored, so the adapter is
        // handed only the new list.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        dumpFeedListInfo(list);
        mList = list;
        if (mAdapter != null) {
            // Formatted times are regenerated before the adapter gets the list, and only when an
            // adapter exists.
            generateFormattedTime();
            mAdapter.setFeedItemList(mList);
        }
        // For cached data the loading view, empty view and more item are left as they are; they
        // change only when fresh data arrives.
        if (fromCachedData) {
            Log.d(TAG, String.format("get cached feed list (%s) to display at initial time", mList != null ? mList.size() : 0));
        } else {
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
            setupEmptyView();
            // The more item is shown only when the result reported another page key.
            showMoreItem(mHasNextFeedKey);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onFeedListError(String errMsg) {
        super.onFeedListError(errMsg);
        // Clearing the flag lets the next fetchHeadFeeds call start a new request after a failure.
        mIsHeadFeedUpdating = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Without an attached activity, mFeedManager is not assigned here.
            mFeedManager = FeedManager.getDiscoverFeedManager(getActivity().getApplicationContext(), this);
        }
        BiUtils.sendBiData("sharefeed", "feed_discover", "enter");
        BiUtils.sendBiData("session", "feed_discover", "onCreate");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");
        BiUtils.sendBiData("session", "feed_discover", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        BiUtils.sendBiData("session", "feed_discover", "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BiUtils.sendBiData("session", "feed_discover", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are removed before discover_menu is inflated, so the menu holds only this
        // fragment's entries plus whatever the super call adds.
        if (menu != null) {
            menu.clear();
        }
        if (inflater != null) {
            inflater.inflate(R.menu.discover_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.discover_action_create_feed:
                // With no network a dialog is shown and nothing is created, yet the item still
                // counts as handled.
                if (!isNetworkConnected()) {
                    NetworkTools.showNetworkDisconnectedDialog(mActivity, true);
                    break;
                }
                if (mCreateFeedHelper == null) {
                    mCreateFeedHelper = new IntentHelper.CreateNewFeedHelper(getActivity());
                }
                mCreateFeedHelper.createNewFeed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 with RESULT_OK is handled. Any exception while reading the
        // streamed URIs is logged, and the super call runs in every case.
        if (1000 == requestCode && resultCode == Activity.RESULT_OK) {
            try {
                Log.d(TAG, "[onActivityResult]::" + ((data != null) ? data.getParcelableArrayListExtra(Intent.EXTRA_STREAM) : ""));
                if (data != null) {
                    startVideoHighlightWithCollaborateEvent(data.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                } else {
                    Log.d(TAG, "The gallery picker returned data is null!");
                }
            } catch (Exception e) {
                Log.e(TAG, "[Exception]::" + e.getMessage(), e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void startVideoHighlightWithCollaborateEvent(ArrayList<Uri> selectedList) {
        Log.d(TAG, "startActivityForCreateCollaborateEvent()");
        // A null or empty selection returns before any media lookup, so no event is saved or
        // launched.
        if (selectedList == null || (selectedList != null && selectedList.size() <= 0)) {
            Log.e(TAG, "selectedList is null or empty!");
            return;
        }
        // The id is "temp" followed by the current millisecond count. The same id goes to the
        // media lookup and to the created event.
        final String collaborateId = "temp" + System.currentTimeMillis();
        MediaItemProvider.getMediaItems(mContext, selectedList, collaborateId, new MediaItemsListener() {
            @Override
            public void onComplete(ArrayList<MediaItem> data) {
                // The lookup completes asynchronously; if the fragment is no longer resumed by
                // then, nothing is saved or launched.
                if (!isResumed()) {
                    Log.d(TAG, "getMediaItems onComplete: current fragment is not resumed, return.");
                    return;
                }
                for (MediaItem mediaItem : data) {
                    // Errors while logging an item are swallowed, so serialization trouble cannot
                    // stop the event from being created.
                    try {
                        Log.d(TAG, "[SelectedItem]::" + new Gson().toJson(mediaItem));
                    } catch (Exception e) {
                    }
                }
                CollaborateEvent collaborateEvent = CollaborateUtils.createCollaborateEvent(collaborateId, data);
                CollaborationHelper helper = new CollaborationHelper(mContext);
                // The event is saved before the launch is attempted.
                helper.saveCollaborateEvent(collaborateEvent);
                // launchVH sits after the JSON log line inside the same try, so it runs only when
                // that conversion succeeds.
                try {
                    Log.d(TAG, "[VH][StartCollaboration]::" + new JSONObject(new Gson().toJson(collaborateEvent)).toString(2));
                    IntentHelper.launchVH(mActivity, collaborateEvent);
                } catch (JSONException ex) {
                    LogHelper.logError(TAG, ex);
                }
            }
        });
    }

    /**
     * True from a successful head fetch until onFeedListReady delivers non-cached data or
     * onFeedListError is called.
     */
    private boolean mIsHeadFeedUpdating = false;

    @Override
    protected boolean fetchHeadFeeds() {
        Log.d(TAG, "fetchHeadFeeds(), mIsHeadFeedUpdating: " + mIsHeadFeedUpdating);
        boolean ret = false;
        // While a head fetch is pending, further calls return false without asking the base class.
        // The flag is set only when the base fetch reports that it started.
        if (!mIsHeadFeedUpdating) {
            ret = super.fetchHeadFeeds();
            if (ret) {
                mIsHeadFeedUpdating = true;
            }
        }
        return ret;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = super.initView(inflater);
        // The empty view starts hidden and is added as a sibling of the list view in its parent.
        // setupEmptyView decides its visibility once fresh data arrives.
        if (mEmptyView != null) {
            mEmptyView.setText(R.string.feed_discover_no_item_text);
            mEmptyView.setVisibility(View.GONE);

            if (mListView != null) {
                ((ViewGroup) mListView.getParent()).addView(mEmptyView);
            }
        }
        return rootView;
    }

    @Override
    protected void setup(View view) {
        super.setup(view);

        if (mListView != null) {
            // The action bar's custom container is stored in mAbCotainer. The sliding button is
            // enabled only when the host is ZeroMainActivity.
            final ActionBarExt abext = ActionBarHelper.setActionBarTitle(mActivity, R.string.feed_discover_title_text);
            if (abext != null) {
                mAbCotainer = abext.getCustomContainer();
                if (mActivity instanceof ZeroMainActivity) {
                    ((ZeroMainActivity) mActivity).enableSlidingButton();
                }
            }
            // Pull gestures go to base-class handlers: reaching the boundary, finishing (which
            // refreshes), cancelling, and gap changes that drive the container's rotation. Release
            // does nothing.
            mListView.setOnPullDownListener(new OnPullDownListener() {
                @Override
                public void onPullDownToBoundary() {
                    Log.d(TAG, "listview onPullDownToBoundary");
                    pullDownToBoundary();
                }

                @Override
                public void onPullDownRelease() {
                }

                @Override
                public void onPullDownFinish() {
                    Log.d(TAG, "listview onPullDownFinish");
                    pullDownRefreshFeed();
                }

                @Override
                public void onPullDownCancel() {
                    Log.d(TAG, "listview onPullDownCancel");
                    cancelPullDown();
                }

                @Override
                public void onGapChanged(int s, int g) {
                    Log.d(TAG, "listview onGapChanged");
                    setContainerRotation(s, g);
                }

            });
        }
        // Refreshes the list once setup is done, even when no list view exists.
        notifyDataSetChanged();
    }

}
