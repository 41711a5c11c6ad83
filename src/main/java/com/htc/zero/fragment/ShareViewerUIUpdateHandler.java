/*
 * Central UI message dispatcher for the share viewer fragment; each message's what code selects
 * one action on the fragment. The actions are list refreshes, following or unfollowing a
 * participant, and opening the profile, remix, invite, all-comments, all-likes, all-participants
 * or VH screens. Others show or dismiss quick tips, toggle keep-screen-on, or switch video between
 * the cast device and local playback. Senders pass arguments in the message's data bundle, keyed
 * mostly by intent extra names. The follow and unfollow listeners created here report back by
 * sending message 1 to the fragment's mUIUpdateHandler.
 */
package com.htc.zero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric;
import com.htc.zero.activity.InviteFriends;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cast.CastUtils;
import com.htc.zero.cls.CountData;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.view.QuickTips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the fragment's package-level fields directly. The listeners created here reach
 * the fragment through this handler's fragment field.
 */
class ShareViewerUIUpdateHandler extends Handler {
    final ShareViewerLayoutFragment fragment;

    ShareViewerUIUpdateHandler(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    /**
     * A null message is ignored; otherwise the what code is logged and dispatched. Most cases then
     * reach the pause check at the end, while the early returns in cases 5, 6, 9 and 14 skip it.
     */
    public void handleMessage(Message msg) {
        if (msg != null) {
            Log.d(ShareViewerLayoutFragment.TAG, String.format("mUIUpdateHandler.handleMessage(%s)", new Object[]{Integer.valueOf(msg.what)}));
            String json;
            Iterator iterator;
            Bundle bundle;
            switch (msg.what) {
                // 0 is the only code that calls updateList; 1 and 2 call
                // updateListWithoutCancelPlayback.
                case 0:
                    this.fragment.updateList();
                    break;
                case 1:
                    this.fragment.updateListWithoutCancelPlayback();
                    break;
                case 2:
                    this.fragment.updateListWithoutCancelPlayback();
                    break;
                // 3 also clears mIsPlayingComment before refreshing the list.
                case 3:
                    this.fragment.mIsPlayingComment = false;
                    this.fragment.updateListWithoutCancelPlayback();
                    break;
                // A follow request needs a network connection and a non-empty account owner id;
                // otherwise the message is dropped after a toast or a log. The target id is read
                // from the bundle's android.intent.extra.UID.
                case 5:
                    Log.d(ShareViewerLayoutFragment.TAG, String.format("[UI_FOLLOW_PARTICIPANT]", new Object[0]));
                    Bundle followParticipantBundle = msg.getData();
                    if (followParticipantBundle == null) {
                        Log.e(ShareViewerLayoutFragment.TAG, "[UI_FOLLOW_PARTICIPANT] FollowParticipantBundle is null!");
                    }
                    if (!this.fragment.isNetworkConnected()) {
                        Log.d(ShareViewerLayoutFragment.TAG, "[UI_FOLLOW_PARTICIPANT], network is not available");
                        NetworkTools.showNetworkDisconnectedToast(this.fragment.getActivity());
                        return;
                    }
                    String requestor = this.fragment.getAccountOwnerId();
                    if (TextUtils.isEmpty(requestor)) {
                        Log.e(ShareViewerLayoutFragment.TAG, "can not get account owner id");
                        return;
                    }
                    String target = followParticipantBundle.getString("android.intent.extra.UID");
                    Log.d(ShareViewerLayoutFragment.TAG, String.format("executeFollowTask(%s, %s)", new Object[]{requestor, target}));
                    // ParticipantFollowTaskListener holds this handler so that it can update the
                    // fragment when the task completes.
                    FollowTaskHelper.executeFollowTask(requestor, target, this.fragment.mActivity, new ParticipantFollowTaskListener(this));
                    break;
                // Unfollow uses the same checks as case 5, with the network check done first;
                // ParticipantUnfollowTaskListener records the result.
                case 6:
                    Log.d(ShareViewerLayoutFragment.TAG, String.format("[UI_UNFOLLOW_PARTICIPANT]", new Object[0]));
                    Bundle unfollowParticipantBundle = msg.getData();
                    if (unfollowParticipantBundle == null) {
                        Log.e(ShareViewerLayoutFragment.TAG, "[UI_UNFOLLOW_PARTICIPANT] UnfollowParticipantBundle is null!");
                    }
                    if (this.fragment.isNetworkConnected()) {
                        String requestor2 = this.fragment.getAccountOwnerId();
                        if (TextUtils.isEmpty(requestor2)) {
                            Log.e(ShareViewerLayoutFragment.TAG, "can not get account owner id");
                            return;
                        }
                        String string = unfollowParticipantBundle.getString("android.intent.extra.UID");
                        Log.d(ShareViewerLayoutFragment.TAG, String.format("executeUnfollowTask(%s, %s)", new Object[]{requestor2, unfollowParticipantBundle}));
                        FollowTaskHelper.executeUnfollowTask(requestor2, string, this.fragment.mActivity, new ParticipantUnfollowTaskListener(this));
                        break;
                    }
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_UNFOLLOW_PARTICIPANT], network is not available");
                    NetworkTools.showNetworkDisconnectedToast(this.fragment.getActivity());
                    return;
                // 7 smooth-scrolls to the last row; for example, a list of 12 rows scrolls to
                // position 11.
                case 7:
                    if (this.fragment.mListView != null) {
                        this.fragment.mListView.smoothScrollToPosition(this.fragment.mListView.getCount() - 1);
                        break;
                    }
                    break;
                // 8 opens a profile page from the bundle's UID and TEXT extras, passing 0 as the
                // last argument.
                case 8:
                    Bundle profileData = msg.getData();
                    if (profileData == null) {
                        Log.e(ShareViewerLayoutFragment.TAG, "ProfileData is null!");
                    }
                    IntentHelper.launchProfilePage(this.fragment.mActivity, profileData.getString("android.intent.extra.UID"), profileData.getString("android.intent.extra.TEXT"), 0);
                    break;
                // 9 opens another share from the current collaboration event. It finds the first
                // ShareFeed whose id equals the bundle's share_id and launches the viewer with
                // that share's comment count and the fragment's total remix count. If no share
                // matches, nothing is launched.
                case 9:
                    if (!(this.fragment.mCE == null || this.fragment.mCE.getShareList() == null)) {
                        Bundle data2 = msg.getData();
                        if (data2 == null) {
                            Log.e(ShareViewerLayoutFragment.TAG, "Data is null!");
                        }
                        String shareId = data2.getString("share_id");
                        iterator = this.fragment.mCE.getShareList().iterator();
                        while (iterator.hasNext()) {
                            ShareFeed sf = (ShareFeed) iterator.next();
                            if (sf != null && sf.getShareId().equals(shareId)) {
                                // The comment count stays 0 when mCommentLikeMap is null, has no
                                // entry for the share, or holds a null entry.
                                int commentCount = 0;
                                if (this.fragment.mCommentLikeMap != null && this.fragment.mCommentLikeMap.containsKey(sf.getShareId())) {
                                    CountData remixCount = this.fragment.mCommentLikeMap.get(sf.getShareId());
                                    if (remixCount != null) {
                                        commentCount = remixCount.getCommentCount();
                                    }
                                }
                                IntentHelper.launchShareViewer(this.fragment.mActivity, sf, this.fragment.mCE, commentCount, this.fragment.mTotalRemixesCount, null, true);
                                // This break leaves only the while loop; the break after the loop
                                // ends the case.
                                break;
                            }
                        }
                        break;
                    }
                    // A missing event or share list logs and returns before the pause check.
                    Log.e(ShareViewerLayoutFragment.TAG, "Remix list is null!");
                    return;
                // 10 opens InviteFriends for a result with request code 500. Current participants
                // are converted to ContactInfo entries and attached as exclude_list only when at
                // least one exists.
                case 10:
                    ArrayList excludeContacts = new ArrayList();
                    if (!(this.fragment.mParticipantList == null || this.fragment.mParticipantList.size() <= 0)) {
                        for (ShareViewerLayoutFragment$ShareViewItem item : this.fragment.mParticipantList) {
                            ContactPickerGeneric.ContactInfo excludeContact = new ContactPickerGeneric.ContactInfo();
                            excludeContact.setId(item.getId());
                            excludeContact.setDisplayName(item.getPrimaryText());
                            excludeContact.setPhotoUri(item.getIconUrl());
                            excludeContacts.add(excludeContact);
                        }
                    }
                    Intent inviteIntent = new Intent(this.fragment.mActivity, InviteFriends.class);
                    if (excludeContacts.size() > 0) {
                        inviteIntent.putExtra("exclude_list", excludeContacts);
                    }
                    inviteIntent.putExtra("need_prefix_rmx", false);
                    // Because startActivityForResult is called on the fragment, the result is
                    // delivered to the fragment with request code 500, not to this handler.
                    this.fragment.startActivityForResult(inviteIntent, 500);
                    break;
                // 12 passes the fragment's loaded comments, mCommentNextId and mTotalCommentCount
                // to the all-comments screen.
                case 12:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_LAUNCH_ALL_COMMENT]");
                    IntentHelper.launchShareViewerAllComments(this.fragment.mActivity, this.fragment.mShareFeed, this.fragment.mCommentList, this.fragment.mCommentNextId, this.fragment.mTotalCommentCount);
                    break;
                // 13 passes the share feed to the all-likes screen as a Gson JSON string.
                case 13:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_LAUNCH_ALL_LIKES]");
                    IntentHelper.launchShareViewerAllLikes(this.fragment.mActivity, new Gson().toJson(this.fragment.mShareFeed));
                    break;
                // 14 converts each participant into a ContactInfo and builds a map from
                // participant id to isRemixerOrJoinedOrHost(). If two participants share an id,
                // the map keeps the later one's value. The fragment itself is passed as an
                // argument to launchAllParticipants.
                case 14:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_LAUNCH_ALL_PARTICIPANTS]");
                    if (this.fragment.mParticipantList == null) {
                        Log.e(ShareViewerLayoutFragment.TAG, "mParticipantList is null!");
                        return;
                    }
                    ArrayList<ContactPickerGeneric.ContactInfo> allParticipants = new ArrayList();
                    HashMap<String, Boolean> isSpecailPersonMap = new HashMap();
                    for (ShareViewerLayoutFragment$ShareViewItem tmpShareViewItem : this.fragment.mParticipantList) {
                        ContactPickerGeneric.ContactInfo contact = new ContactPickerGeneric.ContactInfo();
                        contact.setId(tmpShareViewItem.getId());
                        contact.setDisplayName(tmpShareViewItem.getPrimaryText());
                        contact.setPhotoUri(tmpShareViewItem.getIconUrl());
                        // Follow status is sent as its enum ordinal, so reordering
                        // FollowStatus changes the value the receiver
                        // sees.
                        contact.setType(tmpShareViewItem.getFollowingStatus().ordinal());
                        allParticipants.add(contact);
                        isSpecailPersonMap.put(tmpShareViewItem.getId(), Boolean.valueOf(tmpShareViewItem.isRemixerOrJoinedOrHost()));
                    }
                    IntentHelper.launchAllParticipants(this.fragment.mActivity, this.fragment, allParticipants, isSpecailPersonMap, true);
                    break;
                // 15 logs the collaboration event as JSON indented by 2 spaces before launching
                // VH. The launch sits in the same try block, so a JSONException from that logging
                // step also skips the launch.
                case 15:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_LAUNCH_VH]");
                    try {
                        json = new Gson().toJson(this.fragment.mCE);
                        Log.d(ShareViewerLayoutFragment.TAG, "[VH] remixButton click::" + new JSONObject(json).toString(2));
                        IntentHelper.launchVH(this.fragment.mActivity, this.fragment.mCE);
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                // 16 shows a quick tip only when isLaunchQuickTips allows it. The anchor view
                // comes from msg.obj, and the video's top and height come from the bundle keys
                // texture_view_top and texture_view_height.
                case 16:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_LAUNCH_QUICK_TIPS]");
                    if (msg.getData() == null) {
                        Log.e(ShareViewerLayoutFragment.TAG, "rectData is null!");
                    }
                    if (this.fragment.isLaunchQuickTips()) {
                        String target2 = this.fragment.mActivity.getResources().getString(R.string.quick_tips_and_dev_fullscreen);
                        QuickTips.getInstance().init(this.fragment.mActivity);
                        View item2 = (View) msg.obj;
                        bundle = msg.getData();
                        int itemTop = bundle.getInt("texture_view_top");
                        int itemHeight = bundle.getInt("texture_view_height");
                        Log.d(ShareViewerLayoutFragment.TAG, "texture view top:" + itemTop);
                        Log.d(ShareViewerLayoutFragment.TAG, "texture view height:" + itemHeight);
                        int[] tmpListViewLocation = new int[2];
                        this.fragment.mListView.getLocationInWindow(tmpListViewLocation);
                        int listViewTop = tmpListViewLocation[1];
                        Log.d(ShareViewerLayoutFragment.TAG, "list view top:" + listViewTop);
                        // Only show the tip when at least 60% of the video is visible below the list top
                        int offsetHeight = (int) (((double) itemHeight) * 0.6d);
                        // Example: with top 300, height 500 and list top 100, the offset is 300
                        // and 300+500-100-300 = 400, so the tip is shown. With top -200, the same
                        // sum is -100, so the tip is skipped.
                        if (((itemTop + itemHeight) - listViewTop) - offsetHeight < 0) {
                            Log.d(ShareViewerLayoutFragment.TAG, "skip quick tips. ");
                            break;
                        } else if (QuickTips.getInstance().showQuickTips(this.fragment.mActivity, item2, target2, -offsetHeight)) {
                            this.fragment.setSharedPreferences("quick_tips", false);
                            break;
                        }
                    }
                    break;
                // 17 dismisses the quick tip only if one is showing.
                case 17:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_DISMISS_QUICK_TIPS]");
                    if (QuickTips.getInstance().isShowing()) {
                        QuickTips.getInstance().dismissQuickTips();
                        break;
                    }
                    break;
                // 18 and 19 turn keep-screen-on for the activity on and off through CommonUtils.
                case 18:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_ENABLE_KEEP_SCREEN_ON]");
                    CommonUtils.enableKeepScreenOn(this.fragment.mActivity);
                    break;
                case 19:
                    Log.d(ShareViewerLayoutFragment.TAG, "[UI_DISABLE_KEEP_SCREEN_ON]");
                    CommonUtils.disableKeepScreenOn(this.fragment.mActivity);
                    break;
                // 20 moves playback to the cast device. It builds media info from the share feed
                // and loads it. If the adapter exists, it releases local video, clears
                // mIsVideoPlayed, hides the waiting cover and shows the casting cover, whatever
                // the load returned. A cast log is sent only when the load reports true.
                case 20:
                    Log.d(ShareViewerLayoutFragment.TAG, "[CAST_LOAD_MEDIA]");
                    if (this.fragment.mCastManager != null) {
                        boolean castingVideoIsLoaded = this.fragment.mCastManager.loadMediaInfoIfPossible(CastUtils.buildMediaInfoFromShareFeed(this.fragment.mShareFeed, true), true, 0, null);
                        if (this.fragment.mAdapter != null) {
                            this.fragment.mAdapter.releaseVideo();
                            this.fragment.mIsVideoPlayed = false;
                            this.fragment.mAdapter.showHideWaitingCover(false);
                            this.fragment.showHideCastingCover(true);
                        }
                        if (castingVideoIsLoaded) {
                            BiUtils.sendCastLog();
                            break;
                        }
                    }
                    break;
                // 21 hides the casting cover and restarts local playback.
                case 21:
                    Log.d(ShareViewerLayoutFragment.TAG, "[CAST_RESUME_LOCAL_PLAY]");
                    this.fragment.showHideCastingCover(false);
                    this.fragment.playVideo();
                    break;
                // Codes with no case, including 4 and 11, are only logged.
                default:
                    Log.e(ShareViewerLayoutFragment.TAG, String.format("unknow message : %s", new Object[]{Integer.valueOf(msg.what)}));
                    break;
            }
            // The pause flag is only logged here; messages are still handled while the fragment is
            // paused.
            if (this.fragment.mIsPause) {
                Log.w(ShareViewerLayoutFragment.TAG, "[performAnimationOfCommentSectionHandler::handleMessage], fgm is in pause state, skip it...");
            }
        }
    }
}
