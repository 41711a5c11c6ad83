/*
 * Shows the clips of one collaboration, using a ShareFeed passed in the launch intent. It looks
 * the event up through the gateway and saves it locally. It then starts a background download and
 * builds one media collection per collaborator, with the account owner first, to fill a ClipsView
 * or show an empty view. While resumed, it binds CollaborateService and listens for two
 * broadcasts, which keep the action bar loading spinner matched to the service's running tasks and
 * refresh the clips. Menu actions stay disabled until the event has loaded.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.gateway.CollaborationLookupListener;
import com.htc.zero.gateway.CollaborateGatewayImpl;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.view.ClipsView;
import com.htc.zero.view.ClipsView.MediaItemCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ClipsViewerActivity extends Activity {

    /**
     * Log tag made of the app tag and this class's simple name, used by every log call here.
     */
    static final String        TAG                                   = "[" + AppValues.TAG + "][" + ClipsViewerActivity.class.getSimpleName() + "]";

    /**
     * Created before super.onCreate and told of resume in onResume.
     */
    private HtcConfigurationHelper mConfigHelper;

    /**
     * Created in onCreate only when a ShareFeed arrived, which is why onDestroy checks it for
     * null.
     */
    CollaborationDownloadManager mDownloadMgr;

    /**
     * Null until onListReady builds it, so code that reads it has to wait for the lookup.
     */
    private List<MediaItemCollection>   mMediaItemCollectionList;
    private ClipsView                   mClipsView;

    private ShareFeed                  mShareFeed;
    /**
     * Null until the gateway lookup succeeds; the options menu uses this to enable or disable its
     * actions.
     */
    CollaborateEvent                  mCollaborateEvent;

    String                            mCollaborateId;

    CollaborateService                mCollaborateService;
    /**
     * Set for request code 300 so that the next service connection leaves the loading view as it
     * is instead of recomputing it; the flag is cleared after that one connection.
     */
    boolean                            mSkipUpdateSpinnerOnServiceConnect = false;
    /**
     * Bound in onResume and unbound in onPause, so mCollaborateService is only set between a
     * connection and its disconnection.
     */
    private ServiceConnection         mConnection                        = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mCollaborateService = ((CollaborateService.CollaborateBinder) service).getService();
            if ( !mSkipUpdateSpinnerOnServiceConnect )
            {
                // Once connected, the spinner can reflect whether the service has a task running
                // for this collaboration.
                setLoadingSpinner();
            }
            else
            {
                mSkipUpdateSpinnerOnServiceConnect = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName ComponentName)
        {
            mCollaborateService = null;
        }
    };

    /**
     * Created lazily the first time no clips are found, then reused.
     */
    private HtcEmptyView mEmptyView;
    private BroadcastReceiver mBroadcastReceiver;

    Context mContext;

    // ===================================================
    // methods override from Activity
    // ===================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.activity_clips_viewer_options_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add, delete and share items are enabled only once the event has loaded; the invite
        // item is visible only when the current user's collaborator status is "owner".
        MenuItem item = menu.findItem(R.id.action_add_clip);
        if ( null != item ) {
            item.setEnabled(null != mCollaborateEvent);
        }

        item = menu.findItem(R.id.action_delete_clips);
        if ( null != item ) {
            item.setEnabled(null != mCollaborateEvent);
        }

        item = menu.findItem(R.id.action_video_highlight_share);
        if ( null != item ) {
            item.setEnabled(null != mCollaborateEvent);
        }

        item = menu.findItem(R.id.action_invite);
        if ( null != item ) {
            Collaborator owner = CollaborateUtils.getMyself(mCollaborateEvent);
            item.setVisible(null != owner && "owner".equals(owner.getStatus()) );
        }

        // Re-preparing the menu, for example after invalidateOptionsMenu in onListReady, also
        // refreshes the spinner.
        setLoadingSpinner();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the items handled here; any other item is passed to the superclass.
        boolean r = true;
        switch (item.getItemId()) {
        case R.id.action_add_clip:
            IntentHelper.launchAddClips(this, mCollaborateEvent);
            break;
        case R.id.action_delete_clips:
            if ( null != mCollaborateEvent ) {
                Collaborator col = CollaborateUtils.getMyself(mCollaborateEvent);
                if ( null != col ){
                    IntentHelper.launchDeleteClips(this, mCollaborateId, col);
                }
            }
            break;
        case R.id.action_video_highlight_share:
            startVHEditor();
            break;
        case R.id.action_invite:
            IntentHelper.launchInviteFriends( this, mCollaborateId, mCollaborateEvent.getTitle());
            break;

        default:
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean handled=false;
        // A RESULT_OK for request code 100 or 300 forces the loading view visible.
        if( (requestCode == 100
                || requestCode == 300 )
                && resultCode == RESULT_OK ){
            handled=true;
            ActionBarHelper.setLoadingViewVisibility(this, View.VISIBLE);
            // skip the spinner update on the next service connection so the loading view stays visible
            if ( requestCode == 300 ) {
                mSkipUpdateSpinnerOnServiceConnect = true;
            }
        }else if( requestCode == 200 && null != intent){
            ArrayList<Parcelable> mediaSet = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if( mediaSet != null ){
                handled=true;
                IntentHelper.launchAddClipsService(this, mediaSet, mCollaborateId);
                ActionBarHelper.setLoadingViewVisibility(this, View.VISIBLE);
            }
        }
        // Any other result, including a cancel, recomputes the spinner from the service state.
        if(!handled){
            setLoadingSpinner();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d( TAG, "onCreate" );
        // The helper receives the saved state before super.onCreate runs.
        mConfigHelper = new HtcConfigurationHelper( this );
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        mContext = this;

        // The "COLLABORATE_ID" extra holds a whole ShareFeed, not an id string.
        mShareFeed = (ShareFeed) getIntent().getSerializableExtra("COLLABORATE_ID");

        // Without a feed the activity finishes, and mDownloadMgr, the action bar and the content
        // view are never set up.
        if(mShareFeed == null){
            Log.e(TAG, "can not get share feed");
            finish();
        }else{
            mCollaborateId = mShareFeed.getCollaborateId();

            mDownloadMgr = new CollaborationDownloadManager( this );

            // setupActionBar calls requestWindowFeature, which has to run before the content view
            // is set.
            setupActionBar();
            HtcConfigurationHelper.setContentViewCustomized(this, R.layout.activity_clips_viewer );
            loadData();
        }
    }

    @Override
    public void onResume() {
        Log.d( TAG, "onResume" );
        super.onResume();
        mConfigHelper.onActivityResume();
        // Register for broadcast receiver
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Both registered actions refresh the spinner, but only the clips-updated action
                // touches the event and the view.
                setLoadingSpinner();
                if ("com.htc.zero.COLLABORATION_CLIPS_UPDATED".equals(intent.getAction())) {
                    // The event the broadcast carries, else the cached event info reloaded
                    CollaborateEvent event;
                    CollaborationHelper helper = new CollaborationHelper(ClipsViewerActivity.this);
                    if (intent.hasExtra("CollaborateEvent")) {
                        event = (CollaborateEvent) intent.getSerializableExtra("CollaborateEvent");
                    } else {
                        // Falls back to the copy that setEventIdToCollaborateEvent stored through
                        // CollaborationHelper.
                        event = helper.getCollaborateEventByCollaborateId(mCollaborateId);
                    }
                    // restore share list setting to original collaborate event object
                    if (mCollaborateEvent != null) {
                        Collaborator orgMyself = CollaborateUtils.getMyself(mCollaborateEvent);
                        Collaborator newMyself = (event != null) ? CollaborateUtils.getMyself(event) : null;
                        if (orgMyself != null && newMyself != null) {
                            orgMyself.setShareList(newMyself.getShareList());
                        }
                    }
                    // setupClipsView reuses the existing collections instead of rebuilding them,
                    // and it needs them built, so it runs only after the lookup has filled the
                    // list.
                    if (mMediaItemCollectionList != null) {
                        setupClipsView();
                    }

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.zero.COLLABORATION_CLIPS_UPDATED");
        filter.addAction("com.htc.zero.INVITE_FRIENDS_COMPLETE");
        // Only senders holding this permission can deliver these broadcasts.
        registerReceiver(mBroadcastReceiver, filter, "com.htc.sense.permission.HMS_ZERO", null);

        Intent bindIntent = new Intent(this, CollaborateService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then updates the
        // spinner.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause(){
        Log.d( TAG, "onPause" );
        // Balances the registration and binding done in onResume.
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver=null;
        unbindService(mConnection);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mDownloadMgr != null) {
            mDownloadMgr.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Downloads are started only from onListReady, so stopping them here means returning to
        // the activity does not resume them.
        mDownloadMgr.stopDownloadCollaboration();
        super.onStop();
    }

    // ===================================================
    // methods for internal
    // ===================================================
    final void setLoadingSpinner()
    {
        // Before the service connects, the loading view is left unchanged.
        if ( mCollaborateService != null )
        {
            boolean update = mCollaborateService.HasTaskRunning( mCollaborateId );
            ActionBarHelper.setLoadingViewVisibility( ClipsViewerActivity.this, update ? View.VISIBLE : View.GONE );
        }
    }

    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBarHelper.setActionBarTitle(this, mShareFeed.getTitle(), null);
        ActionBarHelper.enableBackKey(this, true);
    }

    final void setupMediaItemCollectionList(){
        mMediaItemCollectionList = getMediaItemCollectionList();
    }

    /**
     * Example: collections holding 0 and 3 items total 3, so the clips view is filled and any
     * empty view is cleared; if all hold 0, the empty view is attached once to the clips view's
     * parent, since the getParent check prevents adding it twice.
     */
    final void setupClipsView(){
        mClipsView = (ClipsView)findViewById(R.id.collaborate_clips_view);
        if( getTotalMediaItemCount() > 0 ){
            // With no connected service, the remaining count passed to the view is 0.
            int remainingNum = ( mCollaborateService != null ) ? mCollaborateService.GetRemainingItemCount(mCollaborateId) : 0;
            mClipsView.setupView(mMediaItemCollectionList, mDownloadMgr, ClipsView.ViewMode.ViewModeCollaboration, remainingNum);
            if ( mEmptyView != null ){
                mEmptyView.setText("");
            }
        }else{
            if ( mEmptyView == null )
            {
                mEmptyView = new HtcEmptyView( this );
            }
            mEmptyView.setText( R.string.collaborate_activity_clips_viewer_no_clips_view_message );
            if ( mEmptyView.getParent() == null )
            {
                ViewGroup grid = (ViewGroup) mClipsView.getParent();
                grid.addView( mEmptyView );
            }
        }
    }

    /**
     * Stores the event so the broadcast handler can read it back later, then logs it as JSON
     * indented by 2; any JSON or logging exception is swallowed.
     */
    final void setEventIdToCollaborateEvent(CollaborateEvent initialEvent){
        CollaborationHelper helper = new CollaborationHelper(this);
        helper.saveCollaborateEvent(initialEvent);
        try {
            JSONObject eventJson = new JSONObject(new Gson().toJson(initialEvent));
            Log.d(TAG, "CollaborateEvent::" + eventJson.toString(2));
        } catch (Exception e) {
            // we just print the message, no need to handle exception here
        }

    }
    // ===================================================
    // methods for call getCollaborationById
    // ===================================================
    private void loadData(){

        // The lookup is keyed by the feed's collaboration id, and its result arrives through these
        // listener callbacks.
        CollaborateGatewayImpl.getInstance(this).getCollaborationById(new CollaborationLookupListener() {

            @Override
            public void onListReady(List<CollaborateEvent> list) {
                // The callback can arrive after the user has left, so no UI work is done then.
                if(isFinishing() || isDestroyed()) {
                    Log.d(TAG, "getCollaborateGateway: activity is finishing or destroyed.");
                    return;
                }
                if (list == null || list.size() == 0) {
                    Log.e(TAG, "can not get collaborate event");
                    finish();
                    return;
                }
                // Only the first returned event is used.
                mCollaborateEvent = list.get(0);
                setEventIdToCollaborateEvent(mCollaborateEvent);
                // Re-runs onPrepareOptionsMenu so the actions become enabled now that the event
                // exists.
                invalidateOptionsMenu();
                //execute on thread pool
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        mDownloadMgr.download(mCollaborateEvent);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                setupMediaItemCollectionList();
                setupClipsView();
                endLoading();
            }

            @Override
            public void onListFail() {
                Log.e(TAG ,"onListFail can not get collaborate event");
                finish();
            }

            @Override
            public void onServerMessage(int status, String msg){
                if(mContext != null){
                    if (4 == status){
                        CommonUtils.showServerErrorDialog((Activity)mContext);

                    }else if (5 == status){
                        CommonUtils.showVersionUpgradeDialog((Activity)mContext);

                    }else if (6 == status){
                        CommonUtils.showAccountBannedDialog((Activity)mContext);
                    }
                }
            }
        }, mShareFeed.getCollaborateId());
        // Shows the loading view once the request has been issued; endLoading hides it after a
        // successful lookup.
        beginLoading();
    }

    private void beginLoading() {
        ActionBarHelper.setLoadingViewVisibility(this, View.VISIBLE);
    }

    final void endLoading() {
        // Hides the loading view with INVISIBLE, while setLoadingSpinner uses GONE.
        ActionBarHelper.setLoadingViewVisibility(this, View.INVISIBLE);
    }

    // ===================================================
    // methods for media item collections
    // ===================================================
    private ArrayList<ClipsView.MediaItemCollection> getMediaItemCollectionList() {
        // Null collaborators are logged and skipped.
        ArrayList<ClipsView.MediaItemCollection> list = new ArrayList<ClipsView.MediaItemCollection>();
        List<Collaborator> collaborators = mCollaborateEvent.getCollaborators();
        for (Collaborator c : collaborators) {
            if ( null != c ) {
                list.add(new MediaItemCollection(c, mCollaborateId));
            }
            else {
                Log.e( TAG, "got invalid collaborator" );
            }
        }
        // The account owner sorts first and the rest sort by name; for example, owner "Zed" with
        // "Bob" and "Amy" orders as Zed, Amy, Bob.
        Collections.sort(list, new Comparator<ClipsView.MediaItemCollection>() {
            @Override
            public int compare(MediaItemCollection item1, MediaItemCollection item2) {
                return item1.isAccountOwner() ? -1 :
                        item2.isAccountOwner() ? 1 : item1.getName().compareTo(item2.getName());
            }
        });
        return list;
    }

    /**
     * Adds up every collection's item count, so mMediaItemCollectionList has to be built first.
     */
    private int getTotalMediaItemCount() {
        int count = 0;
        for ( ClipsView.MediaItemCollection collection : mMediaItemCollectionList ) {
            count += collection.getItemCount();
        }
        return count;
    }

    private void startVHEditor() {
        try {
            // The event goes to the editor as a Gson JSON string extra; the JSONObject is only
            // used for the log, and any failure, including no activity for the action, is caught
            // and logged.
            String collabJson = new Gson().toJson( mCollaborateEvent );
            JSONObject tempJsonObj = new JSONObject(collabJson);
            Log.d(TAG, "[VH]" + tempJsonObj.toString(2));

            Intent highlightIntent = new Intent("com.htc.videohighlight.launch");
            highlightIntent.putExtra("collaborate_event", collabJson);
            startActivity(highlightIntent);
        } catch (Exception e) {
            Log.e(TAG, "startVHEditor fail", e);
        }
    }
}
