/*
 * Shows the pending follow requests passed in the starting intent as a list, and lets the user
 * grant or ignore each one. Granted and ignored ids build up in two lists that are re-sent as the
 * activity result after every decision, so the caller gets each decision made before the screen
 * closes.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.ProfileFollowersFragment;
import com.htc.zero.utils.ActionBarHelper;

import java.util.ArrayList;

public class FollowerRequestsViewerActivity extends Activity
{
    private static final String TAG = "[" + AppValues.TAG + "]" + "[" + FollowerRequestsViewerActivity.class.getSimpleName() + "]";

    private HtcConfigurationHelper mConfigHelper;
    private HtcListView mListView;
    private ArrayList<String> mGrantedFollowerList;
    private ArrayList<String> mIgnoredFollowerList;
    private FollowerRequestsViewerActivity$FollowerAdapter mAdapter;
    String mMyAccountId;
    ProfileFollowersFragment.PendingRequest mPendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mMyAccountId = intent.getStringExtra("MyAccountId");
        mPendingRequest = (ProfileFollowersFragment.PendingRequest) intent.getSerializableExtra("PendingRequest");

        // Without pending requests there is nothing to show, so the activity closes before any
        // view or list is set up.
        if(mPendingRequest == null)
        {
            Log.e(TAG, "can not get pending request");
            finish();
        }
        else
        {
            mGrantedFollowerList = new ArrayList<String>();
            mIgnoredFollowerList = new ArrayList<String>();
            setupActionBar();
            setupView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mConfigHelper.onActivityResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // 101: the follower profile opened from the list
        if(requestCode == 101 && resultCode == RESULT_OK)
        {
            String followerId = intent.getStringExtra("FollowerId");
            if(intent.getBooleanExtra("IsGranted", false))
            {
                grantFollower(followerId);
                mAdapter.removeFollower(followerId);
            }
            else
            {
                ignoreFollower(followerId);
                mAdapter.removeFollower(followerId);
            }
    	}
    }

    private void setupActionBar()
    {
        // This runs before setupView because a window feature has to be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        String title = getResources().getString(R.string.follower_requests_title);
        ActionBarHelper.setActionBarTitle(this, title, null);
        ActionBarHelper.enableBackKey(this, true);
    }

    private void setupView()
    {
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.follower_list_page);
        mListView = (HtcListView) findViewById(R.id.follower_requests_list_view);
        // Built here, after onCreate has read mPendingRequest, since the adapter copies its rows
        // from that field.
        mAdapter = new FollowerRequestsViewerActivity$FollowerAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Called after a grant succeeds; the result intent is rebuilt with both full lists each time,
     * so the latest call carries every decision so far.
     */
    final void grantFollower(String followerId)
    {
        mGrantedFollowerList.add(followerId);
        Intent intent = new Intent();
        intent.putExtra("GrantedFollowerList", mGrantedFollowerList);
        intent.putExtra("IgnoredFollowerList", mIgnoredFollowerList);
        setResult(RESULT_OK, intent);
    }

    /**
     * Mirror of grantFollower for ignored requests, sending the same two lists as the result.
     */
    final void ignoreFollower(String followerId)
    {
        mIgnoredFollowerList.add(followerId);
        Intent intent = new Intent();
        intent.putExtra("GrantedFollowerList", mGrantedFollowerList);
        intent.putExtra("IgnoredFollowerList", mIgnoredFollowerList);
        setResult(RESULT_OK, intent);
    }
}
