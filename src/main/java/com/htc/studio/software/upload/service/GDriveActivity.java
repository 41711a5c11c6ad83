/*
 * Runs the Google account and OAuth token flow for a caller, who passes a scope, a renew flag and
 * a Messenger in the launching Intent. onCreate picks the first step: the account picker if no
 * email is saved, the stored permission screen if one is pending, or else a background token
 * request. Picker and permission results come back through onActivityResult and lead to another
 * token request. The flow ends when reportSuccess or reportFailure sends one message to the caller
 * and finishes the activity.
 */
package com.htc.studio.software.upload.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.common.AccountPicker;
import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

public class GDriveActivity extends Activity {
	private Messenger tokenMessenger = null;
	GDriveAuth mGDriveAuth = null;
	String mScope;

    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_USER_PERMISSION = 2;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        LogUtil.inform("onCreate start");
        mGDriveAuth = new GDriveAuth(getApplicationContext());
        mGDriveAuth.loadEmail();

        Intent mIntent = getIntent();
        mScope = mIntent.getStringExtra("token-scope");
        // When true, the first token request fetches, invalidates and refetches, so the caller
        // gets a newly issued token.
        boolean forceRenew = mIntent.getBooleanExtra("token-renew", false);
        if (mScope == null) {
        	LogUtil.error("GDriveActivity has no scope, add scope to intent");
        	mScope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/drive";        	
        }

        
        tokenMessenger = mIntent.getParcelableExtra("token-messenger");
        if (tokenMessenger == null) {
        	LogUtil.error("GDrive activity expect a messenger to return the token");
        }	
    	// setEmailIfOnlyOneGoogleAccount returns false, so with no saved email the picker is
    	// always shown.
    	if (!mGDriveAuth.hasEmail()) {
        	if (!mGDriveAuth.setEmailIfOnlyOneGoogleAccount()) {
        		launchUserPicker();
        	} else { // only one account used, no need to pick it.
        		// The permission intent is static in GDriveAuth, so one left by an earlier request
        		// in this process is reused here.
        		if(mGDriveAuth.hasIntent())
        			launchUserPermission();
        		else
        			askUserAuthorization(forceRenew);
        	}	
        } else {
        	if(mGDriveAuth.hasIntent())
        		launchUserPermission();
        	else
        		askUserAuthorization(forceRenew);
        }

        LogUtil.inform("onCreate ends");
    }	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
        case REQUEST_ACCOUNT_PICKER:
          if (resultCode == RESULT_OK && data != null &&
              data.getExtras() != null) {
            // "authAccount" is the key AccountManager uses for the chosen account name.
            String accountName = data.getStringExtra("authAccount");

            if (accountName != null && !accountName.equals("")) {
              LogUtil.warningS("user account: " + accountName);
              mGDriveAuth.saveEmail(accountName);
              // Renewal is forced for a newly picked account so the token returned is freshly
              // issued for it.
              askUserAuthorization(true);
            } else {
            	LogUtil.warning("user did not set its account");
            	reportFailure();
            }
          } else {
        	  LogUtil.warning("User cancel for selecting account");
        	  reportFailure();
          }
          break;
        case REQUEST_USER_PERMISSION:
          if (resultCode == RESULT_OK) {
        	LogUtil.inform("User authorization succeed!");
            // After permission is granted, the token is requested again without forced renewal.
            askUserAuthorization();
          } else {
        	LogUtil.warning("User authorization denied, ask for another account");
        	// Clearing the saved email means the next launch of this activity shows the account
        	// picker again.
        	mGDriveAuth.resetEmail();
        	reportFailure();
          }
          break;
      }
    }

    /**
     * Sends the token together with the scope it was issued for and the account name. It is called
     * on the UI thread from RequestTokenThread.
     */
    final void reportSuccess(String token) {
    	Message msg = Message.obtain(null, Protocol.TOKEN_UPDATE_SUCCESS, 0,0);
   	
    	Bundle mBundle = new Bundle();
    	mBundle.putString("token-string", token);
    	mBundle.putString("token-scope", mScope);
    	mBundle.putString("account-string", mGDriveAuth.getEmail());
    	msg.setData(mBundle);
    	
    	sendMessage(msg);
       	finish();
    }

    final void reportFailure() {
    	Message msg = Message.obtain(null, Protocol.TOKEN_UPDATE_FAILED, 0,0);
    	sendMessage(msg);
    	finish();
    }

    /**
     * A RemoteException, for example when the receiving process has died, is only logged, and the
     * caller still finishes.
     */
    private void sendMessage(Message msg) {
    	try {
        	tokenMessenger.send(msg);
        } catch (RemoteException e) {
      	  	LogUtil.errorS("failed to send message " + Protocol.showMessage(msg));
        }    
    }
    
    private void askUserAuthorization() {
    	askUserAuthorization(false);
    }
    
    private void askUserAuthorization(boolean forceRenew) {
      // Token retrieval runs on its own thread because GoogleAuthUtil.getToken blocks on network
      // work and may not run on the main thread.
      RequestTokenThread rtt = new RequestTokenThread(this, forceRenew);
      rtt.start();
    }
    
    final void launchUserPicker() {
      // asks the user to pick one of the device's Google accounts
    	startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"},
    			false, null, null, null, null), REQUEST_ACCOUNT_PICKER);
    }

    final void launchUserPermission() {
      // asks for user approval
    	startActivityForResult(mGDriveAuth.getAuthRequestIntent(), REQUEST_USER_PERMISSION);
    }

    /**
     * Fetches a token off the main thread, then chooses the next step on the UI thread. A token is
     * reported as success. With no saved email (cleared after a GoogleAuthException) the picker is
     * shown, and with a stored permission intent the permission screen is shown. Otherwise, as
     * after an IOException, failure is reported.
     */
    class RequestTokenThread extends Thread {
    	final GDriveActivity activity; 
    	/**
    	 * Only the one-argument constructor keeps this default of true.
    	 */
    	private boolean mForceRenew = true;
        RequestTokenThread(GDriveActivity gda) {
        	activity = gda;
        }
        RequestTokenThread(GDriveActivity gda, boolean fr) {
        	activity = gda;
        	mForceRenew = fr;
        }
        
        public void run() {
            final String token = activity.mGDriveAuth.requestToken(mForceRenew, activity.mScope);

            // Starting activities and finishing must happen on the main thread, so the result is
            // handed back through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
               public void run() {
				   if (token != null) {
					   activity.reportSuccess(token);
				   } else {
				  	   if (!activity.mGDriveAuth.hasEmail()) {
					      activity.launchUserPicker();
				         } else {
				  	  	   if(activity.mGDriveAuth.hasIntent()) {
				       	      activity.launchUserPermission();   					
				  	       } else
					          activity.reportFailure();
					     }
				   }
               } // end of run
            });
        } // end of thread run
    }
}
