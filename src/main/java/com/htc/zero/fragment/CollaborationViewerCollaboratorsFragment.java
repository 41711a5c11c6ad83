/*
 * shows the collaborators of one collaboration event as a list inside a tab of the parent
 * CollaborationViewerFragment, with a follow, requested or following button per row and avatars
 * loaded through a MediaCacheManager. the event comes from the parent; its collaborators, minus
 * any whose status contains "visitor", are wrapped, sorted by name and paired with a map of the
 * account owner's follow status per collaborator id, built from the parent's followee list. the
 * adapter reads that list and map directly, and its CacheDataProvider turns rows into avatar cache
 * items whose decoded bitmaps are painted into visible rows by the retriever callbacks. follow
 * button taps run async follow tasks whose success callbacks update the map and call
 * notifyDataSetChanged, which resets the cache index and re-arms a one-shot pre-draw hook that
 * starts precaching at the first visible row. while resumed, an invite-complete broadcast reloads
 * the event and rebuilds the whole list.
 */
package com.htc.zero.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.modules.util.BitmapRetrieverListener;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.FollowTaskHelper.TaskResult;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.ThemeUtils;
import com.htc.zero.utils.collaborate.ShareUtils.ItemLoadingAdapter;
import com.htc.zero.widget.PageItemBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CollaborationViewerCollaboratorsFragment extends PageItemBaseFragment {

    static final String TAG = "[" + AppValues.TAG + "][" + CollaborationViewerCollaboratorsFragment.class.getSimpleName() + "]";

    Context mContext;

    HtcListView mCollaboratorsView;

    CollaboratorAdapter mAdapter;

    /**
     * filtered and name-sorted collaborators; the adapter indexes it by list position, so after
     * replacing it a new adapter or a notifyDataSetChanged call is needed before rows match again.
     */
    ArrayList<CollaboratorWrapper> mCollaboratorList;
    /**
     * follow status keyed by collaborator id, rebuilt by setupCollaborators and updated in place
     * by the follow task callbacks; the adapter looks up each row's button state here.
     */
    HashMap<String, FollowStatus> mAccountOwnerFolloweeStatusMap;

    CollaborateEvent mEventInfo;
    private BroadcastReceiver mBroadcastReceiver;

    private HtcFooterTextButton mInviteFriendsButton;
    private HtcFooter mFooter;

    /**
     * created in onCreate and set to null in onDestroy; the adapter, its provider and the scroll
     * and pre-draw hooks all check for null before use.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    /**
     * first visible position from the latest onScroll; stays -1 until the list reports a scroll,
     * and is the start index handed to precaching on each scroll state change.
     */
    int mStartIndex = -1;
    /**
     * starts at -1 so that the first real scroll state reported always counts as a change.
     */
    int mScrollState = -1;

    /**
     * kept so that later onCreateView calls reuse the built list instead of inflating and loading
     * again; cleared in onDestroy.
     */
    private View mView = null;

    /**
     * returns null before onCreate has run and after onDestroy has released the manager.
     */
    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {

        return mCacheManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // the activity doubles as the context for receiver registration, the adapter and the
        // follow tasks.
        mContext = getActivity();
        // the parent must be a CollaborationViewerFragment, otherwise this cast throws
        // ClassCastException; a null event is allowed and leads to an empty list.
        mEventInfo = ((CollaborationViewerFragment) getParentFragment()).getCollaborateEvent();

        // builds the manager only when none exists, so an instance keeps a single manager until
        // onDestroy.
        if (mCacheManager == null) {

            mCacheManager = new MediaCacheManager<CacheFeedItem>(getActivity(), null, null);
            mCacheManager.setMaxDecodeLevel(1);
            // cache set 115 must stay the same as the id returned by
            // CacheDataProvider.getCacheSetID.
            mCacheManager.addCacheSet(115);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            // starts paused; onResume resumes it, but only when the page is in the foreground.
            mCacheManager.pause();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mCacheManager != null && isForeground()) {
            mCacheManager.resume();
        }

        // a new receiver is made on every resume and unregistered in onPause, so registration and
        // unregistration stay paired across lifecycle cycles.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // reloads the event by its collaborate id and rebuilds list, map and adapter; with
                // no event or an empty id the broadcast is ignored.
                if(mEventInfo != null) {
                    String collaborateId = mEventInfo.getCollaborateId();
                    if(!TextUtils.isEmpty(collaborateId)) {
                        CollaborationHelper helper = new CollaborationHelper(mContext);
                        mEventInfo = helper.getCollaborateEventByCollaborateId(collaborateId);
                        
                        setupCollaborators(mContext);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.htc.zero.INVITE_FRIENDS_COMPLETE");
        // the permission argument restricts delivery to senders that hold that permission.
        mContext.registerReceiver(mBroadcastReceiver, filter, "com.htc.sense.permission.HMS_ZERO", null);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mCacheManager != null) {

            mCacheManager.pause();
        } 
        
        // relies on the receiver registered in the matching onResume; it is set to null afterwards
        // so the next onResume creates a fresh one.
        mContext.unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // a view can have only one parent, so the cached view is detached from its old container
        // before it is returned for reuse.
        if (mView != null) {
            ViewParent parent = mView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) parent;
                p.removeView(mView);
            }
            return mView;
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.collaboration_viewer_fragment_collaborators_list,
                container, false);

        mCollaboratorsView = (HtcListView) mView.findViewById(R.id.list_view);
        // the list forwards its touch events to the listener exposed by the parent fragment.
        mCollaboratorsView.setOnTouchListener(((CollaborationViewerFragment) getParentFragment()).mDrawerPageListener);
        mCollaboratorsView.setOnScrollListener(mOnScrollListener);

        mFooter = (HtcFooter) mView.findViewById(R.id.footer);
        mInviteFriendsButton = (HtcFooterTextButton) mView.findViewById(R.id.invite);

        // setupCollaborators must run first: setupFooter reads mCollaboratorList and the static
        // host flag that it sets.
        setupCollaborators(mContext);
        setupFooter();

        return mView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }
        mView = null;

        super.onDestroy();
    }

    /**
     * rebuilds the list from mEventInfo; when it is empty a loading adapter is shown and the
     * method returns before the host flag, tab count, follow map and mAdapter are touched;
     * otherwise each of those is refreshed and a new adapter replaces the old one.
     */
    final void setupCollaborators(Context context) {
        mCollaboratorList = getCollaborators();

        if (mCollaboratorList.isEmpty()) {
            Log.e(TAG, "there should be at lease one collaborator!!");
            // the argument 4 is passed through to ItemLoadingAdapter unchanged.
            mCollaboratorsView.setAdapter(new ItemLoadingAdapter(mContext, 4));
            return;
        }

        // the result is stored in a static field, so it is shared by every wrapper and every
        // instance of this fragment.
        CollaboratorWrapper.updateIsAccountOwnerHost(mCollaboratorList);

        ((CollaborationViewerFragment) getParentFragment()).setTabCount(
                2, mCollaboratorList.size(), true);
        // built after the list because it iterates mCollaboratorList to choose its keys.
        mAccountOwnerFolloweeStatusMap = getAccountOwnerFolloweeStatusMap();

        mAdapter = new CollaboratorAdapter(this, mContext);
        mCollaboratorsView.setAdapter(mAdapter);

        // the list has new content, so precaching is restarted on the next layout pass.
        addPreDrawHandle();
    }

    /**
     * hides the footer when the list is empty or the account owner is not the host; only a host
     * owner gets the invite button, and that button checks the network before opening the invite
     * screen for this collaboration.
     */
    private void setupFooter() {
        if (mCollaboratorList.isEmpty()) {
            Log.d(TAG, "setupFooter, list is empty.");
            mFooter.setVisibility(View.GONE);
        } else if (CollaboratorWrapper.getIsAccountOwnerHost()) {

            mInviteFriendsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkConnected()) {
                        Log.d(TAG, "mInviteFriendsButton.onClick, network is not available");
                        NetworkTools.showNetworkDisconnectedToast(getActivity());
                    } else {

                        IntentHelper.launchInviteFriends(getActivity(), CollaborationViewerCollaboratorsFragment.this,
                                ((CollaborationViewerFragment) getParentFragment()).getCollaborateId(),
                                mEventInfo.getTitle(), false);
                    }
                }
            });
        } else {
            Log.d(TAG, "setupFooter, is not account owner host.");
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * with a null event the list is empty. statuses are matched with contains, so any status that
     * includes "visitor" is dropped, not only the exact word.
     */
    private ArrayList<CollaboratorWrapper> getCollaborators() {
        ArrayList<CollaboratorWrapper> list = new ArrayList<CollaboratorWrapper>();
        if( mEventInfo != null){
            for (Collaborator collaborator : mEventInfo.getCollaborators()) {
                if(!collaborator.getStatus().contains("visitor")){
                    list.add(new CollaboratorWrapper(collaborator));
                }
            }
        }

        // sorts by getName with String.compareTo, which is case-sensitive: "Zed Ho" comes before
        // "ann Li", and collaborators without a first name have the name "" and sort first.
        Collections.sort(list, new Comparator<CollaboratorWrapper>() {

            @Override
            public int compare(CollaboratorWrapper lhs, CollaboratorWrapper rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return list;
    }

    /**
     * a null followee list marks every collaborator NA. otherwise the account owner is NA and
     * everyone else starts as Unfollowing; a followee with the same id turns that into Requested
     * when its status is 0 and into Following for any other status. each collaborator scans the
     * whole followee list, so cost grows with both list sizes.
     */
    private HashMap<String, FollowStatus> getAccountOwnerFolloweeStatusMap() {

        HashMap<String, FollowStatus> map = new HashMap<String, FollowStatus>();
        List<FollowItem> followeeList = ((CollaborationViewerFragment) getParentFragment())
                .getAccountOwnerFolloweeList();
        if (followeeList == null) {
            for (CollaboratorWrapper collaborator : mCollaboratorList) {
                map.put(collaborator.getId(), FollowStatus.NA);
            }
        } else {
            for (CollaboratorWrapper collaborator : mCollaboratorList) {
                String collaboratorId = collaborator.getId();
                if (collaborator.isAccountOwner()) {
                    map.put(collaboratorId, FollowStatus.NA);
                } else {
                    FollowStatus status = FollowStatus.Unfollowing;
                    for (FollowItem followee : followeeList) {

                        if (collaboratorId.equals(followee.getId())) {
                            status = (followee.getStatus() == 0 ? FollowStatus.Requested
                                    : FollowStatus.Following);
                            break;
                        }
                    }
                    map.put(collaboratorId, status);
                }
            }
        }

        return map;
    }

    /**
     * prefers the account owner found in the list and falls back to the account id from
     * AccountHelper; callers treat an empty result as having no owner id and send no request.
     */
    final String getAccountOwnerId() {
        for (CollaboratorWrapper collaborator : mCollaboratorList) {
            if (collaborator.isAccountOwner()) {
                return collaborator.getId();
            }
        }

        AccountHelper accountHelper = new AccountHelper(mContext);
        return accountHelper.getHTCAccountId();
    }

    /**
     * wraps a Collaborator so that a null collaborator reads as empty strings and false; the role
     * checks compare the status string exactly with "owner", "join", "remixer" and "invite".
     */
    public static class CollaboratorWrapper {
        Collaborator mCollaborator;

        /**
         * true until updateIsAccountOwnerHost first runs; it is static, so the last list checked
         * decides it for everyone.
         */
        private static boolean sIsAccountOwnerHost = true;

        /**
         * true only when some wrapper is both the account owner and has status "owner"; an empty
         * list gives false.
         */
        public static void updateIsAccountOwnerHost(List<CollaboratorWrapper> collaboratorList) {
            sIsAccountOwnerHost = false;
            for (CollaboratorWrapper collaborator : collaboratorList) {
                if (collaborator.isAccountOwner() && collaborator.isCollaborationHost()) {
                    sIsAccountOwnerHost = true;
                    break;
                }
            }
        }

        public static boolean getIsAccountOwnerHost() {
            return sIsAccountOwnerHost;
        }

        public CollaboratorWrapper(Collaborator collaborator) {
            mCollaborator = collaborator;
        }

        public String getId() {
            if (mCollaborator == null) {
                return "";
            }
            return mCollaborator.getId();
        }

        /**
         * returns "first last" only when the first name is non-empty; with no first name the
         * result is "" even when a last name exists, e.g. first "Ann", last "Li" gives "Ann Li".
         */
        public String getName() {
            if (mCollaborator == null) {
                return "";
            }

            if (!TextUtils.isEmpty(mCollaborator.getFirstName())) {
                return String.format("%s %s", mCollaborator.getFirstName(), mCollaborator.getLastName());
            }

            return "";
        }

        /**
         * returns "" for a null wrapper or an empty avatar, which then becomes the URL of the
         * row's cache item.
         */
        public String getAvatarUri() {
            if (mCollaborator == null || TextUtils.isEmpty(mCollaborator.getAvatar())) {
                return "";
            }

            return mCollaborator.getAvatar();
        }

        public boolean isCollaborationHost() {
            if (mCollaborator == null) {
                return false;
            }

            return mCollaborator.getStatus().equals("owner");
        }

        public boolean isAccountOwner() {
            if (mCollaborator == null) {
                return false;
            }
            return mCollaborator.isAccountOwner();
        }

        public boolean isJoined() {
            if (mCollaborator == null) {
                return false;
            }

            return mCollaborator.getStatus().equals("join");
        }
        
        public boolean isRemixer() {
            if (mCollaborator == null) {
                return false;
            }

            return mCollaborator.getStatus().equals("remixer");
        }

        public boolean isInvited() {
            if (mCollaborator == null) {
                return false;
            }

            // calling equals on the literal makes a null status read as not invited.
            return "invite".equals(mCollaborator.getStatus());
        }
    }

    /**
     * reads the fragment's list and follow map directly, so they must be set before it is
     * constructed; it also keeps one cache item per position and installs its provider on the
     * fragment's cache manager.
     */
    static class CollaboratorAdapter extends BaseAdapter {

        final CollaborationViewerCollaboratorsFragment fragment;

        private Drawable mDefaultDrawable = null;
        private CacheDataProvider mCacheProvider = null;
        MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();
        Context mContext;

        private LayoutInflater mInflater;

        public CollaboratorAdapter(CollaborationViewerCollaboratorsFragment fragment, Context context) {
            super();
            this.fragment = fragment;
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // placeholder shown in each row until the cache delivers that row's avatar.
            mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.default_icon_people);

            // mCacheProvider is always null in a new adapter, so a provider is installed whenever
            // the manager exists, replacing the previous adapter's provider.
            if (fragment.mCacheManager != null && mCacheProvider == null) {
                mCacheProvider = new CacheDataProvider(this);
                fragment.mCacheManager.setDataProvider(mCacheProvider);
            }

            if (fragment.mCacheManager != null && mCacheProvider != null) {
                // passes three times the on-screen item size, 9 × 3 = 27.
                fragment.mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);
            }
        }

        @Override
        public int getCount() {
            return fragment.mCollaboratorList.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.mCollaboratorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ids are plain positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // row width for the button frame comes from the display width, and it is computed
                // only when a new row is inflated, never on reuse.
                convertView = mInflater.inflate(R.layout.collaboration_viewer_collaborators_list_item, null);
                holder = new ViewHolder(this);
                holder.itemImage = (ImageView) convertView.findViewById(R.id.collaborators_item_icon);
                holder.itemImage.setScaleType(ScaleType.CENTER_CROP);
                holder.itemText = (TextView) convertView.findViewById(R.id.collaborators_item_text);
                holder.buttonFrame = (FrameLayout) convertView.findViewById(R.id.follow_button_frame);
                
                Resources resources = mContext.getApplicationContext().getResources();
                int displayWidth = resources.getDisplayMetrics().widthPixels;
                int buttonWidth = CommonUtils.getFollowButtonWidth(mContext, displayWidth);               

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // the button frame's LinearLayout params are replaced here, so this width and
                // right margin override those in the row layout.
                params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.right_margin_for_backbutton);
                holder.buttonFrame.setLayoutParams(params);
                holder.actionButton = (HtcIconButton) convertView.findViewById(R.id.follow_button);
                holder.statusText = (TextView) convertView.findViewById(R.id.collaborator_status_text);
                convertView.setTag(holder);

                // clears any long-click handler on newly inflated rows.
                convertView.setOnLongClickListener(null);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // recycled rows keep the previous row's text, listeners and visibility, so every one
            // of them is set again for this position.
            updateStatusAction(convertView, holder, position);

            // getBitmap returns null when the cache manager is gone or holds no bitmap, and the
            // default person icon is shown instead.
            if (holder != null) {
                GalleryBitmapDrawableHelper.setDrawableToImageView(holder.itemImage, getBitmap(position),
                        mDefaultDrawable, null);
            }

            return convertView;
        }

        @SuppressWarnings("deprecation")
        private void updateStatusAction(View convertView, ViewHolder holder, int position) {
            final CollaboratorWrapper wrapper = fragment.mCollaboratorList.get(position);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (wrapper == null) {
                        Log.d(TAG, "onClick, collaborator is null");
                    } else if (wrapper.isInvited()) {
                        Log.d(TAG, "onClick, collaborator is invited, Name: " + wrapper.getName());
                    } else {
                        IntentHelper.launchProfilePage(mContext, wrapper.getId(), wrapper.getName(), 0);
                    }
                }
            });
            
            holder.itemText.setText(wrapper.getName());

            if (wrapper.isAccountOwner()) {
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setAlpha(0.4f);
                holder.statusText.setText(R.string.me);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                // for example status "invite" fails all three checks, so the row gets the disabled
                // invited button.
                if ( ! wrapper.isCollaborationHost() && ! wrapper.isJoined() && !wrapper.isRemixer()) {
                    holder.actionButton.setEnabled(false);
                    holder.actionButton.setText(R.string.collaborator_invited);
                    holder.actionButton.setTextColor(fragment.getResources().getColor(R.color.color_F2F2F2));
                    // removes any background left by a recycled row that showed a follow state.
                    holder.actionButton.setBackgroundDrawable(null);
                } else {
                    holder.actionButton.setEnabled(true);
                    // keys come from the same list, so every collaborator built in
                    // setupCollaborators has an entry.
                    FollowStatus followStatus = fragment.mAccountOwnerFolloweeStatusMap.get(wrapper.getId());
                    switch (followStatus) {
                        case Unfollowing:
                            holder.actionButton.setText(R.string.profile_viewer_follow);
                            // each bind makes a new listener that holds only the target id, so a
                            // later status change is shown through the next bind.
                            holder.actionButton.setOnClickListener(new FollowOnClickListener(fragment,wrapper.getId()));
                            holder.actionButton.setTextColor(fragment.getResources().getColor(R.color.color_00B7EF));
                            holder.actionButton.setBackgroundColor(ThemeUtils.getThemeColor(fragment.getActivity()));
                            break;
                        case Requested:
                            holder.actionButton.setText(R.string.profile_viewer_requested);
                            holder.actionButton.setOnClickListener(new RequestedOnClickListener(fragment,wrapper.getId()));
                            holder.actionButton.setTextColor(fragment.getResources().getColor(R.color.color_F2F2F2));
                            holder.actionButton.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.collaborations_following_bg));
                            break;
                        case Following:
                            holder.actionButton.setText(R.string.profile_viewer_following);
                            holder.actionButton.setOnClickListener(new FollowingOnClickListener(fragment,wrapper.getId()));
                            holder.actionButton.setTextColor(fragment.getResources().getColor(R.color.color_F2F2F2));
                            holder.actionButton.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.collaborations_following_bg));
                            break;
                        case NA:
                        default:
                            // NA rows, such as all rows when the followee list was null, show no
                            // button.
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                // hides the "me" label that a recycled owner row may have left visible.
                holder.statusText.setVisibility(View.INVISIBLE);
            }
        }

        private GalleryBitmapDrawable getBitmap(int position) {
            if (fragment.mCacheManager == null) {
                return null;
            }
            return fragment.mCacheManager.getBitmap(position);
        }

        /**
         * clears memoized cache items and the manager's index table before notifying, so the
         * provider rebuilds items for the current positions; afterwards precaching is re-armed for
         * the next layout.
         */
        @Override
        public void notifyDataSetChanged() {
            if (mMediaList != null) {
                mMediaList.clear();
            }
            if (fragment.mCacheManager != null) {
                fragment.mCacheManager.resetIndexTable();
            }
            super.notifyDataSetChanged();

            fragment.addPreDrawHandle();
        }

        /**
         * returns null for a null row, which happens when a callback position has no visible
         * child.
         */
        public ImageView findPhotoById(View group) {
            if (group == null) {
                Log.w(TAG, "findPhotoById, group is null");
                return null;
            }
            return (ImageView) group.findViewById(R.id.collaborators_item_icon);
        }

        /**
         * holds the row's subviews so findViewById runs only once per inflated row; it is stored
         * as the row's tag.
         */
        static class ViewHolder {
            final CollaboratorAdapter adapter;

            public ImageView itemImage;
            public TextView itemText;
            public FrameLayout buttonFrame;
            public HtcIconButton actionButton;
            public TextView statusText;

            ViewHolder(CollaboratorAdapter adapter){
                this.adapter = adapter;
            }

        }

        /**
         * supplies the cache manager with one avatar cache item per list position, all in cache
         * set 115.
         */
        static class CacheDataProvider implements DataProvider<CacheFeedItem> {

            final CollaboratorAdapter adapter;

            CacheDataProvider(CollaboratorAdapter adapter){
                this.adapter = adapter;
            }

        	@Override
        	public int getCacheSetID(int mediaId, int quality) {
        		return 115;
        	}

        	@Override
        	public CacheFeedItem getMediaAt(int index) {

        		CacheFeedItem item = null;

        		Object obj = null;
        		// getItem throws IndexOutOfBoundsException for a position outside the list, which
        		// is caught and turned into a null item.
        		try {
        		    obj = adapter.getItem(index);
        		} catch (Exception e) {
        		    Log.w(TAG, "[getMediaAt] " + e);
        		    obj = null;
        		}

        		if (obj != null && obj instanceof CollaboratorWrapper) {

        		    CollaboratorWrapper collaborator = (CollaboratorWrapper) obj;
        			// items are created once per index and reused until notifyDataSetChanged
        			// clears mMediaList.
        			item = adapter.mMediaList.get(index);
        			if (item == null) {
        				item = makeNewCacheFeed(collaborator);
        				adapter.mMediaList.put(index, item);
        			}
        		}

        		return item;
        	}

        	@Override
        	public int getOnScreenItemSize() {

        		// a fixed 9, also used by the adapter to size the manager's low-quality window.
        		return 9;
        	}

        	private CacheFeedItem makeNewCacheFeed(CollaboratorWrapper collaborator) {

        		CacheFeedItem cacheFeed = new CacheFeedItem();
        		// every item is a photo whose URL is the avatar URI, possibly "".
        		cacheFeed.setItemType("photo");

        		if (collaborator != null) {
        			cacheFeed.setUrl(collaborator.getAvatarUri());
        		}

        		return cacheFeed;
        	}

        	@Override
        	public int getCount() {
        		return adapter.getCount();
        	}

        	@Override
        	public boolean allowParallelDecodeAt(int mediaId) {
        		// decodes are never run in parallel for any item.
        		return false;
        	}
        }
    }

    /**
     * NA hides the button; each other value picks the button's label, colors and click listener.
     */
    enum FollowStatus {
        NA, Unfollowing, Requested, Following
    }

    /**
     * handles a tap on a Following button by unfollowing the target.
     */
    static class FollowingOnClickListener implements OnClickListener {
        final CollaborationViewerCollaboratorsFragment fragment;
        private final String mTargetId;

        @Override
        public void onClick(View v) {

            // nothing is sent when there is no network or no owner id.
            if (!fragment.isNetworkConnected()) {
                Log.d(TAG, "FollowingOnClickListener.onClick, network is not available");
                NetworkTools.showNetworkDisconnectedToast(fragment.getActivity());
            } else {
                String ownerId = fragment.getAccountOwnerId();
                if (TextUtils.isEmpty(ownerId)) {
                    Log.e(TAG, "can not get account owner id");
                } else {
                    executeUnfollowTask(ownerId, mTargetId);
                }
            }

        }

        public FollowingOnClickListener(CollaborationViewerCollaboratorsFragment fragment,String targetId) {
            this.fragment = fragment;
            mTargetId = targetId;
        }

        // sends the unfollow request; on success the target's status becomes unfollowing.
        final void executeUnfollowTask(final String ownerId, final String targetId) {
            OnFollowTaskCompleteListener listener = new OnFollowTaskCompleteListener() {
                @Override
                public void onComplete(String accountOwnerId, String destId, TaskResult taskResult) {
                    // results that arrive while the fragment is not resumed are dropped, leaving
                    // map and rows unchanged until the list is next rebuilt.
                    if (!fragment.isResumed()) {
                        Log.d(TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
                        return;
                    }

                    if (taskResult.isSuccess()) {
                        // keyed by the id the callback reports, so the row for that collaborator
                        // flips to Follow on the next bind.
                        fragment.mAccountOwnerFolloweeStatusMap.put(destId, FollowStatus.Unfollowing);
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                }
            };

            FollowTaskHelper.executeUnfollowTask(ownerId, targetId, fragment.mContext, listener);
        }
    }

    /**
     * handles a tap on a Follow button by sending a follow request.
     */
    static class FollowOnClickListener implements OnClickListener {

        final CollaborationViewerCollaboratorsFragment fragment;
        private final String mTargetId;

        @Override
        public void onClick(View v) {
            if (!fragment.isNetworkConnected()) {
                Log.d(TAG, "FollowOnClickListener.onClick, network is not available");
                NetworkTools.showNetworkDisconnectedToast(fragment.getActivity());
            } else {
                String ownerId = fragment.getAccountOwnerId();
                if (TextUtils.isEmpty(ownerId)) {
                    Log.e(TAG, "can not get account owner id");
                } else {
                    executefollowTask(ownerId, mTargetId);
                }
            }
        }

        public FollowOnClickListener(CollaborationViewerCollaboratorsFragment fragment,String targetId) {
            this.fragment = fragment;
            mTargetId = targetId;
        }

        /**
         * sends the follow request; on success the target becomes Following or Requested depending
         * on the returned status.
         */
        final void executefollowTask(final String ownerId, final String targetId) {
            OnFollowTaskCompleteListener listener = new OnFollowTaskCompleteListener() {
                @Override
                public void onComplete(String accountOwnerId, String targetId, TaskResult taskResult) {
                    if (!fragment.isResumed()) {
                        Log.d(TAG, "executefollowTask onComplete: current fragment is not resumed, return.");
                        return;
                    }

                    // a successful follow also records, through CommonUtils, that the user has
                    // followed someone.
                    if(taskResult.isSuccess()) {
                        CommonUtils.setHasFollowedPeople(fragment.mContext);
                    }
                    
                    if (taskResult.isSuccess()) {

                        // returned status 1 gives Following; any other status gives Requested.
                        fragment.mAccountOwnerFolloweeStatusMap.put(targetId,
                                taskResult.getStatus() == 1 ? FollowStatus.Following
                                        : FollowStatus.Requested);
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                }
            };

            FollowTaskHelper.executeFollowTask(ownerId, targetId, fragment.mContext, listener);
        }
    }

    /**
     * handles a tap on a Requested button by cancelling the pending request.
     */
    static class RequestedOnClickListener implements OnClickListener {

        final CollaborationViewerCollaboratorsFragment fragment;
        private final String mTargetId;

        @Override
        public void onClick(View v) {
            if (!fragment.isNetworkConnected()) {
                Log.d(TAG, "RequestedOnClickListener.onClick, network is not available");
                NetworkTools.showNetworkDisconnectedToast(fragment.getActivity());
            } else {
                String ownerId = fragment.getAccountOwnerId();
                if (TextUtils.isEmpty(ownerId)) {
                    Log.e(TAG, "can not get account owner id");
                } else {
                    executeCancelRequestTask(ownerId, mTargetId);
                }
            }
        }

        public RequestedOnClickListener(CollaborationViewerCollaboratorsFragment fragment,String targetId) {
            this.fragment = fragment;
            mTargetId = targetId;
        }

        /**
         * sends the cancel request; on success the target's status becomes unfollowing.
         */
        final void executeCancelRequestTask(final String ownerId, final String targetId) {
            OnFollowTaskCompleteListener listener = new OnFollowTaskCompleteListener() {
                @Override
                public void onComplete(String accountOwnderId, String destId, TaskResult taskResult) {
                    if (!fragment.isResumed()) {
                        Log.d(TAG, "executeCancelRequestTask onComplete: current fragment is not resumed, return.");
                        return;
                    }

                    if (taskResult.isSuccess()) {
                        fragment.mAccountOwnerFolloweeStatusMap.put(destId, FollowStatus.Unfollowing);
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                }
            };

            FollowTaskHelper.executeCancelRequestTask(ownerId, targetId, fragment.mContext, listener);
        }
    }

    /**
     * adds the one-shot pre-draw hook; adding it twice before a draw registers it twice, but it
     * removes itself when it runs.
     */
    final void addPreDrawHandle() {
        if (mOnPreDrawListener != null && mCollaboratorsView != null) {
            ViewTreeObserver vto = mCollaboratorsView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * removes itself on the first pre-draw so precaching starts once per request, and returns true
     * so the frame is still drawn.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            ViewTreeObserver vto = null;
            if (mCollaboratorsView != null) {
                vto = mCollaboratorsView.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }

            // starts precaching at the first visible row, skipped when the list has no items.
            if (mCacheManager != null && mCollaboratorsView != null && mCollaboratorsView.getCount() > 0) {
                int firstVisibleItem = mCollaboratorsView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(firstVisibleItem);
            }
            return true;
        }
    };

    /**
     * onScroll only records the first visible row; precaching restarts only when the scroll state
     * changes, e.g. a fling that stops with row 12 at the top calls startPrecacheAt(12).
     */
    OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            int firstIndex = firstVisibleItem;

            if (firstIndex != mStartIndex) {
                mStartIndex = firstIndex;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // repeated reports of the same state are ignored, so the manager sees each state
            // change once.
            if (scrollState != mScrollState) {

                if (mCacheManager != null) {

                    mCacheManager.setScrollState(scrollState);
                    mCacheManager.startPrecacheAt(mStartIndex);
                }
                mScrollState = scrollState;
            }
        }
    };

    // callback set
    private BitmapRetrieverListener mBitmapRetrieverListener = new BitmapRetrieverListener() {

        // puts the default icon back into a visible row whose bitmap was released; positions
        // outside the visible range have no child view and are skipped.
        @Override
        public void onBitmapReleased(int index, int quality) {
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);

            if (mCollaboratorsView == null) { return; }
            if (mAdapter == null) { return; }

            int visibilePosition = mCollaboratorsView.getFirstVisiblePosition();
            int lastVisibilePosition = mCollaboratorsView.getLastVisiblePosition();

            if (index < visibilePosition || index > lastVisibilePosition) { return; }

            // child index is the position minus the first visible position, e.g. first visible 5
            // and index 7 give child 2.
            View childView = mCollaboratorsView.getChildAt(index - visibilePosition);

            ImageView img = mAdapter.findPhotoById(childView);
            GalleryBitmapDrawableHelper.setResourceToImageView(img, R.drawable.default_icon_people, null);
        }

        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int requestWidth, int requestHeight,
                int quality) {

            // null or corrupt bitmaps are ignored and the row keeps its current image.
            if (bitmapDrawable == null || bitmapDrawable.isCorrupt()) {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                return;
            }

            if (mCollaboratorsView == null) {
                return;
            }

            int visibilePosition = mCollaboratorsView.getFirstVisiblePosition();

            if (index < visibilePosition) {
                Log.d(TAG, "onBitmapUpdate: firstVisibilePosition: " + visibilePosition);
                return;
            }

            View childView = mCollaboratorsView.getChildAt(index - visibilePosition);

            if (mAdapter != null) {
                ImageView img = mAdapter.findPhotoById(childView);
                GalleryBitmapDrawableHelper.setDrawableToImageView(img, bitmapDrawable, ScaleType.CENTER_CROP);
            }
        }
    };
}
