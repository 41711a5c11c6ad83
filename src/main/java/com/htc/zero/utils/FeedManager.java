/*
 * Loads, caches and merges pages of one of three feed lists (type 1, 2 or 3, fixed by the factory
 * methods), and reports every result to a FeedManagerListener on the main thread. Requests run on
 * AsyncTask.SERIAL_EXECUTOR, and gateway replies arrive in onFeedDataReadyListener. That listener
 * rewrites the SharedPreferences JSON cache and the in-memory mFeedList, then starts the comment,
 * like and comment-list fetches. Static members keep posting feeds in mPostingFeeds, shared by all
 * instances, and mirror them through one shared PostFeedHelper that type 1 and 2 managers observe;
 * FeedManagerTaskDispatcher delivers remix-deletion Bundles to every manager. mFeedList stays null
 * until getCachedFeedList() runs, and release() detaches both observers.
 */
package com.htc.zero.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.cls.ProfileItem;
import com.htc.zero.gateway.CollaborateGateway;
import com.htc.zero.gateway.CollaborateGatewayImpl;
import com.htc.zero.gateway.CommentLikeGatewayImpl;
import com.htc.zero.gateway.FeedListener;
import com.htc.zero.gateway.GatewayResponse;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.logdata.BlockListHelper;
import com.htc.zero.logdata.CommentLikeHelper;
import com.htc.zero.logdata.PostFeedHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedManager implements Observer {
    final static String TAG = String.format("[%s][%s]", AppValues.TAG, FeedManager.class.getSimpleName());
    /**
     * Every callback* method posts through this main-looper handler, so the listener runs on the
     * UI thread even when the call comes from an AsyncTask or a gateway reply.
     */
    private final Handler mMainThreadHandler;
    /**
     * Static, so it is shared by all instances and the static helpers; each constructor overwrites
     * it with the application context, and checkPFHelper sets it only while it is null.
     */
    static Context mContext;
    /**
     * 1, 2 or 3 as set by the factories; it selects the gateway in getFeedList, the preference
     * file of the cache, the page name and whether PostFeedHelper is observed.
     */
    int mFeedType;
    /**
     * Copy-on-write, so merges on background threads and readers can iterate it at the same time;
     * null until getCachedFeedList() fills it, and every merge step skips it while it is null.
     */
    CopyOnWriteArrayList<FeedItem> mFeedList;
    /**
     * Holds the last profile passed to initProfile.
     */
    private ProfileItem mMyAccountProfile;
    /** the key of next feed list */
    String mNextFeedKey = null;
    /** true while the next page of the feed list is requested */
    boolean mIsNextFeedList = false;
    /**
     * Every callback* method does nothing while this is null.
     */
    FeedManagerListener mListener = null;
    CommentLikeHelper mCLHelper;
    BlockListHelper mBLHelper;
    /**
     * Passed to the profile gateway for type 2 lists; a non-empty value also stops
     * getCurrentUserProfile from fetching a profile for type 2.
     */
    String mAccountId = null;
    /**
     * Shared by all managers and the static helpers; created on first need and set back to null by
     * release() once no observers are left.
     */
    static PostFeedHelper mPFHelper;
    
    /**
     * Handles both head and next pages: status < 300 either appends (next page) or merges with the
     * cache (head page); any other status goes to callbackFeedListError.
     */
    GatewayResponse.Listener onFeedDataReadyListener = new GatewayResponse.Listener() {
        @Override
        public void onResponse(GatewayResponse response) {
            Log.d(TAG, "[GatewayResponse.onResponse] " + response.getStatus());
            Log.d(TAG, "onResponse source: "+ response.getApiSource());
            // <io> read from SharedPreference
            List<FeedItem> feedList = getCachedFeedList(mFeedType);
            if (response.getStatus() < 300) {
                // <data format> extract mNextFeedKey
                mNextFeedKey = response.getNextToken();
                // Received the latest feed list
                if(FeedManager.this.mIsNextFeedList) {
                    if (response.getStatus() == 204) {
                        // empty result, give a chance for the app to retry
                        FeedManager.this.mIsNextFeedList = false;
                    }

                    // resultFeed may be null, for example on a 204 reply; the append below then
                    // does nothing, and the listener receives null.
                    List<FeedItem> resultFeed = (List<FeedItem>) response.getResponse();
                    // update cache of CE Feed list
                    if (FeedManager.this.mFeedList != null && resultFeed != null) {
                        // Only the in-memory list grows here; the SharedPreferences cache is not
                        // rewritten for next pages.
                        FeedManager.this.mFeedList.addAll(resultFeed);
                    }
                    // update the UI
                    callbackFeedListReady(resultFeed, false, false);
                    // update comment & like
                    getCommentLikeData(resultFeed, FeedManager.this.mFeedType);
                } else {
                    List<FeedItem> resultFeed = (List<FeedItem>) response.getResponse();
                    // Starts as true, so lists of up to two items are always treated as full data.
                    Boolean isFullData = true;
                    // Only lists of more than two items with a non-null head are checked. Example:
                    // three items, item 0 is an ASP whose collaborate id matches the id held by
                    // SquareProfileTracker, so item 1's isFullData decides.
                    if(resultFeed != null && resultFeed.size() > 2 && resultFeed.get(0) != null) {
                        // this square is HtcProfile
                        if(!SquareProfileTracker.mHtcNewsId.isEmpty() && resultFeed.get(0).isAsp() && resultFeed.get(0).getCollaborateId().equalsIgnoreCase(SquareProfileTracker.mHtcNewsId)){
                            isFullData = resultFeed.get(1).isFullData();
                        }else{
                            isFullData = resultFeed.get(0).isFullData();
                        }	
                    }
                	
                    // The cache is replaced outright when there is no earlier cache, the page is
                    // partial, or the reply is empty. Example: on a first launch feedList is null,
                    // so resultFeed is stored as is.
                    if ((feedList == null) || feedList.isEmpty() || !isFullData
                            || resultFeed == null || resultFeed.isEmpty()) {
                        // <io> store into SharedPreference
                        setCachedFeedList(resultFeed, FeedManager.this.mFeedType);
                        // update cache
                        if (mFeedList != null) {
                    		// While SquareProfileTracker holds an id, the memory list is not
                    		// cleared and the reply is appended to it.
                    		if(SquareProfileTracker.mHtcNewsId.isEmpty()){
                    			FeedManager.this.mFeedList.clear();
                    		}
                            // Re-reads the cache just written; the memory list is then written
                            // over it, so the cache ends up equal to mFeedList. Example: with a
                            // tracker id, 10 items in memory plus a reply of 5 leaves 15 in the
                            // cache.
                            if(getCachedFeedList(FeedManager.this.mFeedType)!=null && resultFeed != null){ 
                            	mFeedList.addAll(resultFeed);
                            	setCachedFeedList(mFeedList, FeedManager.this.mFeedType);
                            }
                        }
                        // update the UI
                        callbackFeedListReady(resultFeed, false, false);
                        // update data
                        getCommentLikeData(resultFeed, FeedManager.this.mFeedType);
                    } 
                    else {
                        // Both lists are non-empty here; their heads are compared to tell whether
                        // the reply belongs to the list now on screen.
                        FeedItem feedItem1 = feedList.get(0);
                        FeedItem feedItem2 = resultFeed.get(0);
                        // A null head in the cached list is handled separately: the reply's items
                        // 0 and 1 are compared by collaborate id instead.
                        if (feedItem1 == null) {
                            // the 1st data is the local data
                            FeedItem feedItem3 = resultFeed.size() > 1 ? resultFeed.get(1) : null;
                            if ((feedItem3 != null) && (feedItem2 != null) 
                                && feedItem3.getCollaborateId().equals(feedItem2.getCollaborateId())) {
                                // forground square update
                                callbackFeedListReady(resultFeed, false, false);
                            } else {
                                // background square update
                                // show the un-updated data
                                callbackFeedListReady(feedList, true, false);
                            }
                        } else {
                            // Equal collaborate ids at the head of the cached list and of the
                            // reply mean the reply is merged into what is shown.
                            if ((feedItem2 != null) 
                                && feedItem1.getCollaborateId().equals(feedItem2.getCollaborateId())) {
                                // forground square update
                                /*
                                 * Correct CEs order:
                                 * 1. copy CEs from server to red block
                                 * 2. put SEs to:
                                 *     2a. same positions as in original feedlist (blue block)
                                 *     2b. positions for which no CEs set yet (bottom of red block)
                                 * 3. show merged red block
                                 */
                                
                                List<FeedItem> redBlock = resultFeed;
                                // An empty list stands in while mFeedList is null, so no SE items
                                // are carried over in that case.
                                List<FeedItem> blueBlock = mFeedList != null ? mFeedList : new ArrayList<FeedItem>();
                                
                                // now copy all SEs to red block
                                for (FeedItem sharedItem : blueBlock) {
                                    // Only items with a non-empty share id are SE items and are
                                    // carried into redBlock; items without one are taken from the
                                    // server reply alone.
                                    if (sharedItem != null && !TextUtils.isEmpty(sharedItem.getShareID())) {
                                        // this is SE FeedItem
                                        //2a if same position in redBlock is free put share to it
                                        if (blueBlock.indexOf(sharedItem) < redBlock.size()) {
                                            if (redBlock.get(blueBlock.indexOf(sharedItem)) == null) {
                                                redBlock.set(blueBlock.indexOf(sharedItem), sharedItem);
                                                continue;
                                            }
                                        }
                                        //2b up shared item to first not occupied place in red block
                                        boolean done = false;
                                        // Otherwise the first null slot in redBlock takes it.
                                        // Example: red [A, B, C] with no null slots, so done stays
                                        // false and the SE is appended at index 3.
                                        for (int i = 0; i < redBlock.size(); i++) {
                                            if (redBlock.get(i) == null) {
                                                redBlock.set(i, sharedItem);
                                                done = true;
                                                break;
                                            }
                                        }
                                        if (!done) {
                                            redBlock.add(sharedItem);
                                        }
                                        
                                    }
                                }
                               
                                // <io> store into SharedPreference
                                if(!redBlock.isEmpty()){
                            		// While SquareProfileTracker holds an id, the first entry is
                            		// dropped before caching; because redBlock is the reply list,
                            		// that entry is also missing from what the UI receives.
                            		if(!SquareProfileTracker.mHtcNewsId.isEmpty())
                            			redBlock.remove(0);
                                	setCachedFeedList(redBlock, FeedManager.this.mFeedType);
                                }else{
                                	setCachedFeedList(resultFeed, FeedManager.this.mFeedType);
                                }
                                // update cache
                                if (mFeedList != null) {
                            		// The same clear-or-append rule as in the replace branch above
                            		// applies to the merged list.
                            		if(SquareProfileTracker.mHtcNewsId.isEmpty()){
                            			FeedManager.this.mFeedList.clear();
                            		}
                                    // mFeedList then receives the merged block and is written
                                    // back, so the cache again ends up equal to the memory list.
                                    if(getCachedFeedList(FeedManager.this.mFeedType)!=null){ 
                                    	mFeedList.addAll(redBlock);
                                    	setCachedFeedList(mFeedList, FeedManager.this.mFeedType);
                                    }
                                }
                                
                                // the UI update
                                callbackFeedListReady(redBlock, false, false);
                            } else {
                                // background square update
                                // show the un-updated data
                                callbackFeedListReady(feedList, true, false);
                            }
                        }
                    }
                }
            } else {
                // The request string carried by the reply is what the listener gets as the error
                // message.
                FeedManager.this.callbackFeedListError(response.getRequest());
            }
        }

    };

    /**
     * update comment & like from server
     */
    int totalFetchCommentListCount = 0;
    /**
     * Replies counted so far in the current round, failed ones included.
     */
    int currentFetchCommentListCount = 0;
    /** the current round of comment requests; replies of earlier rounds are ignored */
    volatile int commentFetchRound = 0;
    /**
     * Comment pages keyed by share id; created lazily on the first reply and set to null after
     * delivery.
     */
    HashMap<String, List<CommentItem>> commentListMap = null;
    /**
     * Next-page token per share id; created lazily and kept across rounds, so later rounds update
     * the same map.
     */
    HashMap<String, String> nextCommentKeyMap = null;
    /**
     * Collects comment-list replies of one round and delivers the whole map once the reply count
     * reaches the request count.
     */
    GatewayResponse.Listener mOnCommentReadyListener = new GatewayResponse.Listener() {
        @Override
        public void onResponse(GatewayResponse response) {
            // Only 200 and 204 add comments; every other status still counts toward the total
            // below.
            if (response.getStatus() == 204 || response.getStatus() == 200) {
                @SuppressWarnings("unchecked")
                List<CommentItem> result = (List<CommentItem>) response.getResponse();
                if(commentListMap == null) {
                    commentListMap = new HashMap<String, List<CommentItem>>();
                }
                if(nextCommentKeyMap == null) {
                    nextCommentKeyMap = new HashMap<String, String>();
                }
                if(result != null && result.size() > 0) {
                    // The key comes from the first comment's share id, so an empty reply adds
                    // nothing because its share cannot be known.
                    String key = result.get(0).getShareId();
                    if(!commentListMap.containsKey(key)) {
                        // The first page for a share is stored as received; later pages for the
                        // same key are appended and the token is replaced.
                        commentListMap.put(key, (List<CommentItem>) response.getResponse());
                        // <data format> extract nextCommentKeyMap
                        nextCommentKeyMap.put(key, response.getNextToken());
                    } else {
                        result = commentListMap.get(key);
                        result.addAll((List<CommentItem>) response.getResponse());
                        commentListMap.put(key, result);
                        // <data format> extract nextCommentKeyMap
                        nextCommentKeyMap.put(key, response.getNextToken());
                    }
                }
            }
            // failed requests are counted as done as well
            FeedManager.this.currentFetchCommentListCount ++;
            // Example: three shares requested, so total is 3 and the third reply, whether
            // successful or not, triggers delivery.
            if(totalFetchCommentListCount == currentFetchCommentListCount) {
                // the job is done
                // update UI
                callbackCommentListMapReady(commentListMap, nextCommentKeyMap, true);
                // the delivered map is left to the UI, start a new one next time
                commentListMap = null;
                // Both counters go back to 0, so a reply arriving after delivery starts counting
                // from 1 against a total of 0 and no longer matches.
                currentFetchCommentListCount = 0;
                totalFetchCommentListCount = 0;
            }
        }
    };

    /**
     * update user profile from server
     */
    final void getCurrentUserProfile() {
        if (mFeedType == 1) {
            com.htc.zero.gateway.Gateways.getProfileGateway(mContext).getMyProfile(GatewayResponse.toProfileListener("profile/me", new GatewayResponse.Listener() {
                @Override
                public void onResponse(GatewayResponse response) {
                    Log.d(TAG, "onResponse profile");
                    if(null != response && null != response.getResponse()) {
                        Log.d(TAG, "onResponse profile response is : "+ response.getStatus());
                        // Only a reply with a non-null body reaches initProfile; otherwise, with
                        // the test setting on, the request string is shown as a toast.
                        initProfile((ProfileItem) response.getResponse());
                    } else {
                        if(ZeroSettings.getInstance(mContext).getTest() && null != response && null != response.getRequest()) {
                            Toast.makeText(mContext, response.getRequest(), Toast.LENGTH_LONG).show();
                        }   
                    }
                    if(ZeroSettings.getInstance(mContext).getTest()) {
                        Log.d(TAG, "[n.onResponse]response.getRequest() : " + ((response == null)? null : response.getRequest()));
                    }
                    return ;                                    
                }
                
            }));
        }else if(mFeedType == 2){
        	// only requested when no account id is given
        	if(!TextUtils.isEmpty(mAccountId)){
        		return ;
        	}
    		// Reached only when mAccountId is empty, so that empty value is what the profile
    		// gateway receives.
    		com.htc.zero.gateway.Gateways.getProfileGateway(mContext).getProfile(mAccountId, GatewayResponse.toProfileListener("profile", new GatewayResponse.Listener() {

    			@Override
    			public void onResponse(GatewayResponse response) {
                    Log.d(TAG, "onResponse profile mAccountId");
                    if(null != response && null != response.getResponse()) {
                        Log.d(TAG, "onResponse profile mAccountId is : "+ response.getStatus());
                        initProfile((ProfileItem) response.getResponse());
                    } else {
                        if(ZeroSettings.getInstance(mContext).getTest() && null != response && null != response.getRequest()) {
                            Toast.makeText(mContext, response.getRequest(), Toast.LENGTH_LONG).show();
                        }   
                    }
                    if(ZeroSettings.getInstance(mContext).getTest()) {
                        Log.d(TAG, "[n.onResponse]response.getRequest() : " + ((response == null)? null : response.getRequest()));
                    }
                    return ;                                    					
    			}
    		}));
        }
    }
    

    /**
     * Saves the user's names, display name and avatar into ZeroSettings and applies the avatar to
     * every posting feed. Example: first name "Ann" and last name "" give "Ann ", which is trimmed
     * to "Ann".
     */
    final void initProfile(ProfileItem profileItem) {
        mMyAccountProfile = profileItem;
        String userName = null;
        if(!TextUtils.isEmpty(profileItem.getFirstName())
            || !TextUtils.isEmpty(profileItem.getLastName())) {
            userName = profileItem.getFirstName() + " " + profileItem.getLastName();
            ZeroSettings.getInstance(mContext).setMyProfileLastName(profileItem.getLastName());
            ZeroSettings.getInstance(mContext).setMyProfileFirstName(profileItem.getFirstName());
        }
        // The thumbnail URL is preferred; the full profile picture is used only when the thumbnail
        // is empty, and nothing is saved when both are empty.
        String dpAvatar = profileItem.getThumbnailUrl();

        // if there is no thumbnail url, use the profile picture.
        if(TextUtils.isEmpty(dpAvatar)) {
            dpAvatar = profileItem.getProfilePicture();
        }
        if(!(userName == null || userName.isEmpty())) {
            userName = userName.trim();
            ZeroSettings.getInstance(mContext).setMyProfile(userName);
        }
        if (!TextUtils.isEmpty(dpAvatar)) {
            ZeroSettings.getInstance(mContext).setMyProfilePicture(dpAvatar);
        }
        // Iterates the shared static map; iterators of ConcurrentSkipListMap are weakly
        // consistent, so feeds added or removed meanwhile do not throw.
        Iterator it = FeedManager.mPostingFeeds.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<Integer, FeedItem> pairs = (Map.Entry<Integer, FeedItem>) it.next();
            FeedItem feedToUpdatePro = pairs.getValue();
            if(feedToUpdatePro != null && !TextUtils.isEmpty(dpAvatar)) {
                feedToUpdatePro.setDisplayAvatarLink(dpAvatar);
            }
        }
    }

    // =========================================================================
    // Notifications
    // =========================================================================

   public static final SparseIntArray ERROR_TITLE_RES;
   public static final SparseIntArray ERROR_MSG_RES;

   static
   {
       ERROR_TITLE_RES = new SparseIntArray();
       ERROR_MSG_RES = new SparseIntArray();

       ERROR_TITLE_RES.put(103, R.string.feed_error_upload_failed_title);
       ERROR_MSG_RES.put(103, R.string.dialog_upload_files_failed_content1);

       ERROR_TITLE_RES.put(102, R.string.feed_error_create_folder_title);
       ERROR_MSG_RES.put(102, R.string.feed_error_create_folder_message);

       ERROR_TITLE_RES.put(104, R.string.feed_error_upload_failed_title);
       ERROR_MSG_RES.put(104, R.string.feed_error_upload_failed_message);

       ERROR_TITLE_RES.put(101, R.string.feed_error_network_title);
       ERROR_MSG_RES.put(101, R.string.feed_error_upload_failed_message);
       
       ERROR_TITLE_RES.put(107, R.string.feed_error_exceed_storage_title);
       ERROR_MSG_RES.put(107, R.string.feed_error_exceed_storage_message);
   }

    // =========================================================================
    // Menu operations
    // =========================================================================
    public void remove(int feedID) {
        Log.d(TAG, "remove : " + feedID);
        removeFeedRecord(null, feedID);
        callbackFeedStateChanged(feedID, 6);
    }

    /**
     * Must be called when the list goes away, or the manager keeps receiving PostFeedHelper and
     * dispatcher updates. Only types 1 and 2 registered with PostFeedHelper, so only they
     * deregister.
     */
    public void release() {
        Log.d(TAG, "release");
        if((mFeedType == 1
            || mFeedType == 2) && mPFHelper != null) {
            mPFHelper.deleteObserver(this);
            Log.d(TAG, "mPFHelper.countObservers() = " + mPFHelper.countObservers());
            // With no observers left the shared helper is dropped; the next constructor or
            // checkPFHelper gets one again through PostFeedHelper.getInstance.
            if(mPFHelper.countObservers() == 0) {
                mPFHelper = null;
            }
        }
        FeedManagerTaskDispatcher.getInstance(mContext).deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A remix being deleted (notifyDeletingRemix) reaches the listener as a delete action
        // with the deletion state in place of the feed id.
        if (data instanceof Bundle) {
            Bundle remix = (Bundle) data;
            // The FeedItem is built only to carry the collaborate id and share id to the listener.
            FeedItem item = new FeedItem();
            item.setCollaborateId(remix.getString("collaborate_id"));
            item.setShareID(remix.getString("share_id"));
            callbackFeedDeleteAction(item.getShareID(), remix.getInt("state"), item);
            return;
        }
        if (data instanceof FeedItem) {
            final FeedItem cachedFeed = (FeedItem) data;
            // Runs on the serial executor, so feed updates are handled one at a time in the order
            // they were queued with this process's other serial tasks.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Log.d(TAG, String.format("[onNewCachedFeedAdded]: feedId=%s, state=%s", cachedFeed.getFeedID(), cachedFeed.getStatus()));

                    //UI callback: add a new item. Adds to head
                    if (cachedFeed.getFeedID() == 0) {
                        // A feed id of 0 is reported as a new feed for the head of the list, and
                        // no state mapping is done.
                        callbackNewFeedCreate(cachedFeed);
                        return null;
                    }

                    int errorTitle;
                    int errorMessage;
                    if (TextUtils.isEmpty(cachedFeed.getCollaborateId())){
                        //the media was removed.
                        removeFeedRecord(mContext, cachedFeed.getFeedID());
                        callbackFeedDeleteAction(cachedFeed.getShareID(), cachedFeed.getFeedID(), cachedFeed);
                        return null;
                    } 
                    // The status picks the title and message resources shown on the item; the
                    // failed case checks the add-media flag and the locker-full error code.
                    switch (cachedFeed.getStatus()) {
                            case FeedItem.FEED_STATE_POSTING:
                                errorTitle = R.string.posting_title;
                                errorMessage = R.string.posting_msg;
                                break;
                            case DelayPostHelper.STATE_WAIT_FOR_CONNECTION:
                            case FeedItem.FEED_STATE_WAITING:
                                errorTitle = R.string.posting_waiting_title;
                                errorMessage = R.string.posting_waiting_msg;
                                break;
                            case DelayPostHelper.STATE_RETRY_LATER:
                                errorTitle = R.string.posting_delayed_title;
                                errorMessage = R.string.posting_delayed_msg;
                                break;
                            case FeedItem.FEED_STATE_COMPLETE:
                                errorTitle = R.string.posting_title;
                                errorMessage = R.string.posting_msg;
                                break;
                            case FeedItem.FEED_STATE_FAILED:
                                errorTitle = R.string.posting_failed_title;
                                errorMessage = R.string.posting_failed_msg;
                                // A failed add-media post gets its own text unless the error is a
                                // full locker, which always wins with the locker texts below.
                                if (cachedFeed.isAddMedia() 
                                        && cachedFeed.getErrorCode() != FeedItem.ERROR_LOCKER_FULL){
                                    errorTitle = R.string.add_media_title;
                                    errorMessage = R.string.add_media_msg;
                                }
                                
                                if (cachedFeed.getErrorCode() == FeedItem.ERROR_LOCKER_FULL) {
                                    errorTitle = R.string.over_locker_title;
                                    errorMessage = R.string.over_locker_msg;
                                }
                                break;
                            case FeedItem.FEED_STATE_DELETE:
                                errorTitle = R.string.delete_media_title;
                                errorMessage = R.string.delete_media_msg;
                                break;
                            case FeedItem.FEED_STATE_DEFAULT:
                            default:
                                errorTitle = 0;
                                errorMessage = 0;
                                break;
                    }
            
                    FeedItem showItem;
                    // showItem is the same object that was passed in, so the setters below change
                    // the notified item itself.
                    showItem = cachedFeed;
                    showItem.setErrorTitle(errorTitle);
                    showItem.setErrorMessage(errorMessage);
                    // A zero title, from the default state or an unknown status, also clears the
                    // item's collaborate id.
                    if (errorTitle == 0) { //null
                        showItem.setCollaborateId(null);
                    }
                    if (showItem.getStatus() == FeedItem.FEED_STATE_FAILED) {
                        String logInfo = String.format("%s: id=%s, video id=%s, path=%s, status=%s, share id=%s", LogHelper.getMethodName(),
                                cachedFeed.getFeedID(), cachedFeed.getProjectID(), cachedFeed.getDisplayVideoPath(),
                                cachedFeed.getStatus(), cachedFeed.getShareID());
                        
                        Log.d(TAG, logInfo);
                        LogHelper.logError(TAG, logInfo);
                    } 
                                            
                    // Only the id and status reach the listener; title and message travel on the
                    // item object set above.
                    callbackFeedStateChanged(showItem.getFeedID(), showItem.getStatus());
                    return null;
                }
                
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Private; the factories pick the type. Types 1 and 2 observe the shared PostFeedHelper and
     * fetch the profile on the serial executor, and every type observes the dispatcher.
     */
    private FeedManager(Context context, FeedManagerListener listener, int feedListType, String accountId) {
        mFeedType = feedListType;
        mAccountId = accountId;
        mContext = context.getApplicationContext();
        // Created once and shared, so later instances reuse the helper made by the first one.
        if(mPFHelper == null) {
            mPFHelper = PostFeedHelper.getInstance(mContext);
        }
        if(mFeedType == 1 || mFeedType == 2) {
            mPFHelper.addObserver(this);
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    getCurrentUserProfile();
                    return null;
                }
                
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        FeedManagerTaskDispatcher.getInstance(mContext).addObserver(this);
        this.mListener = listener;
        this.mCLHelper = CommentLikeHelper.getInstance(mContext);
        this.mBLHelper = BlockListHelper.getInstance(mContext);
        // Uses the passed context's main looper, which is the same looper for an activity and its
        // application.
        mMainThreadHandler = new Handler(context.getMainLooper());
    }
    
    /**
     * Type 2 list for accountId; a non-empty id stops the profile fetch in getCurrentUserProfile.
     */
    public static FeedManager getProfileFeedManager(Context context, FeedManagerListener listener, String accountId) {
        return new FeedManager(context, listener, 2, accountId);        
    }

    /**
     * Type 3 list; it does not observe PostFeedHelper and fetches no profile.
     */
    public static FeedManager getDiscoverFeedManager(Context context, FeedManagerListener listener) {
        return new FeedManager(context, listener, 3, null);        
    }

    /**
     * Type 1 list; it observes posting feeds, fetches the own profile and reconciles posting feeds
     * on every head request.
     */
    public static FeedManager getMyFeedManager(Context context, FeedManagerListener listener) {
        return new FeedManager(context, listener, 1, null);
    }

    /**
     * Loads the cache off the main thread, rebuilds mFeedList from it and reports it with isCached
     * true; with no cache mFeedList becomes empty and the listener receives null.
     */
    public void getCachedFeedList() {
        Log.d(TAG, String.format("getCachedFeedList()"));
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<FeedItem> feedList = getCachedFeedList(mFeedType);
                mFeedList = feedList != null
                        ? new CopyOnWriteArrayList<FeedItem>(feedList) : new CopyOnWriteArrayList<FeedItem>();
                callbackFeedListReady(feedList, true, false);
                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Synchronous read of stored counts from CommentLikeHelper for the items that have a
     * ShareFeed; returns null when the helper is missing.
     */
    public HashMap<String, CountData> getCachedCommentLikeCountList(List<FeedItem> feedList) {
        Log.d(TAG, String.format("getCachedCommentLikeCountList(%s)", Integer.valueOf(feedList != null ? feedList.size() : 0)));
        return getCachedCommentLikeData(feedList, mFeedType);
    }

    /**
     * Resets paging so the reply takes the head-page branch; type 1 first reconciles posting feeds
     * with the server inside the same background task, before the page is requested.
     */
    public void getHeadFeedList() {
        Log.d(TAG, String.format("getHeadFeedList(%s)", Integer.valueOf(mFeedType)));
        mNextFeedKey = null;
        mIsNextFeedList = false;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (mFeedType == 1) {
                    updatePostingFeedsFromServer();
                }
                getFeedList(onFeedDataReadyListener, mFeedType, mAccountId, null);
                return null;
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Uses the token of the last successful page; an empty token ends in callbackFeedListError
     * instead of a request.
     */
    public void getNextFeedList() {
        Log.d(TAG, String.format("getNextFeedList()"));
        getNextFeedList(mNextFeedKey, mFeedType);
    }

    public void getCommentLikeCountList(List<FeedItem> feedList) {
        Log.d(TAG, String.format("getCommentLikeCountList(%s)", Integer.valueOf(feedList != null ? feedList.size() : 0)));
        getCommentLikeData(feedList, mFeedType);
    }

    /**
     * Also used by getFeedList as the source name of each page's GatewayResponse.
     */
    public String getPageName() {
        String pageName;
        switch (mFeedType) {
            case 1:
                pageName = "feed_mine";
                break;
            case 2:
                pageName = "feed_profile";
                break;
            case 3:
                pageName = "feed_discover";
                break;
            default:
                pageName = "";
                break;
        }
        return pageName;
    }

    /**
     * Stores the list as Gson JSON under one preference file and key per type; a null list leaves
     * the cache unchanged, and commit writes synchronously so a following read sees the new data.
     */
    final void setCachedFeedList(List<FeedItem> feedList, int feedType) {
        String prefName = null;
        Log.d(TAG,
                String.format("setCachedFeedList(%s, %s)", Integer.valueOf(feedList != null ? feedList.size() : 0),
                Integer.valueOf(feedType)));
        if (feedList == null) {
            Log.d(TAG, "feed list is null");
        } else {
            String dataKey;
            switch (feedType) {
                case 1:
                    prefName = "feedlist";
                    dataKey = "feeddata";
                    break;
                case 2:
                    prefName = "profilelist";
                    dataKey = "profiledata";
                    break;
                case 3:
                    prefName = "discoverlist";
                    dataKey = "discoverdata";
                    break;
                default:
                    Log.e(TAG, String.format("Undefined case %s!", Integer.valueOf(feedType)));
                    dataKey = null;
                    break;
            }
            if (mContext != null) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(prefName, 0).edit();
                if (editor != null) {
                    Log.d(TAG, String.format("save feed list (%s) into SharedPreference", Integer.valueOf(feedList.size())));
                    Type type = new TypeToken<List<FeedItem>>() {}.getType();
                    editor.putString(dataKey, new Gson().toJson(feedList, type));
                    editor.commit();
                }
            }
        }
    }

    /**
     * hasMore is read from mNextFeedKey when the runnable runs on the main thread, not when the
     * call was made.
     */
    final void callbackFeedListReady(final List<FeedItem> feedList, final boolean isCached, final boolean isError) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFeedListReady(feedList, !TextUtils.isEmpty(mNextFeedKey), isCached);
                }
            });
        }
    }

    final void callbackFeedListError(final String message) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFeedListError(message);
                }
            });
        }
    }

    /**
     * The count map from the gateway is handed to the listener as the same object, once per cls
     * server request.
     */
    final void callbackCommentLikeReady(final HashMap<String, CountData> countMap, final boolean isDone) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCommentLikeReady(countMap, isDone);
                }
            });
        }
    }

    /**
     * The same map objects the comment listener filled are passed on; commentListMap is set to
     * null afterwards, so the listener keeps that map while nextCommentKeyMap stays in use here.
     */
    final void callbackCommentListMapReady(final HashMap<String, List<CommentItem>> commentMap,
            final HashMap<String, String> nextKeyMap, final boolean isDone) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCommentListMapReady(commentMap, nextKeyMap, isDone);
                }
            });
        }
    }

    final void callbackAllLikeStateReady(final HashMap<String, Boolean> likeMap, final boolean isDone) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAllLikeStateReady(likeMap, isDone);
                }
            });
        }
    }

    final void callbackFeedStateChanged(final int feedID, final int state) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFeedStateChanged(feedID, state);
                }
            });
        }
    }

    final void callbackNewFeedCreate(final FeedItem item) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onNewFeedCreate(item);
                }
            });
        }
    }

    final void callbackFeedCreateComplete(final int feedID, final FeedItem item) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFeedCreateComplete(feedID, item);
                }
            });
        }
    }

    final void callbackFeedError(final int feedID, final int state, final int errorTitle, final int errorMessage) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFeedError(feedID, state, errorTitle, errorMessage);
                }
            });
        }
    }

    final void callbackFeedDeleteAction(final String shareID, final int feedID, final FeedItem item) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFeedDeleteAction(shareID, feedID, item);
                }
            });
        }
    }

    final void callbackonServerMessage(final int code, final String message) {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onServerMessage(code, message);
                }
            });
        }
    }

    /**
     * The preference file follows this manager's mFeedType, while feedType only decides the block
     * filter; callers in this class pass mFeedType.
     */
    final List<FeedItem> getCachedFeedList(int feedType) {
        List<FeedItem> feedList = null;
        Log.d(TAG, String.format("getCachedFeedList(%s)", Integer.valueOf(feedType)));
        String dataKey;
        String prefName;
        switch (mFeedType) {
            case 1:
                prefName = "feedlist";
                dataKey = "feeddata";
                break;
            case 2:
                prefName = "profilelist";
                dataKey = "profiledata";
                break;
            case 3:
                prefName = "discoverlist";
                dataKey = "discoverdata";
                break;
            default:
                Log.e(TAG, String.format("Undefined case %s!", Integer.valueOf(mFeedType)));
                dataKey = null;
                prefName = null;
                break;
        }
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(prefName, 0);
            if (sharedPreferences != null) {
                String json = sharedPreferences.getString(dataKey, null);
                if (json != null) {
                    Type type = new TypeToken<List<FeedItem>>() {}.getType();
                    feedList = new Gson().fromJson(json, type);
                }
            }
        }
        // the discover list hides the blocked collaborations
        if (feedType == 3 && feedList != null) {
            // Example: blocked ids {"c1"} and a cached list with collaborate ids [c1, c2] leave
            // [c2]; Gson builds the List as an ArrayList, so iterator.remove works.
            Set<String> blockedIds = mBLHelper.getBlockList().keySet();
            if (blockedIds != null && blockedIds.size() != 0) {
                Iterator<FeedItem> iterator = feedList.iterator();
                while (iterator.hasNext()) {
                    if (blockedIds.contains(iterator.next().getCollaborateId())) {
                        iterator.remove();
                    }
                }
            } else {
                Log.d(TAG, "no black list");
            }
        }
        return feedList;
    }

    /**
     * Requests a page of feed type 1 (my collaborations), 2 (accountId's profile) or 3 (trending);
     * a null key asks for the head page. The page reaches listener as a GatewayResponse.
     */
    private void getFeedList(final GatewayResponse.Listener listener, int feedType, String accountId,
            String nextKey) {
        // The page name is captured as the source tag, and the local class adapts both gateway
        // listener interfaces: pages go to listener and server messages go to
        // callbackonServerMessage.
        final String source = getPageName();
        class PageListener implements com.htc.zero.gateway.CollaborateFeedsListener, FeedListener {
            @Override
            public void onDataReady(CollaborateGateway.FeedData data) {
                listener.onResponse(GatewayResponse.ofFeedData(source, data));
            }

            @Override
            public void onServerMessage(int serverCode, String serverMessage) {
                callbackonServerMessage(serverCode, serverMessage);
            }
        }
        PageListener pageListener = new PageListener();
        switch (feedType) {
            case 2:
                if (nextKey == null) {
                    com.htc.zero.gateway.Gateways.getProfileGateway(mContext).getHeadFeeds(accountId, pageListener);
                } else {
                    com.htc.zero.gateway.Gateways.getProfileGateway(mContext).getNextFeeds(accountId, nextKey, pageListener);
                }
                break;
            case 3:
                // The trending gateway takes the key directly, so null asks for the first page;
                // the 2 and the page size are passed as they stand.
                com.htc.zero.gateway.Gateways.getTrendingGateway(mContext).getTrendingFeeds(2, CollaborateGatewayImpl.DEFAULT_FEEDS_PER_PAGE,
                        nextKey, pageListener);
                break;
            default:
                // Type 1 and any other value use the collaborate gateway, with null meaning the
                // head page.
                if (nextKey == null) {
                    com.htc.zero.gateway.Gateways.getCollaborateGateway(mContext).getHeadFeeds(pageListener);
                } else {
                    com.htc.zero.gateway.Gateways.getCollaborateGateway(mContext).getNextFeeds(nextKey, pageListener);
                }
                break;
        }
    }

    /**
     * mIsNextFeedList is set before the task is queued, so the reply takes the append branch; it
     * stays true until getHeadFeedList resets it or a 204 reply arrives.
     */
    private void getNextFeedList(final String nextKey, final int feedType) {
        Log.d(TAG, String.format("getNextFeedList(%s, %s)", nextKey, Integer.valueOf(feedType)));
        if (TextUtils.isEmpty(nextKey)) {
            callbackFeedListError("The next feed key is null or empty!");
        } else {
            mIsNextFeedList = true;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    getFeedList(onFeedDataReadyListener, feedType, mAccountId, nextKey);
                    return null;
                }

            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Collects share ids only from items with a ShareFeed; a null list gives an empty result.
     */
    private ArrayList<String> getShareIdList(List<FeedItem> feedList) {
        Log.d(TAG, String.format("getShareIdList(%s)", Integer.valueOf(feedList != null ? feedList.size() : 0)));
        ArrayList<String> shareIds = new ArrayList<String>();
        if (feedList != null) {
            for (FeedItem item : feedList) {
                if (item != null && item.getShareFeed() != null) {
                    shareIds.add(item.getShareFeed().getShareId());
                }
            }
        }
        return shareIds;
    }

    /**
     * Groups share ids by their cls server so each server gets one count request and one
     * like-status request; feedList must not be null.
     */
    private MultiMap<String, String> getShareIdMapList(List<FeedItem> feedList) {
        Log.d(TAG, String.format("getShareIdMapList(%s)", Integer.valueOf(feedList != null ? feedList.size() : 0)));
        MultiMap<String, String> shareIdMap = new MultiMap<String, String>();
        for (FeedItem item : feedList) {
            if (item != null && item.getShareFeed() != null) {
                shareIdMap.put(item.getShareFeed().getClsServer(), item.getShareFeed().getShareId());
            }
        }
        return shareIdMap;
    }

    private HashMap<String, CountData> getCachedCommentLikeData(List<FeedItem> feedList, int feedType) {
        Log.d(TAG,
                String.format("getCachedCommentLikeData(%s, %s)", Integer.valueOf(feedList != null ? feedList.size() : 0),
                Integer.valueOf(feedType)));
        HashMap<String, CountData> commentLikeCountByShareId;
        if (mCLHelper != null) {
            ArrayList<String> shareIdList = getShareIdList(feedList);
            commentLikeCountByShareId = mCLHelper.getCommentLikeCountByShareId(shareIdList);
        } else {
            commentLikeCountByShareId = null;
        }
        return commentLikeCountByShareId;
    }

    /**
     * For each cls server, requests like counts and like states; then starts a new comment round
     * with five comments per share. The return value is always null.
     */
    private HashMap<String, CountData> getCommentLikeData(List<FeedItem> feedList, int feedType) {
        Log.d(TAG,
                String.format("getCommentLikeData(%s, %s)", Integer.valueOf(feedList != null ? feedList.size() : 0),
                Integer.valueOf(feedType)));
        Log.d(TAG, "[mUpdateFeedListHandler] get comments & likes");
        // A list whose first item is null is skipped entirely, including the comment round.
        if (feedList != null && feedList.size() > 0 && feedList.get(0) != null) {
            MultiMap<String, String> shareIdMapList = getShareIdMapList(feedList);
            CommentLikeGatewayImpl gateway = CommentLikeGatewayImpl.getInstance(mContext);
            for (String clsServer : shareIdMapList.keySet()) {
                final List<String> shareIds = shareIdMapList.get(clsServer);
                gateway.getCommentLikeCount(new GatewayResponse.Listener() {
                    @Override
                    public void onResponse(GatewayResponse response) {
                        Log.d(TAG, "comment like count of " + shareIds.size() + " shares");
                        if (response != null && response.getStatus() < 300) {
                            callbackCommentLikeReady((HashMap<String, CountData>) response.getResponse(), true);
                        }
                    }
                }, shareIds, clsServer);
                gateway.checkAllLikesStatus(new GatewayResponse.Listener() {
                    @Override
                    public void onResponse(GatewayResponse response) {
                        Log.d(TAG, "like status of " + shareIds.size() + " shares");
                        if (response != null && response.getStatus() < 300) {
                            callbackAllLikeStateReady((HashMap<String, Boolean>) response.getResponse(), true);
                        }
                    }
                }, shareIds, clsServer);
            }
            // Counters are reset after the count requests are sent but before the comment
            // requests, so the new round counts from 0.
            totalFetchCommentListCount = 0;
            currentFetchCommentListCount = 0;
            if (commentListMap != null) {
                commentListMap.clear();
            }
            // Replies from an earlier round fail the round check and neither touch the maps nor
            // bump the counter.
            final int round = ++commentFetchRound;
            GatewayResponse.Listener roundListener = new GatewayResponse.Listener() {
                @Override
                public void onResponse(GatewayResponse response) {
                    // replies that belong to an earlier round are dropped
                    if (round == commentFetchRound) {
                        mOnCommentReadyListener.onResponse(response);
                    }
                }
            };
            // Example: four items, three with a ShareFeed, give a total of 3. If no item has a
            // ShareFeed the total stays 0 and no map is delivered.
            for (FeedItem item : feedList) {
                if (item != null && item.getShareFeed() != null) {
                    gateway.getComments(roundListener, item.getShareFeed(), 5, null);
                    totalFetchCommentListCount++;
                }
            }
        }
        return null;
    }

    /**
     * Lets the static entry points work before any manager exists; mContext is set only while
     * null, and the helper is created only while null.
     */
    private static void checkPFHelper(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (mPFHelper == null) {
            mPFHelper = PostFeedHelper.getInstance(mContext);
        }
    }
    
    /**
     * Posting feeds keyed by feed id, sorted by id, shared by all managers and safe to iterate
     * while other threads change it.
     */
    static ConcurrentSkipListMap<Integer, FeedItem> mPostingFeeds = new ConcurrentSkipListMap<Integer, FeedItem>();

    /**
     * Tells every feed list that the remix shareId of collaborateId is being deleted (201), was
     * deleted (203) or could not be deleted (204).
     */
    public static void notifyDeletingRemix(Context context, String collaborateId, String shareId, int state) {
        // Every manager observing the dispatcher receives this Bundle in update() and reports it
        // as a delete action with the state in place of the feed id.
        Bundle remix = new Bundle();
        remix.putString("collaborate_id", collaborateId);
        remix.putString("share_id", shareId);
        remix.putInt("state", state);
        FeedManagerTaskDispatcher.getInstance(context).dispatch(remix);
    }

    /**
     * A new posting feed: kept in memory and written through PostFeedHelper, whose observers (the
     * feed managers) show it.
     */
    public static void addFeedRecord(Context context, int feedID, FeedItem item) {
        Log.d(TAG, "addFeedRecord : feedID " + feedID);
        checkPFHelper(context);
        // The item goes into memory first, then into the persistent record; a missing ShareFeed is
        // replaced by an empty one so its getters can be called, and the cover is stored as JSON.
        mPostingFeeds.put(Integer.valueOf(feedID), item);
        ShareFeed sf = item.getShareFeed() != null ? item.getShareFeed() : new ShareFeed();
        mPFHelper.updateFeedRecord(feedID, item.getStatus(), item.getErrorCode(), item.getErrorTitle(),
                item.getErrorMessage(), item.getShareID(), item.getCollaborateId(), item.getProjectID(),
                item.getDisplayAvatarLink(), sf.getFirstName(), sf.getLastName(), sf.getTitle(),
                sf.getDescription(), item.isPublic(), item.getVHBundle(), item.getSQLWhere(),
                new Gson().toJson(item.getCover()), true);
    }

    /**
     * A frame of the video at path, or null when it cannot be read.
     */
    public static Bitmap createVideoThumbnail(String path) {
        // MINI_KIND asks the platform for a small thumbnail.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Removes the feed from memory and then from PostFeedHelper; context may be null only if
     * mContext is already set.
     */
    public static void removeFeedRecord(Context context, int feedID){
        Log.d(TAG, "removeFeedRecord : feedID "+feedID);
        checkPFHelper(context);
        mPostingFeeds.remove(Integer.valueOf(feedID));
        if(mPFHelper != null){
            mPFHelper.removeFeedRecord(feedID);
        }
    }
    /**
     * Serialized on the shared helper together with getFeedItemById and triggerShareFeedRecord.
     * Only feeds present in mPostingFeeds are updated; otherwise it returns early and the
     * persisted record is left unchanged.
     */
    public static void updateFeedRecord(Context context, int feedID, int feedState,
            int errorCode, String shareID, String collaborateID, String projectID, String displayAvatarLink,
            Bundle extrasBundle, String sqlWhere, String JSONMedia){
        Log.d(TAG, "[updateFeedRecord] feedID: " + feedID + ", state: " +feedState);
        checkPFHelper(context);

        synchronized(mPFHelper) {
            FeedItem feed = mPostingFeeds.get(feedID);
            if (feed == null) {
                Log.w(TAG, "[updateFeedRecord] feed item is null");
                return ;
            }

            feed.setStatus(feedState);
            feed.setErrorCode(errorCode);
            // Title and message come from the error-code tables: code 104 gives the upload-failed
            // title and message, while -1 or any unlisted code gives 0 for both.
            feed.setErrorTitle(FeedManager.ERROR_TITLE_RES.get(errorCode));
            feed.setErrorMessage(FeedManager.ERROR_MSG_RES.get(errorCode));
            // Null or empty arguments leave the current fields, so callers pass null for anything
            // that should not change.
            if (!TextUtils.isEmpty(shareID)) {
                feed.setShareID(shareID);
                if (feed.getShareFeed() != null) {
                    feed.getShareFeed().setShareId(shareID);
                }
            }
            if (!TextUtils.isEmpty(collaborateID)) {
                feed.setCollaborateId(collaborateID);
            }
            if (!TextUtils.isEmpty(projectID)) {
                feed.setProjectID(projectID);
            }
            if(!TextUtils.isEmpty(displayAvatarLink)) {
                feed.setDisplayAvatarLink(displayAvatarLink);
            }
            if (extrasBundle != null) {
                feed.setVHBundle(extrasBundle);
            }
            if (! TextUtils.isEmpty(sqlWhere)) {
                feed.setSQLWhere(sqlWhere);
            }
            
            if (! TextUtils.isEmpty(JSONMedia)) {
                MediaItem media = new Gson().fromJson(JSONMedia, MediaItem.class);
                feed.setCover(media);
            }
            
            if (mPFHelper != null) {
                // The names, title and description are passed as null and isPublic as true, while
                // the other arguments are passed on unchanged.
                mPFHelper.updateFeedRecord(feedID, feedState, errorCode,
                        FeedManager.ERROR_TITLE_RES.get(errorCode), FeedManager.ERROR_MSG_RES.get(errorCode),
                         shareID, collaborateID, projectID, displayAvatarLink, null, null, null,
                        null, true, extrasBundle, sqlWhere, JSONMedia, true);
            }
        }
    }

    /**
     * Checks feeds in status 2 against the server: those without a share id are dropped, server
     * status 3 drops the feed, and server status 4 marks it state 4 with error 104. getShareStatus
     * is called synchronously, so this runs only off the main thread.
     */
    final void updatePostingFeedsFromServer() {
        List<String> shareIds = new ArrayList<String>();
        for (Map.Entry<Integer, FeedItem> entry : mPostingFeeds.entrySet()) {
            if (entry.getValue().getStatus() == 2) {
                if (TextUtils.isEmpty(entry.getValue().getShareID())) {
                    // Removing entries while iterating is allowed by ConcurrentSkipListMap.
                    removeFeedRecord(null, entry.getValue().getFeedID());
                    continue;
                }
                shareIds.add(entry.getValue().getShareID());
            }
        }
        if (shareIds.size() != 0) {
            Log.d(TAG, "[updatePostingFeedsFromServer] : shareIds  " + shareIds);
            HashMap<String, Integer> shareStatus = com.htc.zero.gateway.Gateways.getShareGateway(mContext).getShareStatus(shareIds);
            List<String> doneShareIds = new ArrayList<String>();
            List<String> failedShareIds = new ArrayList<String>();
            for (String shareID : shareStatus.keySet()) {
                Log.d(TAG, "idx: " + shareID + " status: " + shareStatus.get(shareID));
                // Example: shareStatus {"s1": 3, "s2": 4} puts s1 in doneShareIds and s2 in
                // failedShareIds; any other status leaves the feed untouched.
                if (shareStatus.get(shareID).intValue() == 3) {
                    doneShareIds.add(shareID);
                    delayPostShare(shareID);
                    continue;
                }
                if (shareStatus.get(shareID).intValue() == 4) {
                    failedShareIds.add(shareID);
                }
            }
            // Matches by share id because the server answer has no feed ids; a feed whose share id
            // appears in neither list is left as is.
            for (Map.Entry<Integer, FeedItem> entry : mPostingFeeds.entrySet()) {
                String shareID = entry.getValue().getShareID();
                for (String doneId : doneShareIds) {
                    if (doneId.equals(shareID)) {
                        removeFeedRecord(null, entry.getValue().getFeedID());
                        break;
                    }
                }
                for (String failedId : failedShareIds) {
                    if (failedId.equals(shareID)) {
                        updateFeedRecord(null, entry.getValue().getFeedID(), 4, 104, null, null, null, null, null, null,
                                null);
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "[updatePostingFeedsFromServer] : shareIds null");
        }
    }

    /**
     * The memory copy is answered at once; only a feed missing from memory is looked up through
     * PostFeedHelper, whose answer reaches listener later.
     */
    public static void getFeedItemById(Context context, int feedID, com.htc.zero.logdata.FeedRecordListener listener){
        Log.d(TAG, "[getFeedItemById]feedID "+feedID);
        checkPFHelper(context);
        synchronized(mPFHelper) {
            FeedItem fItem = mPostingFeeds.get(Integer.valueOf(feedID));
            if (fItem == null && mPFHelper != null){
                mPFHelper.getFeedRecord(listener, feedID);
            } else {
                listener.onQueryResult(fItem);
            }
        }
    }
    /**
     * The feed is resolved the same way as in getFeedItemById, then handed to retryFeedRecord.
     */
    public static void triggerShareFeedRecord(Context context, int feedID){
        Log.d(TAG, "triggerShareFeedRecord : feedID "+feedID);
        checkPFHelper(context);
        synchronized(mPFHelper) {
            FeedItem fItem = mPostingFeeds.get(Integer.valueOf(feedID));
            if (fItem == null && mPFHelper != null){
                mPFHelper.getFeedRecord(new com.htc.zero.logdata.FeedRecordListener(){
                    @Override
                    public void onQueryResult(FeedItem item) {
                        retryFeedRecord(item);
                    }
                }, feedID);
            } else {
                retryFeedRecord(fItem);
            }
        }
    }
    /**
     * Rebuilds the share intent from the saved VH bundle and relaunches the share service;
     * afterwards, whatever happened, it cancels the feed's notification and sets the record to
     * state 6 with error -1. It returns early while mContext is null.
     */
    public static void retryFeedRecord(FeedItem fItem){
        Log.d(TAG, "retryFeedRecord : feedID "+fItem.getFeedID());
        if(mContext == null){
            return;
        }

        Intent it = new Intent();
        try{
            ArrayList collaboratorList;
            if(fItem.getVHBundle().containsKey("extra_list")){
                collaboratorList = fItem.getVHBundle().getParcelableArrayList("extra_list");
            }
            else{
                collaboratorList = new ArrayList();
            }
            Log.d(TAG, "retryFeedRecord status "+fItem.getStatus());

            if(fItem.getVHBundle() != null) {
                it.putExtras(fItem.getVHBundle());
            }

            // The SE path runs when the collaborate id does not contain "temp" and the saved
            // collaborator list is not empty. Example: an id containing "temp" always takes the CE
            // path below.
            if(!fItem.getCollaborateId().contains("temp") && collaboratorList.size() != 0){//SHARE FAILED
                Log.d(TAG, "retry SE");
                ArrayList frienduserlist;
                if(fItem.getVHBundle().containsKey("friend_list")){
                    frienduserlist = (ArrayList) fItem.getVHBundle().getSerializable("friend_list");
                }
                else{
                    frienduserlist = new ArrayList();
                }

                it.putExtra("share_friend_list", frienduserlist);
                ArrayList colList;
                if(fItem.getVHBundle().containsKey("share_play_list")){
                    colList = fItem.getVHBundle().getParcelableArrayList("share_play_list");              	
                }
                else{
                    colList = new ArrayList();
                }
                it.putExtra("share_play_list", colList);
                // Only public shares also carry the destination and phone lists.
                if(fItem.isPublic()) {
                    ArrayList<String> destList;
                    if(fItem.getVHBundle().containsKey("share_dest_list")){
                        destList = fItem.getVHBundle().getStringArrayList("share_dest_list");              	
                    }
                    else{
                        destList = new ArrayList<String>();
                    }
                    it.putExtra("share_dest_list", destList);
                    ArrayList<String> phoneList;
                    if(fItem.getVHBundle().containsKey("share_phone_list")){
                        phoneList = fItem.getVHBundle().getStringArrayList("share_phone_list");              	
                    }
                    else{
                        phoneList = new ArrayList<String>();
                    }
                    it.putExtra("share_phone_list", phoneList);
                }

                // The extra holds the opposite of isPublic, so a public feed sends false.
                it.putExtra("share_private", !fItem.isPublic());
                if(!TextUtils.isEmpty(fItem.getCollaborateId())) {
                    IntentHelper.launchAddClipsAndShareService(mContext, it,
                                                               collaboratorList, fItem.getCollaborateId());
                }
                else{    	     Log.w(TAG, "null CE.");
                }
            }
            else{//CE FAILED

                Log.d(TAG, "retry CE");

                // The CE path rebuilds its post settings from the same VH bundle and takes the
                // title and description from the ShareFeed.
                DelayPostHelper.PostInfo postInfo = new DelayPostHelper.PostInfo(fItem.getVHBundle());

                ArrayList frienduserlist = new ArrayList();
                if(fItem.getVHBundle().containsKey("friend_list")){
                    frienduserlist = (ArrayList) fItem.getVHBundle().getSerializable("friend_list");
                }
                String shareTitle = fItem.getShareFeed().getTitle();
                String shareDescription = fItem.getShareFeed().getDescription();
                IntentHelper.launchShareService(mContext, it, frienduserlist, null, shareTitle, shareDescription, !fItem.isPublic(), postInfo);
            }
        } catch (Exception e){
            com.htc.zero.utils.LogHelper.logError(TAG, String.format("%s: %s", com.htc.zero.utils.LogHelper.getMethodName(), e.toString()));
            e.printStackTrace();
        } 

        // The notification id equals the feed id, so this cancels the notification of the retried
        // feed.
        NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(fItem.getFeedID());
        updateFeedRecord(mContext, fItem.getFeedID(), 6, -1, null, null, null, null, null, null, null);
    }

    private void delayPostShare(String shareID) {
    }

}
