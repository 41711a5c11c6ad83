/*
 * Joins a collaboration from an invitation intent. onCreate takes the collaboration and invite ids
 * from a JSON "collaborate_event" extra or from separate extras, then either starts first-time
 * setup with them or calls joinCollaborationProcess. That method shows a non-cancelable progress
 * dialog and asks the collaboration gateway to join. On success the callback saves the returned
 * event, opens the share viewer, cancels the launching notification and finishes; on failure it
 * opens an error screen. The ids, share id and notification id are fields set in onCreate and read
 * later by the callback.
 */
package com.htc.zero.activity;

import com.htc.zero.R;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.zero.app.AppValues;
import com.htc.zero.gateway.CollaborateGateway;
import com.htc.zero.gateway.CollaborationChangeListener;
import com.htc.zero.gateway.CollaborateGatewayImpl;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.FirstTimeSetupUtils;

/**
 * Handles an invitation to join a collaboration.
 */
public class AcceptInvitationActivity extends Activity {
	static final String TAG = "[" + AppValues.TAG + "][" + AcceptInvitationActivity.class.getSimpleName() + "]";

	private HtcConfigurationHelper mConfigHelper;

	/**
	 * Set to this activity in onCreate, which is why the callback can cast it to Activity for the
	 * server dialogs.
	 */
	Context mContext;
	
	private CollaborateGateway mCollaborateGateway;
	
	private Intent mReceiveIntent;
	
	CollaborationHelper mCEHelper = null;

	private String mCollaborateId = null;

	private String mInviteId = null;

	String mShareId = null;

	/**
	 * -1 means there is no notification to cancel; onCreate reads the real value from the
	 * "notificationId" extra.
	 */
	private int mNotificationId = -1;
	
// ------- Custom Method Starts Here -------

	/**
	 * Start the join collaboration process here. Handle the response callback and save the event locally.
	 */
	protected void joinCollaborationProcess() {
		Log.d(TAG, "joinCollaborationProcess()");
		HtcProgressDialog progressDialog = new HtcProgressDialog(this);
		progressDialog.setMessage(mContext.getText(R.string.alert_joinCollaboration_joining));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// The callback reads mShareId and mCEHelper from the activity, so onCreate must set them
		// before the join starts.
		CollaborationChangeListener callback = new CollaborationChangeListener() {
		        @Override
		        public void onComplete(String data) {
		            try{
		                // Any exception while parsing the server data, saving the event or
		                // launching the viewer opens ErrorDisplayActivity with error code 101 and
		                // closes this activity.
		                CollaborateEvent collaborateEvent = CollaborateUtils.getCollaborateFromServerData(mContext, data);
		                mCEHelper.saveCollaborateEvent(collaborateEvent);
		                IntentHelper.launchShareViewer(mContext, mShareId);
		                cancelNotification();
		                finish();
		            } catch (Exception e) {
		                com.htc.zero.utils.LogHelper.logError(TAG, e);
		                Intent errIntent = new Intent(mContext, ErrorDisplayActivity.class);
	                        errIntent.putExtra("error_code", 101);
	                        startActivity(errIntent);
	                        finish();
		            }
		        }
	
		        // The join listener has no error callback, so nothing calls this.
		        public void onError(int errorCode, String message) {
		            Log.e(TAG, String.format("onError(%d, %s)", errorCode, message));
		        }
	
	                @Override
	                public void onServerMessage(int errorCode, String data) {
	                    if (mContext == null)
	                        return;
	                    // Only codes 4, 5 and 6 show a dialog (server error, version upgrade,
	                    // banned account); every other code is ignored.
	                    if (4 == errorCode) {
	                        CommonUtils.showServerErrorDialog((Activity) mContext);
	                    } else if (5 == errorCode) {
	                        CommonUtils.showVersionUpgradeDialog((Activity) mContext);
	                    } else if (6 == errorCode) {
	                        CommonUtils.showAccountBannedDialog((Activity) mContext);
	                    }
	                }
		}; 
		
		mCollaborateGateway.joinCollaboration(callback, mCollaborateId, mInviteId, null);
	}

// ------- Private Utility Starts Here -------
	
    /**
     * Starts FirstTimeSetupActivity when setup still has to run.
     * 
     * @return true, start FirstTimeSetupActivity, false, not running FirstTimeSetupActivity
     */
    private boolean goToFirstTimeSetupActivityIfNecessary() {
        boolean isSetupStarted = true;

        // The share, collaboration and invite ids travel as extras, so the setup activity receives
        // them.
        Intent setupIntent = new Intent(AcceptInvitationActivity.this, FirstTimeSetupActivity.class);
        setupIntent.putExtra("KEY_FROM_AACCEPT_INVITATION", true);
        setupIntent.putExtra("SHARE_ID_FROM_ACCEPT_INVITATION", mShareId);
        setupIntent.putExtra("collaborate_id", mCollaborateId);
        setupIntent.putExtra("invite_id", mInviteId);

        // Checks run in order and the first match wins: full setup, then setup that skips
        // discovery, then a reset followed by setup that skips discovery when setup is incomplete
        // or expired. Only when none applies does the method return false.
        if (FirstTimeSetupUtils.shouldRunFullSetup(this)){
            setupIntent.putExtra("KEY_SKIP_DISCOVERY", false);
            startActivity(setupIntent);
        } else if (FirstTimeSetupUtils.shouldRunSetupSkippingDiscovery(this)){
            setupIntent.putExtra("KEY_SKIP_DISCOVERY", true);
            startActivity(setupIntent);
        } else if (!FirstTimeSetupUtils.isSetupCompleted(this) || FirstTimeSetupUtils.isSetupExpired(this)) {
            FirstTimeSetupUtils.resetSetup(this);
            setupIntent.putExtra("KEY_SKIP_DISCOVERY", true);
            startActivity(setupIntent);
        } else {
            isSetupStarted = false;
        }

        return isSetupStarted;
    }


// ------- Life Cycle Here -------
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		// The configuration helper is created and notified before super.onCreate runs.
		mConfigHelper = new HtcConfigurationHelper(this);
		mConfigHelper.onActivityCreate(savedInstanceState);

		super.onCreate(savedInstanceState);
		mContext = this;
		mCollaborateGateway = CollaborateGatewayImpl.getInstance(this);
		mCEHelper = new CollaborationHelper(mContext);

		mReceiveIntent = getIntent();

		// A blank View is the content, so the screen shows only the dialogs this activity opens.
		View v = new View(this);
		HtcConfigurationHelper.setContentViewCustomized(this, v);
		
		if (mReceiveIntent == null){
			Log.e(TAG, "null intent data");
			return;
		}

		mNotificationId = mReceiveIntent.getIntExtra("notificationId", -1);

		String collaborateEventData = null;
		// A non-empty JSON event takes precedence over the separate id extras, while the share id
		// is always read from its own extra.
		if (mReceiveIntent.hasExtra("collaborate_event")) {
			collaborateEventData = mReceiveIntent.getStringExtra("collaborate_event");
		}
		mShareId = mReceiveIntent.getStringExtra("share_id");
		if (TextUtils.isEmpty(collaborateEventData)) {
			mCollaborateId = mReceiveIntent.getStringExtra("collaborate_id");
			mInviteId = mReceiveIntent.getStringExtra("invite_id");
		} else {
			CollaborateEvent ce = (new Gson()).fromJson(collaborateEventData, CollaborateEvent.class);
			mCollaborateId = ce.getCollaborateId();
			mInviteId = ce.getInviteId();
		}

		// Without both ids, the method returns without joining or finishing.
		if (TextUtils.isEmpty(mCollaborateId) || TextUtils.isEmpty(mInviteId)) {
			Log.e(TAG, "null inviteId or collaborateId!\n" + collaborateEventData);
			return;
		}

		// When setup has been launched with the ids, this activity finishes; otherwise the join
		// starts right away.
		if (goToFirstTimeSetupActivityIfNecessary()) {
		    finish();
		} else {
		    //join Collaboration
	        joinCollaborationProcess();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		mConfigHelper.onActivityResume();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);		
	}
    
	final void cancelNotification() {
        // Resetting to -1 after cancelling makes repeat calls do nothing.
        if (mNotificationId >= 0) {
            NotificationManager notiManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
            notiManager.cancel(mNotificationId);
            mNotificationId = -1;
        }
    }
}
