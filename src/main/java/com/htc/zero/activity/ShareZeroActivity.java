/*
 * Collects what a user is about to post and hands it to a share service: a playlist decoded from
 * the launch extras, an optional collaborate event, a cover image, a caption, invited participants
 * and checked share destinations. onCreate builds the views and a first destination list, then
 * requests an account token. The handler's reply calls setupView, which loads the cover and
 * installs ShareZeroActivity$ShareDestAdapter over mShareDestinationList. The adapter and the
 * activity-result callbacks write shared fields (mSelectedDestList, mPrivateCheck, mFList,
 * mDescription) that launchShareFlow reads later. Posting checks the network and the storage type,
 * then either validates a GDRIVE token through a bound upload service or goes straight to the
 * event or remix share path.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.google.gson.Gson;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcShareViaAdapter;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cls.SerializablePlayListItem;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.download.FileDetailInfo;
import com.htc.zero.download.FilePortal;
import com.htc.zero.gateway.ClientIdGateway;
import com.htc.zero.gateway.ClientIdGateway;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.social.FacebookWrapper;
import com.htc.zero.upload.CEUploadBroker;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.MediaHelper;
import com.htc.zero.utils.MediaItemProvider;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.LogHelper;
import com.htc.zero.utils.FirstTimeSetupUtils;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.utils.MediaItemListener;
import com.htc.zero.widget.NetworkMonitorBaseActivity;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareZeroActivity extends NetworkMonitorBaseActivity implements com.htc.zero.bi.PageNameProvider
{
    static final String TAG = "[" + AppValues.TAG + "][" + ShareZeroActivity.class.getSimpleName() + "]";

    /**
     * Rebuilt from mPlayList on each remix share, as serializable copies that can travel in intent
     * extras.
     */
    private ArrayList<SerializablePlayListItem> mParcelablePlayList = new ArrayList<SerializablePlayListItem>();

    private View mCoversView;
    ImageView mCoverImageView;

    HtcAutoCompleteTextView mCaptionText;
    
    /**
     * Set by the adapter when the Facebook row changes, so a cancelled login can uncheck it.
     */
    HtcCheckBox mFacebookCheckBox;
    private HtcCheckBox mMessageCheckBox;
    private ArrayList<PlayListItem> mPlayList;

    Drawable mCheckIcon, mAddIcon;
    /**
     * Cover path from the launch extras. When it is non-empty, it is used as the cover source
     * instead of the first playlist item.
     */
    String mCoverPath = null;
    String mTitle = "";

    private ActionBarExt        mActionBarExt;

    private static HtcShareViaAdapter mHtcShareAdapter = null;
    ShareZeroActivity$ShareDestAdapter mShareDestAdapter;
    private View.OnFocusChangeListener mCaptionFocusChangeListener;
    private HtcListView         mShareDestListLayout;

    /**
     * Destination ids picked in the list. These are package names, except for the mapped ids
     * "2001" and "2003". They are sent with the post only when mPrivateCheck is false.
     */
    ArrayList<String>           mSelectedDestList               = new ArrayList<String>();
    /**
     * Rows for ShareZeroActivity$ShareDestAdapter; each SparseArray carries one key that names the
     * row kind. initShareDestinationList replaces the whole list.
     */
    ArrayList<SparseArray<Object>> mShareDestinationList;
    /**
     * Participants returned by the invite or all-participants screens. Only entries whose isCheck
     * is true are passed to the share service.
     */
    ArrayList<ContactPickerGeneric.ContactInfo> mFList;
    private HtcFooterTextButton mBtnUpload;

    private HtcConfigurationHelper mConfigHelper;
    private ArrayList<String>   mPhoneNumberList                = new ArrayList<String>();
    ZeroSettings                 mPrefHelper                     = null;
    private Bundle              mBundle;
    private CollaborateEvent    mCE;
    private ArrayList<Uri>          mClipsUriList                   = new ArrayList<Uri>();
    private AccountHelper mAccountHelper                  = null;
    private String              mDescription                    = "";
    Context                     mContext;
    /**
     * Receives the token result requested at the end of onCreate, then calls setupView or finish.
     */
    private final Handler       mWatchAccMgrHandler             = new ShareZeroActivity$WatchAccMgrHandler(this);

    private HtcProgressDialog mSpinnerDialog;

    LayoutInflater mInflater;
    private MediaCacheManager<CacheFeedItem> mCacheManager;
    private com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> mCacheProvider;
    /**
     * Cover media that the cache provider reads for index 0.
     */
    MediaItem mCacheMediaItem;
    /**
     * Thumbnails of the five participant rows; cache index i is shown in mIcons at i - 1.
     */
    List<ImageView> mIcons;
    /**
     * Real package names of checked destination rows; each new adapter resets this list.
     */
    ArrayList<String> mIsCheckedPackages;
    /**
     * The six header rows: five participant rows in order, then the all-participants row. mDivs
     * holds the matching dividers at the same indexes.
     */
    List<View> mViews;
    private List<HtcImageButton> mActionButtons;
    private List<HtcListItem2LineText> mTexts;
    List<View> mDivs;

    /**
     * Set by the show-more row. While it is false and overflow destinations exist, the list ends
     * with a show-more row instead of those destinations.
     */
    boolean mExpand;

    /**
     * True for a private post. The destination list then shrinks to the toggle row, and the share
     * paths skip the destination list and its BI logging.
     */
    boolean mPrivateCheck;

    private HtcListItem1LineCenteredText mAllText;
    private ImageView mAllIcon;

    private HtcListItem mInvite;
    private ImageView mInviteIcon;
    private HtcListItem1LineCenteredText mInviteText;
    private HtcListItemSeparator mAdd;
    private HtcListView mHeaderMenuListView;
    private PopupBubbleWindow mPopupTop;

    /**
     * Shows a non-cancelable spinner that is built once and reused while it lives. Nothing is
     * shown once the activity is finishing or destroyed, so the dialog is never attached to a
     * closing screen.
     */
    final void showProgressDialog()
    {
        if (isFinishing() || isDestroyed())
        {
            Log.d(TAG, "showProgressDialog: activity is finishing or destroyed.");
        }
        else
        {
            if (mSpinnerDialog == null)
            {
                mSpinnerDialog = new HtcProgressDialog(this);
                mSpinnerDialog.setMessage(getString(R.string.str_searching));
                mSpinnerDialog.setIndeterminate(true);
                mSpinnerDialog.setCancelable(false);
            }
            mSpinnerDialog.show();
        }
    }

    /**
     * The dialog is dropped after it is dismissed, so the next showProgressDialog builds a fresh
     * one.
     */
    final void dismissProgressDialog()
    {
        if (null != mSpinnerDialog && mSpinnerDialog.isShowing())
        {
            mSpinnerDialog.dismiss();
            mSpinnerDialog = null;
        }
    }

    /**
     * While full first-time setup is still pending, the screen forwards its original extras to
     * FirstTimeSetupActivity and finishes without building any views. On that path none of the
     * fields set later in this method are initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "[onCreate]");
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.share_layout);

        mPrefHelper = ZeroSettings.getInstance(ShareZeroActivity.this);
        mAccountHelper = new AccountHelper(this);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // translucent status bar
        if (getWindow() != null)
        {
            getWindow().addFlags(67108864);
        }

        mBundle = getIntent().getExtras();
        mCheckIcon = getResources().getDrawable(R.drawable.people_unselect);
        mAddIcon = getResources().getDrawable(R.drawable.add_people);

        if (FirstTimeSetupUtils.shouldRunFullSetup(ShareZeroActivity.this))
        {
            Log.d(TAG, "goto FirstTimeSetup page.");
            Intent intentSetup = new Intent(ShareZeroActivity.this, FirstTimeSetupActivity.class);
            intentSetup.putExtra("KEY_SKIP_DISCOVERY", false);
            intentSetup.putExtra("KEY_SOURCE_BUNDLE", getIntent().getExtras());
            startActivity(intentSetup);
            finish();
        }
        else
        {
            // The playlist arrives as a string in EXTRA_STREAM and is decoded by ShareUtils.
            // setupView and both share paths read mPlayList afterwards.
            final String play_list = mBundle.getString(Intent.EXTRA_STREAM);
            mPlayList = ShareUtils.getPlayList(play_list);
            Log.d(TAG, "playlist length" + mPlayList.size());
            Log.d(TAG, "cover path::" + mBundle.getString("collection_cover_path_prism"));
            for (int i = 0; i < mPlayList.size(); i++)
            {
                Log.d(TAG, "playlist[" + i + "]::" + mPlayList.get(i).getPath());
            }

            if (mBundle.containsKey("title"))
            {
                mTitle = mBundle.getString("title");
            }

            // Shared clip uris are re-parsed from each element's string form, and null elements
            // are skipped. A non-empty result together with a collaborate event sends
            // launchShareFlow down the remix path.
            Parcelable[] uris = (Parcelable[])getIntent().getSerializableExtra("local_shared_uris");
            mClipsUriList.clear();
            if ((uris != null) && (uris.length > 0))
            {
                for (int j = 0; j < uris.length; j++)
                {
                    if (uris[j] != null)
                    {
                        Uri uri = Uri.parse(uris[j].toString());
                        mClipsUriList.add(uri);
                    }
                }
            }

            mContext = getApplicationContext();
            initActionBar();
            mCoverPath = mBundle.getString("collection_cover_path_prism");

            // An existing event sets the initial privacy from its own setting, while a new post
            // starts public.
            mCE = getCE();
            if (mCE != null)
            {
                mPrivateCheck = !mCE.isPrivacyPublic();
            }
            else
            {
                mPrivateCheck = false;
            }
            mCoversView = mInflater.inflate(R.layout.covers_layout, null);
            // The cover is as wide as the screen with a 0.5625 height ratio. For example, a
            // 1080-pixel-wide screen gives 1080 * 0.5625 = 607.5, which the int cast truncates to
            // 607.
            final int screen_width = getResources().getDisplayMetrics().widthPixels;
            mCoverImageView = (ImageView)mCoversView.findViewById(R.id.share_cover);
            mCoverImageView.setBackgroundResource(R.drawable.theme_image_shadow);
            mCoverImageView.setImageResource(R.drawable.loading);
            mCoverImageView.setScaleType(ImageView.ScaleType.CENTER);
            float ratio = 0.5625f;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screen_width, (int)(screen_width * ratio));
            mCoverImageView.setLayoutParams(lp);
            mCaptionText = (HtcAutoCompleteTextView)mCoversView.findViewById(R.id.share_edit_text);
            mShareDestListLayout = (HtcListView)findViewById(R.id.share_dest_list_layout);
            mShareDestListLayout.addHeaderView(mCoversView);
            // The footer button, the post menu item and the action bar title all call
            // launchShareFlow.
            mBtnUpload = (HtcFooterTextButton)findViewById(R.id.share_Button);
            mBtnUpload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    launchShareFlow();
                }
            });

            ((HtcListItemSeparator)mCoversView.findViewById(R.id.updates)).setText(0, getResources().getString(R.string.changes));
            mAdd = (HtcListItemSeparator)mCoversView.findViewById(R.id.change);
            mAdd.setText(2, getResources().getString(R.string.edit));
            // updateParticipants keeps this edit header visible only while participants exist. A
            // tap opens InviteFriends with request 500 and hides all six participant rows and
            // dividers; the result handler calls updateParticipants, which shows them again.
            mAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!isNetworkConnected())
                    {
                        Log.d(TAG, "mInviteFriendsButton.onClick, network is not available");
                        NetworkTools.showNetworkDisconnectedToast(ShareZeroActivity.this);
                    }
                    else
                    {
                        Intent intent = new Intent(ShareZeroActivity.this, InviteFriends.class);
                        if(mFList != null)
                            intent.putExtra("friend_list",mFList);
                        if (mCaptionText != null && mCaptionText.getText() != null)
                        {
                            intent.putExtra("description_name", mCaptionText.getText().toString());
                        }
                        intent.putExtra("need_prefix_rmx", false);
                        startActivityForResult(intent, 500);
                        for( int i = 0; i < 6; i++ )
                        {
                            mViews.get(i).setVisibility(View.GONE);
                            mDivs.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            });
            mAdd.setVisibility(View.GONE);
             
            View invite = ((ViewStub)mCoversView.findViewById(R.id.stub_invite)).inflate();
            mInviteText = ((HtcListItem1LineCenteredText)invite.findViewById(R.id.header_title));
            if(mInviteText != null){
                mInviteText.setText(R.string.invite_friends);
            }
            mInviteIcon = (ImageView)invite.findViewById(R.id.add);
            mInviteIcon.setBackgroundResource(R.drawable.aftersharing_addbutton);
            mInvite = (HtcListItem)invite.findViewById(R.id.add_participant);
            // Follows the same flow as the edit header above, but the invite row also passes the
            // current title.
            mInvite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //Do not call API while disconnecting network
                    if (!isNetworkConnected())
                    {
                        Log.d(TAG, "mInviteFriendsButton.onClick, network is not available");
                        NetworkTools.showNetworkDisconnectedToast(ShareZeroActivity.this);
                    }
                    else
                    {
                        Intent intent = new Intent(ShareZeroActivity.this, InviteFriends.class);
                        if(mFList != null)
                            intent.putExtra("friend_list",mFList);
                        if (mCaptionText != null && mCaptionText.getText() != null)
                        {
                            intent.putExtra("description_name", mCaptionText.getText().toString());
                        }
                        if( !TextUtils.isEmpty(mTitle) )
                        {
                            intent.putExtra("title", mTitle);
                        }                    
                        intent.putExtra("need_prefix_rmx", false);
                        startActivityForResult(intent, 500);
                        for( int i = 0; i < 6; i++ )
                        {
                            mViews.get(i).setVisibility(View.GONE);
                            mDivs.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            });
            // These lists must exist before initParticipantItem appends to them. The five calls
            // fill indexes 0 to 4 of mViews, mTexts, mIcons and mActionButtons, and the
            // all-participants row then becomes mViews index 5.
            mViews = new ArrayList<View>();
            mTexts = new ArrayList<HtcListItem2LineText>();
            mIcons = new ArrayList<ImageView>();
            mActionButtons = new ArrayList<HtcImageButton>();
            initParticipantItem(R.id.one,mCoversView);
            initParticipantItem(R.id.two,mCoversView);
            initParticipantItem(R.id.three,mCoversView);
            initParticipantItem(R.id.four,mCoversView);
            initParticipantItem(R.id.five,mCoversView);
            mViews.add(invite.findViewById(R.id.all));
            mDivs = new ArrayList<View>();
            mDivs.add(invite.findViewById(R.id.divider_1));
            mDivs.add(invite.findViewById(R.id.divider_2));
            mDivs.add(invite.findViewById(R.id.divider_3));
            mDivs.add(invite.findViewById(R.id.divider_4));
            mDivs.add(invite.findViewById(R.id.divider_5));
            mDivs.add(invite.findViewById(R.id.divider_6));

            // Each button toggles isCheck on the mFList entry with the same index and swaps its
            // icon. The rows become visible only through updateParticipants, after mFList has been
            // set.
            for ( int i = 0; i < mActionButtons.size(); i++)
            {
                HtcImageButton button = mActionButtons.get(i);
                final int position = i;
                button.setOnClickListener(new View.OnClickListener()
                    {
                       @Override
                       public void onClick(View view)
                       {
                           ContactPickerGeneric.ContactInfo info = mFList.get(position);
                           info.setIsCheck(!info.getIsCheck());
                           if( info.getIsCheck())
                               button.setIconDrawable(mCheckIcon);
                           else
                               button.setIconDrawable(mAddIcon);
                       }
                    });
            }
            mAllText = ((HtcListItem1LineCenteredText)invite.findViewById(R.id.all_header_title));
            mAllIcon = (ImageView)invite.findViewById(R.id.all_add);
            // Uses the same request code 500 as the invite rows, so its result goes through the
            // same participant update.
            invite.findViewById(R.id.all).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ShareZeroActivity.this, AllParticipantsActivity.class);
                    if(mFList != null)
                        intent.putExtra("friend_list",mFList);
                    startActivityForResult(intent, 500);
                }
            });
            if(mAllText != null){
                mAllText.setText(R.string.all_participants);
            }
            mAllIcon.setBackgroundResource(R.drawable.aftersharing_addbutton);
            
            //popup menu init
            mHeaderMenuListView = new HtcListView(this);
            mHeaderMenuListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mHeaderMenuListView.setDivider(getResources().getDrawable(R.drawable.mp_popup_list_divider_dark_holo));
            mHeaderMenuListView.enableAnimation(1, false);            
            mPopupTop = new PopupBubbleWindow(this);
            mPopupTop.setContentView(mHeaderMenuListView);
            mPopupTop.setExpandDirection(2);

            // Builds the first rows now, which needs mInvite set above because addPrivateSetting
            // may disable it. The adapter that displays these rows is created only in setupView.
            initShareDestinationList(!mPrivateCheck);

            // An unknown storage type is replaced with HTC_STORAGE before the token request
            // starts.
            if (UploadMonitor.getInstance().getStorageType(getApplicationContext()).equals(UploadMonitor.StorageType.UNKNOWN))
            {
                UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.HTC_STORAGE, getApplicationContext());
            }
            // get access token
            mAccountHelper.getHtcTokenProcess(this, mWatchAccMgrHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d(TAG, "["+this+"] onCreateOptionsMenu");
        // The menu is cleared first, so repeated calls do not add a second copy of the share menu.
        if (menu != null)
        {
            menu.clear();
        }
        final MenuInflater menuInflater = new MenuInflater(this);
        if (menuInflater != null)
        {
            menuInflater.inflate(R.menu.share, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        Log.d(TAG, "["+this+"] onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);

        // The post item is made visible on every prepare.
        final int shareId = R.id.action_common_post;
        MenuItem item = menu.findItem(shareId);
        if (item != null)
            item.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "["+this+"] onOptionsItemSelected");
        // Only the post item is consumed; other items report false so the framework can handle
        // them.
        boolean isConsumed = true;
        switch (item.getItemId())
        {
        case R.id.action_common_post:
            launchShareFlow();
            break;
        default:
            isConsumed = false;
            break;
        }
        return isConsumed;
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "[onBackPressed]");
        // Back opens the discard confirmation instead of calling super, so the screen does not
        // close at once.
        com.htc.zero.dialogs.DiscardShareDialog inst = com.htc.zero.dialogs.DiscardShareDialog.newInstance();
        if (null != inst)
        {
            DialogHelper.showDialog(this, inst, true);
        }
    }

    /**
     * Runs once the account token is known and needs the caption field and list from onCreate; if
     * either is missing, it only logs. The cover source falls back to the first playlist item. An
     * empty playlist throws into the catch, which leaves the loading image in place.
     */
    final void setupView()
    {
        if (mCaptionText != null && mShareDestListLayout != null)
        {
            //set the thumbnail
            try
            {
                String coverPath = (mCoverPath != null && !mCoverPath.isEmpty()) ? mCoverPath:mPlayList.get(0).getPath();
                getCoverInfoAndDisplay(coverPath);
            }
            catch (Exception e)
            {
                Log.e(TAG,"mPlayList is empty or can't get the local path at index 0");
            }

            mCaptionText.setOnFocusChangeListener(mCaptionFocusChangeListener);
            mCaptionText.setLongClickable(false);

            if (mDescription == null)
            {
                mDescription = "";
            }

            // For a collaborate event the caption is capped at 2200 characters, so a
            // 2500-character description shows only its first 2200.
            String collaborateId = getIntent().getStringExtra("event_id");
            if (collaborateId != null && !collaborateId.isEmpty())
            {
                String desc = mDescription;
                // limit the description length
                if (desc.length() > 2200)
                    desc = desc.substring(0, 2200);

                mCaptionText.setText(desc);
            }
            else
            {
                mCaptionText.setText(mDescription);
            }

            // A new adapter also clears mIsCheckedPackages in its constructor.
            mShareDestAdapter = new ShareZeroActivity$ShareDestAdapter(this);
            mShareDestListLayout.setAdapter(mShareDestAdapter);
            mShareDestListLayout.setDividerController(new IDividerController()
                {
                    @Override
                    public int getDividerType(int position)
                    {
                        return 0;
                    }
                });
            mShareDestListLayout.setDividerController(mShareDestAdapter.getDividerController());
            
            hideInviteFriendIfNotOwner();
        }
        else
        {
            Log.w(TAG, "setupView, null check, mCaptionText: " + mCaptionText + ", mShareDestListLayout: " + mShareDestListLayout);
        }
    }

    /**
     * Any exception raised while checking ownership is logged instead of being thrown.
     */
    private void hideInviteFriendIfNotOwner()
    {
        try
        {
            isCEOwner();
        }
        catch (Exception ex)
        {
            LogHelper.logError(TAG, ex);
        }
    }

    /**
     * Looks up the collaborate event for the event_id extra once and caches it in mCE. Without an
     * event_id it returns null, and a lookup that yields null is tried again on the next call.
     */
    final CollaborateEvent getCE()
    {
        String collaborateId = getIntent().getStringExtra("event_id");
        Log.i(TAG, "collaborateId:" + collaborateId);

        if (mCE == null && collaborateId != null)
        {
            CollaborationHelper helper = new CollaborationHelper(this);
            mCE = helper.getCollaborateEventByCollaborateId(collaborateId);
        }

        return mCE;
    }

    /**
     * A post with no event counts as owned; otherwise the caller's member status must equal
     * "owner".
     */
    private boolean isCEOwner()
    {
        CollaborateEvent ce = getCE();
        return (ce == null || CollaborateUtils.getMyself(ce).getStatus().equals("owner"));
    }

    /**
     * Resolves the cover asynchronously through MediaItemProvider, then hands a MediaItem to
     * loadCoverImageFromMediaItem. An empty coverPath does nothing.
     */
    private void getCoverInfoAndDisplay(final String coverPath)
    {
        if(!TextUtils.isEmpty(coverPath))
        {
            final MediaItemListener listener = new MediaItemListener()
            {
                @Override
                public void onComplete(final MediaItem item)
                {
                    String first_path = null;
                    MediaItem _item ;
                    if (item != null)
                    {
                        final Gson gson = new Gson();
                        Log.d(TAG, "[getCoverInfoAndDisplay]::" + gson.toJson(item));
                        // A found item supplies its cover's path when it has a cover, and its own
                        // path otherwise.
                        if (item.getCover() != null)
                            first_path = item.getCover().getPath();
                        else
                            first_path = item.getPath();
                        
                        Log.d(TAG, "[getCoverInfoAndDisplay] path::" + first_path);
                        _item = item;
                    }
                    else
                    {
                        Log.d(TAG, "null MediaItem in MediaItemProvider!");
                        // When the provider finds nothing, the file path that FilePortal records
                        // for the same cover path is tried instead.
                        FileDetailInfo kInfo = FilePortal.getInstance(ShareZeroActivity.this).lookupFileDetailsByPath(coverPath);

                        if ((kInfo != null) && (!TextUtils.isEmpty(kInfo.getFilePath())))
                        {
                            first_path = kInfo.getFilePath();
                        }
                        _item = new MediaItem();
                        _item.setPath(first_path);
                    }
                    
                    // An empty result falls back to mCoverPath from the launch extras. If that
                    // extra is also missing, the loading placeholder stays.
                    if (first_path == null || first_path.isEmpty() )
                    {
                        Log.d(TAG, "[getCoverInfoAndDisplay] No any MediaItem found!");
                        if(mCoverPath == null)
                        {
                            Log.e(TAG, "No load Cover Image !" );
                            return;
                        }
                        Log.d(TAG, "[getCoverInfoAndDisplay] get path from intent" );
                        _item = new MediaItem();
                        _item.setPath(mCoverPath);
                    }
                    loadCoverImageFromMediaItem(_item);
                }
            };
            // The file path is turned into a content Uri in the external files collection before
            // the lookup.
            MediaItemProvider.getMediaItem(this,
                    MediaHelper.getUriFromPath(this, MediaStore.Files.getContentUri("external"), coverPath), null, listener);
        }
    }

    /**
     * Creates a fresh cache manager for the cover and five participant thumbnails. Index 0 is the
     * cover and indexes 1 to 5 are participants, so an update for index i goes to mIcons at i - 1,
     * matching getBitmap(i + 1) in updateParticipants.
     */
    final void loadCoverImageFromMediaItem(MediaItem coverMedia)
    {
        mCacheMediaItem = coverMedia;
        mCacheManager = new MediaCacheManager<>(this, null, null);
        mCacheManager.setMaxDecodeLevel(3);
        mCacheManager.addCacheSet(118);
        mCacheManager.addCacheSet(110);

        mCacheManager.setOnBitmapRetrieverListener(new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
            public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmap, int originalWidth, int originalHeight,
                    int orientation) {
                Log.d(TAG, "onBitmapUpdate: index: " + index);
                if ( index == 0) {
                    GalleryBitmapDrawableHelper.setDrawableToImageView(mCoverImageView, bitmap,
                            ImageView.ScaleType.CENTER_CROP);
                } else {
                    GalleryBitmapDrawableHelper.setDrawableToImageView(mIcons.get(index - 1), bitmap,
                            R.drawable.coverview_theme_thumb_48x48_normal, null);
                }
            }

            @Override
            public void onBitmapReleased(int index, int quality) {
                Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);
                // Released thumbnails fall back to the placeholder icon.
                if (index != 0)
                    GalleryBitmapDrawableHelper.setResourceToImageView(mIcons.get(index - 1),
                            R.drawable.coverview_theme_thumb_48x48_normal, null);
                GalleryBitmapDrawableHelper.setResourceToImageView(mCoverImageView,
                        R.drawable.loading, null);
            }
        });
        // Prepare data provider
        if (mCacheProvider == null) {
            mCacheProvider = new com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem>() {
                CacheFeedItem mCacheItem = null;

                @Override
                public boolean allowParallelDecodeAt(int index) {
                    // Items are decoded one at a time.
                    return false;
                }

                @Override
                public int getCount() {
                    // Six items: the cover plus one for each participant row.
                    return 6;
                }

                @Override
                public int getOnScreenItemSize() {
                    return 6;
                }
                @Override
                public int getCacheSetID(int index, int level) {

                    // The cover uses its own cache set, separate from the one the thumbnails
                    // share; both sets were registered above.
                    return (index == 0) ? 110 : 118;

                }

                @Override
                public CacheFeedItem getMediaAt(int index) {
                    // The cover item is built once from mCacheMediaItem and then reused. A missing
                    // item type is recovered from the path: a path containing ".mp4" becomes
                    // video, and any other path, or no path, becomes photo.
                    if (index == 0) {
                        if (mCacheItem != null) {
                            return mCacheItem;
                        } else {
                            mCacheItem = new CacheFeedItem(mCacheMediaItem);
                            mCacheItem.setUrl(mCacheMediaItem.getUrl());
                            mCacheItem.setPath(mCacheMediaItem.getPath());
                            if (mCacheItem.getItemType() == null) {
                                if (mCacheMediaItem.getPath() != null) {
                                    if (true == mCacheMediaItem.getPath().contains(".mp4")) {
                                        mCacheItem.setItemType("video");
                                    } else {
                                        mCacheItem.setItemType("photo");
                                    }
                                    Log.w(TAG, "[HtcZero][CollaborationViewerActivity][CacheDataProvider]: type recover: "
                                            + mCacheItem.getItemType() + " : " + mCacheItem.getPath());
                                } else {
                                    mCacheItem.setItemType("photo");
                                }
                            }
                            return mCacheItem;
                        }

                    }else {
                        CacheFeedItem item = new CacheFeedItem();

                        // Without participants, an empty item is returned.
                        if (mFList == null)
                            return item;
                       CacheFeedItem data = new CacheFeedItem();
                       data.setItemType("photo");

                        // Index i maps to mFList entry i - 1, but only while that entry exists.
                        // With three participants, index 3 reads entry 2 and index 4 returns a
                        // photo item with neither url nor path. Contacts of type 1004 supply a
                        // url; others supply a local path.
                        if (index < mFList.size() + 1) {
                            ContactPickerGeneric.ContactInfo photoUrl = mFList.get(index - 1);
                            if (photoUrl != null) {
                                if (photoUrl.getType() == 1004) {
                                    data.setUrl(photoUrl.getPhotoUriString());
                                } else {
                                    data.setPath(photoUrl.getPhotoUriString());
                                }
                            }
                        }
                        return data;
                    }
                }
            };
            mCacheManager.setDataProvider(mCacheProvider);
        }

        // Resumes loading and precaches starting from the cover. A bitmap that is already cached
        // is shown at once; otherwise the listener fills it in later.
        mCacheManager.setLQEnabled(6);
        mCacheManager.resume();
        mCacheManager.startPrecacheAt(0);
        GalleryBitmapDrawable drawable = mCacheManager.getBitmap(0);
        if (drawable != null) {
            GalleryBitmapDrawableHelper.setDrawableToImageView(mCoverImageView, mCacheManager.getBitmap(0),
                    ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();
        // mCacheManager stays null until the cover starts loading.
        if (mCacheManager != null) {
            mCacheManager.resume();
        }

        mConfigHelper.onActivityResume();

        // Focus is cleared on return, so the next tap on the caption is a new focus gain, and that
        // is what opens the editor.
        if (mCaptionText != null)
        {
            mCaptionText.clearFocus();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // Views and listeners are released and the cache is freed. The selected contact data is
        // cleared, the upload service is unbound (unbinding without a binding is caught in
        // destoryServiceConnection), and the Facebook wrapper is told to clean up.
        if (mCaptionText != null)
        {
            mCaptionText.setOnClickListener(null);
            mCaptionText = null;
        }

        if (mCaptionFocusChangeListener != null)
            mCaptionFocusChangeListener = null;

        if (mShareDestListLayout != null)
        {
            mShareDestListLayout.removeAllViewsInLayout();
            mShareDestListLayout = null;
        }
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }

        mPrefHelper.setSelectedContactData("");

        destoryServiceConnection();

        FacebookWrapper.onDestroy();
    }

    /**
     * Posts only when a network connection exists. The BI log is sent first, then the storage type
     * picks the route. An unknown type asks the user to set one up, GDRIVE continues
     * asynchronously through checkGoogleClientIdStatus, and any other type shares at once and
     * opens the main feed. Both share processes finish this activity.
     */
    final void launchShareFlow()
    {
        if (!isNetworkConnected())
        {
            Log.d(TAG, "launchShareFlow(): network is not available");
            NetworkTools.showNetworkDisconnectedToast(this);
        }
        else
        {
            Log.d(TAG, "launchShareFlow()");

            sendPostLog();

            UploadMonitor.StorageType storage = UploadMonitor.getInstance().getStorageType(this);
            if (storage == UploadMonitor.StorageType.UNKNOWN)
            {
                IntentHelper.setupStorageType(this, true);
            }
            else if (storage == UploadMonitor.StorageType.GDRIVE)
            {
                checkGoogleClientIdStatus();
            }
            else
            {
                // The remix path needs both shared clip uris and an event; every other case goes
                // through the event share path.
                if(mClipsUriList != null && mClipsUriList.size() > 0 && mCE != null)
                {
                    startShareRemixProcess(null);
                }
                else
                {
                    startShareCEProcess(null);
                }
                // launch main activity with the feed
                IntentHelper.launchZeroMainWithZeroFeed(this, true);
            }
        }
    }

    /**
     * Copies up to four optional launch extras into the BI payload, leaving out keys that the
     * bundle lacks.
     */
    private void sendPostLog()
    {
        HashMap<String, Object> data = new HashMap<String, Object>(4);
        if (mBundle.containsKey("theme"))
            data.put("theme", mBundle.getString("theme"));
        if (mBundle.containsKey("is_zoe_music"))
            data.put("is_zoe_music", mBundle.getBoolean("is_zoe_music"));
        if (mBundle.containsKey("num_videos"))
            data.put("num_videos", mBundle.getInt("num_videos"));
        if (mBundle.containsKey("num_photos"))
            data.put("num_photos", mBundle.getInt("num_photos"));

        BiUtils.sendBiData("editor", getPageName(), "post", data);
        ApptentiveUtils.sendEvent(this, "post");
    }

    /**
     * Returns only participants whose isCheck is true. Null or empty input gives an empty list,
     * never null.
     */
    private ArrayList<ContactPickerGeneric.ContactInfo> getCheckedTargetList(ArrayList<ContactPickerGeneric.ContactInfo> fList)
    {
        ArrayList<ContactPickerGeneric.ContactInfo> list = new ArrayList<ContactPickerGeneric.ContactInfo>();
        if (null != fList && !fList.isEmpty())
        {
            for (ContactPickerGeneric.ContactInfo each : fList)
            {
                if (each.getIsCheck())
                    list.add(each);
            }
        }
        return list;
    }

    /**
     * Makes sure a Google client id is stored before checking the Drive token. When an id is
     * already saved, the server round trip is skipped.
     */
    private void checkGoogleClientIdStatus()
    {
        Log.d(TAG, "checkGoogleClientIdStatus()");
        if (TextUtils.isEmpty(mPrefHelper.getGoogleClientId()))
        {
            // update google client id
            ClientIdGateway gwy = new ClientIdGateway();
            gwy.getClientId(this, ClientIdGateway.StorageType.GDRIVE, true, new com.htc.zero.gateway.ClientIdListener()
                {
                    @Override
                    public void onSuccess(String clientId)
                    {
                        Log.d(TAG, "Google client id:: " + clientId);
                        mPrefHelper.setGoogleClientId(clientId);
                        // check access token for Google drive
                        checkAccessToken();
                    }

                    @Override
                    public void onFail()
                    {
                        Log.e(TAG, "onFail:: can't get Google client id from server.");
                    }

                    @Override
                    public void onServerMessage(int code, String message)
                    {
                        if (mContext != null)
                        {
                            // Server codes 4, 5 and 6 open the server error, version upgrade and
                            // account banned dialogs; other codes are ignored.
                            if (4 == code)
                                CommonUtils.showServerErrorDialog(ShareZeroActivity.this);
                            else if (5 == code)
                                CommonUtils.showVersionUpgradeDialog(ShareZeroActivity.this);
                            else if (6 == code)
                                CommonUtils.showAccountBannedDialog(ShareZeroActivity.this);
                        }
                    }
                });
        }
        else
        {
            // check access token for Google drive
            checkAccessToken();
        }
    }

    /**
     * Binds the upload service by explicit component, and BIND_AUTO_CREATE creates it if it is not
     * running. The outcome continues in mUploadServiceConnection.
     */
    final void checkAccessToken()
    {
        Log.d(TAG, "checkAccessToken()");
        Intent intent = new Intent();
        intent.setClassName("com.htc.zero", "com.htc.studio.software.upload.service.UploadService");
        intent.setAction("ACTION_FACTORY");
        bindService(intent, mUploadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connect, validates the GDRIVE token behind a spinner. Success starts the event share,
     * which finishes the activity. An error or server message unbinds the service, and server
     * codes 4 to 6 open the same dialogs as checkGoogleClientIdStatus.
     */
    private ServiceConnection mUploadServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                showProgressDialog();

                CEUploadBroker broker = new CEUploadBroker(ShareZeroActivity.this, service);

                broker.validateServerToken(UploadMonitor.StorageType.GDRIVE, new com.htc.zero.upload.TokenStatusListener()
                    {
                        @Override
                        public void onSuccess()
                        {
                            dismissProgressDialog();

                            Log.d(TAG, "onSuccess:: access token validated");
                            startShareCEProcess(null);
                        }

                        @Override
                        public void onError()
                        {
                            dismissProgressDialog();

                            Log.e(TAG, "onError:: get access token failed");
                            destoryServiceConnection();
                        }

                        @Override
                        public void onServerMessage(int code, String message)
                        {
                            dismissProgressDialog();

                            destoryServiceConnection();
                            if (mContext != null)
                            {
                                if (4 == code)
                                    CommonUtils.showServerErrorDialog(ShareZeroActivity.this);
                                else if (5 == code)
                                    CommonUtils.showVersionUpgradeDialog(ShareZeroActivity.this);
                                else if (6 == code)
                                    CommonUtils.showAccountBannedDialog(ShareZeroActivity.this);
                            }
                        }
                    });
            }
            catch (Exception e)
            {
                // Failures while starting the validation are logged here.
                Log.e(TAG, "[" + e.getClass().getSimpleName() + "]::" + e.getMessage(), e);
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            Log.d(TAG, "Disconnect from service " + className);
        }
    };

    /**
     * Collects the trimmed caption, the title (empty when none) and an optional file uri into a
     * PostInfo. Destinations and BI share logs are added only for public posts, and message
     * contacts only when the message box is checked and phone numbers exist. The checked
     * participants go to the share service, then the activity returns RESULT_OK and finishes.
     */
    final void startShareCEProcess(Uri uri)
    {
        Log.d(TAG, "startShareProcess()");
       
        Intent intent = this.getIntent();
        String desc = "";
        
        if (mCaptionText != null && mCaptionText.getText() != null)
        {
            desc = mCaptionText.getText().toString().trim();
        }

        String title = "";
        if (!TextUtils.isEmpty(mTitle))
        {
            title = mTitle;
            // The title is also written back into this activity's intent, which is the intent
            // passed to launchShareService.
            intent.putExtra("title" , mTitle);
        }
        else
        {
            intent.putExtra("title" , "");
        }
        DelayPostHelper.PostInfo postInfo = new DelayPostHelper.PostInfo();
        postInfo.setTitle(title);
        postInfo.setContent(desc);
        if(uri != null)
            postInfo.setFileUri(uri.toString());

        if(!mPrivateCheck)
        {
            postInfo.setShareDest(mSelectedDestList);
            sendShareViaLog();
            if (mMessageCheckBox != null && mMessageCheckBox.isChecked() && !mPhoneNumberList.isEmpty())
                postInfo.setMessageContactList(mPhoneNumberList);
        }
        // Participants unchecked in the header rows are left out.
        ArrayList<ContactPickerGeneric.ContactInfo> fList = getCheckedTargetList(mFList);
        IntentHelper.launchShareService(this, this.getIntent(), fList, mPlayList, title, desc, mPrivateCheck, postInfo);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Send BI data for the destinations user shares.
     */
    private void sendShareViaLog()
    {
        // Ids that parse to 2001 are logged under the Facebook package name, and other numbers
        // such as "2003" are logged as they are. Package names throw NumberFormatException, which
        // is ignored, so they are also logged unchanged.
        for (final String each : mSelectedDestList)
        {
            String packageName = each;
            try
            {
                if (Integer.valueOf(packageName) == 2001)
                    packageName = "com.facebook.katana";
            }
            catch (NumberFormatException e)
            {
            }
            Log.d(TAG, "share to " + packageName);

            // trigger Apptentive event when sharing via.
            ApptentiveUtils.sendEvent(this, "share via " + packageName);

            HashMap<String, Object> data = new HashMap<String, Object>(1);
            data.put("package_name", packageName);
            BiUtils.sendBiData("share", getPageName(), "sharevia", data);
        }
    }

    /**
     * Puts every value into extras on this activity's intent and passes that intent, with the clip
     * uris and event id, to the add-clips service. The playlist is copied into
     * SerializablePlayListItem objects for the extras. Destination and phone lists are attached
     * only for public posts, but the private flag is attached in every case. Without an event
     * nothing is launched, but the activity still returns RESULT_OK and finishes.
     */
    private void startShareRemixProcess(Uri uri) {
        Log.d(TAG, "startShareRemixProcess()");
        Intent intent = this.getIntent();
        if (mCaptionText != null && mCaptionText.getText() != null) {
            intent.putExtra("share_description", mCaptionText.getText().toString().trim());
        } else {
            intent.putExtra("share_description", "");
        }
        
        if (!TextUtils.isEmpty(mTitle))
        {
            intent.putExtra("title" , mTitle);
        }
        else
        {
            intent.putExtra("title" , "");
        }

        if(uri != null) {
            intent.putExtra("share_uri", uri.toString());
        }
        ArrayList<ContactPickerGeneric.ContactInfo> fList = getCheckedTargetList(mFList);
        intent.putExtra("share_friend_list", fList);
        mParcelablePlayList.clear();
        for (int i = 0; i < mPlayList.size(); i++) {
            mParcelablePlayList.add(new  SerializablePlayListItem(mPlayList.get(i).getPath(), mPlayList.get(i).getRenderMode(),
                    mPlayList.get(i).getDuration(), mPlayList.get(i).getStartTime(), mPlayList.get(i).getEndTime()));
        }
        
        intent.putExtra("share_play_list", mParcelablePlayList);
        if(!mPrivateCheck) {
            intent.putExtra("share_dest_list", mSelectedDestList);
            // trigger Apptentive event when sharing via.
            sendShareViaLog();
            if (mMessageCheckBox != null && mMessageCheckBox.isChecked() && !mPhoneNumberList.isEmpty())
                intent.putExtra("share_phone_list", mPhoneNumberList);
        }
        intent.putExtra("share_private", mPrivateCheck);

        if (null != mCE)
        {
            IntentHelper.launchAddClipsAndShareService(this, intent, mClipsUriList, mCE.getCollaborateId());
        }
        else
        {
            Log.w(TAG, "null CE.");
        }

        setResult(RESULT_OK);
        finish();
    }

    private static final int FOOTPRINT_EDITOR_FOR_CAPTION = 301;

    /**
     * Only builds the editor intent, carrying this class's request code, the current caption and
     * the cursor position; the caller starts it.
     */
    final Intent launchTextEditor()
    {
        Intent editIntent = new Intent("com.htc.zero.TEXT_EDITOR");
        editIntent.putExtra("request_code", FOOTPRINT_EDITOR_FOR_CAPTION);
        if (mCaptionText != null && mCaptionText.getText() != null)
        {
            editIntent.putExtra("prefill_text", mCaptionText.getText().toString());
            editIntent.putExtra("selection_position", mCaptionText.getSelectionStart());
        }
        return editIntent;
    }

    /**
     * Stops repeated focus gains from launching a second editor. It is reset when the editor
     * returns a result.
     */
    boolean mIsOpenCaptionEditor = false;

    {
        // Assigned in an instance initializer, so the listener exists before setupView attaches it
        // to the caption.
        mCaptionFocusChangeListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // A fresh editor intent is built on each focus gain, but it is started only
                    // when the flag shows that no editor is open.
                    Intent intent = launchTextEditor();
                    if (!mIsOpenCaptionEditor)
                    {
                        startActivityForResult(intent, FOOTPRINT_EDITOR_FOR_CAPTION);
                        mIsOpenCaptionEditor = true;
                    }
                }
            }
        };
    }

    /**
     * The right-hand title acts as the post button and the back key goes through onBackPressed, so
     * both behave like their menu and hardware counterparts.
     */
    private void initActionBar()
    {
        ActionBarHelper.setRightActionBarTitle(this, getResources().getString(R.string.str_common_post));
        mActionBarExt = new ActionBarExt(this, getActionBar());

        ActionBarHelper.enableBackKey(this, true, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

        ActionBarHelper.setRightActionBarTitleClickListener(mActionBarExt.getCustomContainer(), new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    launchShareFlow();
                }
            });
    }

    /**
     * Package fragments that getUnsortedShareList searches for among the video share targets.
     */
    private ArrayList<String> getExtraShareList()
    {
        ArrayList<String> extraList = new ArrayList<String>();
        extraList.add("com.instagram.android");

        return extraList;
    }

    /**
     * Rebuilds mShareDestinationList from scratch, starting with the privacy row; a private post
     * gets nothing else. Otherwise a separator follows, then the share targets placed by the
     * preferred-order table. Last come the overflow targets, or a show-more row in their place
     * while mExpand is false.
     */
    final void initShareDestinationList(boolean bSharePeople)
    {
        long spendTime = System.currentTimeMillis();
        mShareDestinationList = new ArrayList<SparseArray<Object>>();
        addPrivateSetting();
        if (!bSharePeople)
        {
            Log.d(TAG, "initShareDestinationList private");
            return;    
        }
        else
        {
            addShareSeparator();
        }
        List<ResolveInfo> unsortedList = getUnsortedShareList();
        final ArrayList<ShareZeroActivity$PreferItem> preferList = getPreferOderShareList();

        /* insert the preferred order item to specified position. */
        ArrayList<SparseArray<Object>> tempList = getTempList(preferList.size());
        ArrayList<SparseArray<Object>> extraList = new ArrayList<SparseArray<Object>>();
        for (ResolveInfo resolveInfo : unsortedList)
        {
            ShareZeroActivity$PreferItem foundItem = null;
            String handleItem = resolveInfo.loadLabel(getPackageManager()).toString();
            Log.d(TAG, "initShareDestinationList handle item = " + handleItem + 
                    ", packageName = " + resolveInfo.activityInfo.packageName + 
                    ", name = " + resolveInfo.activityInfo.name);
            
            // A clipboard activity from the com.google.android.apps.docs package is never listed.
            if( resolveInfo.activityInfo.packageName.equals("com.google.android.apps.docs") &&
                resolveInfo.activityInfo.name.toLowerCase().contains("clipboard") )
                continue;

            SparseArray<Object> item = new SparseArray<Object>();
            // The first table entry whose name appears in the package name wins.
            for (final ShareZeroActivity$PreferItem preferItem : preferList)
            {
                if (resolveInfo.activityInfo.packageName.contains(preferItem.mItemName))
                {
                    foundItem = preferItem;
                    break;
                }
            }
            item.put(1002, resolveInfo);
            if (foundItem != null)
            {
                // Slot conflicts are settled here. An empty slot is filled, a LOW entry goes to
                // overflow, and a HIGH entry moves the occupant to overflow and takes the slot.
                // Slot 4 is shared by a HIGH and a LOW entry, so the HIGH package ends up in slot
                // 4 whichever of the two comes first.
                if (tempList.get(foundItem.mPosition) == null)
                {
                    tempList.set(foundItem.mPosition, item);
                    Log.d(TAG, "initShareDestinationList set " + handleItem + " at position " + foundItem.mPosition);
                }
                else if (foundItem.mPriority == ShareZeroActivity$Priority.LOW)
                {
                    extraList.add(item);
                    Log.d(TAG, "initShareDestinationList extra add " + handleItem);
                }
                else if (foundItem.mPriority == ShareZeroActivity$Priority.HIGH)
                {
                    SparseArray<Object> listItem = tempList.get(foundItem.mPosition);
                    ResolveInfo orginReslovedInfo = (ResolveInfo)listItem.get(1002);
                    extraList.add(listItem);
                    tempList.set(foundItem.mPosition, item);
                    Log.d(TAG, "initShareDestinationList MOVE " + orginReslovedInfo.activityInfo.packageName
                            + " to extra, set " + handleItem + " at position " + foundItem.mPosition);
                }
            }
            else
            {
                extraList.add(item);
                Log.d(TAG, "initShareDestinationList extra add " + handleItem);
            }
            // Removing the matched entry means a second activity from the same package no longer
            // matches it, so it goes to another matching entry or to overflow. remove(null) for an
            // unmatched target changes nothing.
            preferList.remove(foundItem);
        }
        // Dropping empty slots closes the gaps; for example, if only slots 1 and 3 were filled,
        // those two targets become consecutive rows.
        tempList.removeAll( Collections.singleton( null ) );
        mShareDestinationList.addAll(tempList);

        // Once the list is expanded, the overflow targets follow the preferred ones in the order
        // they were found.
        if (!mExpand&&!extraList.isEmpty())// show the "more" button.
        {
            addMoreButton();
        }
        else {
            mShareDestinationList.addAll(extraList);
        }

        Log.d(TAG, "initShareDestinationList - mShareDestinationList.size:" + mShareDestinationList.size()
                + ", spent time : " + (System.currentTimeMillis() - spendTime));
    }

    /**
     * Adds the privacy row under key 1004, holding whether an event exists. For an event the
     * caller does not own, the invite row is disabled, so mInvite must be set before the first
     * list build.
     */
    private void addPrivateSetting()
    {
        // add "private post" at top.
        SparseArray<Object> itemPrivate = new SparseArray<Object>();
        itemPrivate.put(1004, getCE() != null);
        mShareDestinationList.add(itemPrivate);
        if( getCE() != null && !isCEOwner())
        {
            mInvite.setEnabled(false);
        }
    }

    private void addShareSeparator()
    {
        SparseArray<Object> item = new SparseArray<Object>();
        String caps_title_text = getString(R.string.share_dest_title);
        // The separator title is upper-cased through CommonUtils before it is stored under key
        // 1001.
        item.put(1001, CommonUtils.toUpperCase(getApplicationContext(), caps_title_text));
        mShareDestinationList.add(item);
    }

    private List<ResolveInfo> getUnsortedShareList()
    {
        // Prepare share related views.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        mHtcShareAdapter = new HtcShareViaAdapter(intent, getApplicationContext());
        List<ResolveInfo> foundResolveInfo = mHtcShareAdapter.getShareListResolveInfo();
        for( ResolveInfo k : foundResolveInfo)
        {
            Log.d(TAG, "getunsortedShareList has " + k.activityInfo.packageName);
        }
        PackageManager pManager = getPackageManager();
        // Video share targets are queried separately with MATCH_DEFAULT_ONLY, and only the extra
        // packages are taken from them.
        final Intent videoIntent = new Intent(Intent.ACTION_SEND).setType("video/*");
        List<ResolveInfo> videoResolveInfo = pManager.queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo item : videoResolveInfo)
        {
        	for(String name: getExtraShareList())
        	{
        		if( item.activityInfo.packageName.contains(name))
        		{
        			Log.d(TAG, "getunsortedShareList add "+ name );
        			foundResolveInfo.add(0, item); // add at top most at the beginning of list.
        			break;
        		}
        	}
        }
        Log.d(TAG, "getunsortedShareList size = " + foundResolveInfo.size());
        return foundResolveInfo;
    }

    /**
     * The preference table: each entry names a package fragment, its slot among the top rows and
     * its priority. Slots run from 0 to 5, with slot 4 shared.
     */
    private ArrayList<ShareZeroActivity$PreferItem> getPreferOderShareList()
    {
        ArrayList<ShareZeroActivity$PreferItem> preferOderList = new ArrayList<ShareZeroActivity$PreferItem>();
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.instagram.android", 0, ShareZeroActivity$Priority.HIGH));
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.facebook.katana", 1, ShareZeroActivity$Priority.HIGH));
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.twitter.android", 2, ShareZeroActivity$Priority.HIGH));
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.google.android.apps.plus", 3, ShareZeroActivity$Priority.HIGH));
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.htc.android.mail", 4, ShareZeroActivity$Priority.HIGH));
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.google.android.gm", 4, ShareZeroActivity$Priority.LOW));
        preferOderList.add(new ShareZeroActivity$PreferItem(this, "com.htc.sense.mms", 5, ShareZeroActivity$Priority.HIGH));
        return preferOderList;
    }

    /**
     * Filled with nulls so that ArrayList.set can place items at any slot index; set on an empty
     * list would throw.
     */
    private ArrayList<SparseArray<Object>> getTempList(int size)
    {
        ArrayList<SparseArray<Object>> tempList = new ArrayList<SparseArray<Object>>(size);
        for (int i = 0; i < size; i++)
        {
            tempList.add(null);
        }
        Log.d(TAG, "getTempList size = " + tempList.size());
        return tempList;
    }

    private void addMoreButton()
    {
        SparseArray<Object> showMore = new SparseArray<Object>();
        // Only the presence of key 1006 matters to the adapter; the stored 0 is never read.
        showMore.put(1006, 0);
        mShareDestinationList.add(showMore);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        Log.d(TAG, "onActivityResult:: requestCode: " + requestCode + " resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request 400 re-enters launchShareFlow. Every other result is first
        // offered to the active Facebook session and then handled by activityResult, whose
        // exceptions are logged and not rethrown.
        if (requestCode == 400 && resultCode == RESULT_OK)
        {
            launchShareFlow();
        }
        else
        {
            if (Session.getActiveSession() != null)
            {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }

            try
            {
                activityResult(requestCode, resultCode, data);
            }
            catch (Exception e)
            {
                Log.d(TAG, "[Exception]::" + e.getMessage(), e);
            }
        }
    }

    /**
     * A caption editor result replaces mDescription with the trimmed text, while the field shows
     * the text untrimmed; the open flag is cleared on any result. A participant result (500)
     * replaces mFList and takes the description from the title extra. updateParticipants runs even
     * on cancel, so the rows hidden when the picker opened come back.
     */
    private void activityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {

        case FOOTPRINT_EDITOR_FOR_CAPTION:
        {
            if (Activity.RESULT_OK == resultCode)
            {
                String text = "";
                Bundle textBundle = data.getExtras();
                if (textBundle.containsKey("return_text"))
                {
                    text = textBundle.getString("return_text");
                }
                mDescription = text.trim();
                if (mCaptionText != null)
                {
                    mCaptionText.setText(text);
                }
            }
            mIsOpenCaptionEditor = false;
        }
            break;
            
        case 500:
        {
            if (Activity.RESULT_OK == resultCode)
            {
                Bundle parcelBundle = data.getExtras();
                if (parcelBundle != null && mCaptionText != null)
                {
                    // The returned list replaces mFList entirely, and the checked flags come with
                    // it.
                    mFList = (ArrayList<ContactPickerGeneric.ContactInfo>)parcelBundle.getSerializable("friend_list");
                    mDescription = parcelBundle.getString("title", "");
                    mCaptionText.setText(mDescription.trim());
                    final StringBuffer buffer = new StringBuffer();
                    if(mFList != null && mFList.size()>0)
                    {
                        for( ContactPickerGeneric.ContactInfo info: mFList)
                        {
                            if(info != null)
                            {
                                buffer.append(info.getDisplayName()!=null? info.getDisplayName(): info.getEmail());
                                buffer.append(", ");
                            }
                        }
                        buffer.setLength(buffer.length()-2);
                    }
                }
            }
            updateParticipants();
        }
        break;
        default:
            break;
        }
    }

    /**
     * Does nothing while mFList is null. An empty list shows the invite row, and a non-empty one
     * shows the edit header. Up to six rows are shown and up to five are filled: with eight
     * participants, rows 0 to 5 become visible and rows 0 to 4 get a name, check icon and cached
     * thumbnail.
     */
    private void updateParticipants()
    {
        if (mFList != null)
        {
            if(mFList.size()>0)
            {
                mInvite.setVisibility(View.GONE);
                mAdd.setVisibility(View.VISIBLE);
            }
            else
            {
                mAdd.setVisibility(View.GONE);
                mInvite.setVisibility(View.VISIBLE);
            }
            for( int i = 0; i < (mFList.size()>6?6:mFList.size()); i++ )
            {
                mViews.get(i).setVisibility(View.VISIBLE);
                mDivs.get(i).setVisibility(View.VISIBLE);
            }
            for( int i = 0; i < (mFList.size()>5?5:mFList.size()); i++)
            {
                HtcListItem2LineText text = mTexts.get(i);
                text.setPrimaryText(mFList.get(i).getDisplayName());
                if(mFList.get(i).getIsCheck())
                    mActionButtons.get(i).setIconDrawable(mCheckIcon);
                else
                    mActionButtons.get(i).setIconDrawable(mAddIcon);
                GalleryBitmapDrawableHelper.setDrawableToImageView(mIcons.get(i), getBitmap(i+1),
                        R.drawable.coverview_theme_thumb_48x48_normal, null);
            }
        }
    }

    /**
     * Inflates one participant stub as hidden and appends its view, text, icon and button to the
     * four parallel lists, so index i names the same row in each list.
     */
    private void initParticipantItem(int id,View view)
    {
        View item_view = ((ViewStub)view.findViewById(id)).inflate();
        item_view.setVisibility(View.GONE);
        mViews.add(item_view);
        HtcListItem2LineText text = (HtcListItem2LineText)item_view.findViewById(R.id.list_content);
        text.setSecondaryTextVisibility(View.GONE);
        mTexts.add(text);
        ImageView icon = (ImageView)item_view.findViewById(R.id.list_icon);
        mIcons.add(icon);
        HtcImageButton button = (HtcImageButton)item_view.findViewById(R.id.list_button);
        mActionButtons.add(button);
    }
    
    /**
     * Returns null until loadCoverImageFromMediaItem has created the cache manager.
     */
    private GalleryBitmapDrawable getBitmap(int index) {
        return mCacheManager == null ? null : mCacheManager.getBitmap(index);
    }
    
    /**
     * Unbinding without an active binding throws IllegalArgumentException, so the call is wrapped,
     * and onDestroy and the error paths can call it in any state.
     */
    final void destoryServiceConnection()
    {
        try
        {
            unbindService(mUploadServiceConnection);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Page name used in the BI events sent from this screen.
     */
    @Override
    public String getPageName() {
        return "postshare";
    }
}
