/*
 * Entry screen for sharing a collection. After the layout and action bar are set, it either starts
 * FirstTimeSetupActivity and finishes, or runs GoToUploaderAsyncTask. That task builds a video
 * highlights player on a background thread, loads the collection described in the launch extras,
 * waits on a latch for the player's callbacks and then reads the player's project info bundle. If
 * the player cannot be set up, it falls back to the original extras. onPostExecute opens
 * ShareZeroActivity with the resulting bundle when it is non-null and finishes this activity
 * either way.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.videohighlights.VideoHighlightsPlayerListener;
import com.htc.lib1.videohighlights.VideoHighlightsPlayerLoader;
import com.htc.lib1.videohighlights.VideoHighlightsProxyPlayer;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.FirstTimeSetupUtils;

import java.util.concurrent.CountDownLatch;

public class ShareCollectionActivity extends Activity {

    static final String TAG = "[" + AppValues.TAG + "][" + ShareCollectionActivity.class.getSimpleName() + "]";
    
    private HtcConfigurationHelper mConfigHelper;

    private ActionBarExt mActionBarExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        
        // As in the other activities, the helper is created and given the saved state before
        // super.onCreate.
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        
        super.onCreate(savedInstanceState);
        
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.share_collection);

        initActionBar();

        // True means the setup screen was started, so this activity finishes at once and no upload
        // task runs.
        if (goToFirstTimeSetupActivityIfNecessary()) {
            finish();
        } else {
            goToUploader();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        mConfigHelper.onActivityResume();
    }

    private void initActionBar() { 
        ActionBarHelper.setActionBarTitle(this, this.getResources().getString(R.string.share_collection_title), null);
        mActionBarExt = new ActionBarExt(this, getActionBar());
        
        // The action bar back key is routed to onBackPressed, so it behaves like the system back
        // button.
        ActionBarHelper.enableBackKey(ShareCollectionActivity.this, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    
    /**
     * Checks run in order: full setup, then setup skipping discovery, then whether setup is
     * completed and not expired. It returns false only in that last case. For example, a completed
     * but expired setup is reset, then setup is started with discovery skipped, and the method
     * returns true.
     */
    private boolean goToFirstTimeSetupActivityIfNecessary() {
        boolean bypassGoToUploader = true;

        if (FirstTimeSetupUtils.shouldRunFullSetup(this)) {
            goToFirstTimeSetupActivity(false);
            bypassGoToUploader = true;
        } else if (FirstTimeSetupUtils.shouldRunSetupSkippingDiscovery(this)) {
            goToFirstTimeSetupActivity(true);
            bypassGoToUploader = true;
        } else {
            if (FirstTimeSetupUtils.isSetupCompleted(this) && !FirstTimeSetupUtils.isSetupExpired(this)) {
                bypassGoToUploader = false;

            } else {
                FirstTimeSetupUtils.resetSetup(this);
                goToFirstTimeSetupActivity(true);
                bypassGoToUploader = true;
            }
        }

        return bypassGoToUploader;
    }

    private void goToFirstTimeSetupActivity(boolean skipDiscovery) {
        Intent intent = new Intent(this, FirstTimeSetupActivity.class);
        intent.putExtra("KEY_SKIP_DISCOVERY", skipDiscovery);
        // The caller's extras are nested under one key so the setup screen can carry them along;
        // this is null when the launch had no extras.
        intent.putExtra("KEY_SOURCE_BUNDLE", getIntent().getExtras());
        startActivity(intent);
    }

    private void goToUploader() {
        Log.d(TAG, "goToUploader");
        // The task holds the activity directly and uses it to start the next screen and to finish.
        GoToUploaderAsyncTask goToUploaderAsyncTask = new GoToUploaderAsyncTask(this, getIntent().getExtras());
        goToUploaderAsyncTask.execute();
    }

    static class GoToUploaderAsyncTask extends AsyncTask<Void, Void, Bundle> {

        final ShareCollectionActivity shareActivity;
        // Released once by onLoad and once by the music analysis callback, or twice by onError
        final CountDownLatch mLock = new CountDownLatch(2);
        private final Bundle mSourceBundle;
        /**
         * Assigned only in setupPlayer and read in doInBackground after the latch wait.
         */
        private VideoHighlightsProxyPlayer mPlayer;

        public GoToUploaderAsyncTask(ShareCollectionActivity activity, Bundle sourceBundle) {
            shareActivity = activity;
            this.mSourceBundle = sourceBundle;
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            Bundle sourceBundle = null;
            // setupPlayer runs on this background thread and returns true only after load returned
            // without throwing.
            if (setupPlayer()) {
                try {
                    Log.d(TAG, "wait for player to analyze project info");
                    // Blocks the background thread until onLoad and callback 1001 have each
                    // counted down once, or onError has. On interrupt the project info is still read, with no
                    // guarantee the analysis finished.
                    mLock.await();
                    Log.d(TAG, "analyze project info done");
                } catch (InterruptedException e) {
                    Log.e(TAG, "wait for player to analyze project info fail", e);
                }
                // Whatever getProjectInfo returns, null included, goes to onPostExecute.
                sourceBundle = mPlayer.getProjectInfo();
            } else {
                Log.w(TAG, "setup player fail");
                // The original extras are forwarded unchanged; if they were null as well,
                // onPostExecute only finishes.
                sourceBundle = this.mSourceBundle;
            }

            return sourceBundle;
        }

        @Override
        protected void onPostExecute(Bundle sourceBundle) {
            if (sourceBundle != null) {
                Intent intent = new Intent(shareActivity, ShareZeroActivity.class);
                intent.putExtras(sourceBundle);
                shareActivity.startActivity(intent);
            } else {
                Log.w(TAG, "cat not get valid bundle to go to uploader");
            }
            
            // The activity finishes in both branches, so it never stays on screen after the task.
            shareActivity.finish();
        }

        /**
         * Walks source bundle, then "key_bundle_collection", then "bkey_collection_where_params";
         * any null is logged and returns false without creating a player. An exception at any step
         * is caught and also returns false, so doInBackground never waits on the latch in that
         * case.
         */
        private boolean setupPlayer() {
            Log.d(TAG, "setupPlayer");

            boolean setupPlayerSuccess = false;
            try {
                if(this.mSourceBundle == null){
                    Log.w(TAG, "can not get bundle");
                } else {
                    Bundle bundleCollection = this.mSourceBundle
                            .getBundle("key_bundle_collection");
                    if (bundleCollection == null) {
                        Log.w(TAG, "can not get bundleCollection");
                    } else {
                        Bundle bundleWhere = bundleCollection.getBundle("bkey_collection_where_params");
                        if(bundleWhere == null){
                            Log.w(TAG, "can not get bundleWhere");
                        } else {
                            mPlayer = VideoHighlightsPlayerLoader.getPlayerInstance(this.shareActivity, "com.htc.zero");
                            mPlayer.init(this.shareActivity, this.shareActivity);
                            // The listener is attached before load so that callbacks fired by load
                            // reach the latch.
                            mPlayer.setListener(new PlayerListener(this));

                            bundleWhere.getString("key_files_where");
                            bundleWhere.getStringArray("key_files_args");

                            Bundle bundleLoad = new Bundle();
                            // The load request points the player at the external MediaStore Files
                            // URI and passes the whole collection bundle.
                            Uri uriFile = MediaStore.Files.getContentUri("external");
                            bundleLoad.putParcelable("LOAD_MEDIA_PROVIDER_URI", uriFile);
                            bundleLoad.putString("caller_package", "com.htc.zero");
                            Log.d(TAG, "setupPlayer, player.load...+");
                            
                            bundleLoad.putParcelable("key_bundle_collection", bundleCollection);
                            mPlayer.load(bundleLoad);
                            Log.d(TAG, "setupPlayer, player.load...-");
                            // Success is set once load returns, although its callbacks may still
                            // arrive later; the latch wait covers that.
                            setupPlayerSuccess = true;
                        }
                    }
                }
                
            } catch (Exception e) {
                Log.e(TAG, "exception raised when setting up video highlight player", e);
            }
            return setupPlayerSuccess;
        }

        /**
         * A static nested class that reaches the latch through an explicit task reference.
         */
        static class PlayerListener implements VideoHighlightsPlayerListener {

            final GoToUploaderAsyncTask task;

            PlayerListener(GoToUploaderAsyncTask task) {
                this.task = task;
            }

            @Override
            public int onCallback(int callbackId, Bundle extras) {
                Log.d(TAG, "PlayerListener, onCallback, arg0: " + callbackId);
                // Only callback 1001 counts down; every other id is logged and ignored, and 0 is
                // returned in all cases.
                if(callbackId == 1001){
                    Log.d(TAG, "CALLBACK_MUSIC_ANALYSIS_COMPLETE");
                    this.task.mLock.countDown();
                }
                
                return 0;
            }

            @Override
            public void onDurationFinished() {
            }

            @Override
            public void onError(int errorCode) {
                // A failed load sends neither onLoad nor callback 1001, so both countdowns are
                // made here; the project info is then null and the activity finishes.
                this.task.mLock.countDown();
                this.task.mLock.countDown();
            }

            @Override
            public void onLoad() {
                Log.d(TAG, "PlayerListener, onLoad");
                // The load-finished half of the two countdowns.
                this.task.mLock.countDown();
            }

            @Override
            public void onProgress(long position) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        }
    }
}
