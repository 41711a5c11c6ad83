/*
 * Grants missing permissions to queued PermissionTarget apps on a background thread, then reports
 * the outcome on the Handler's thread. Callers add targets with addTarget, set the main-activity
 * flag or the forwarding intent, and then call startGrant. The worker stops at the first target
 * that still has denied permissions, splits them into denied and never-ask-again, and posts a deny
 * result; if every target ends up granted, it posts the SD card step instead. Handler-side code
 * then shows a dialog or an in-layout reminder for denials, asks for SD card access, or launches
 * the next activity, and several of these paths finish the hosting activity.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.trimslow.R;
import com.htc.zero.activity.ZeroMainActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/**
* A helper to grant permission from other apps.
* See {@link #addTarget(PermissionTarget)}
*/
public class GrantPermissionHelper {
    static final String TAG = GrantPermissionHelper.class.getSimpleName();
    final Activity mActivity;
    /**
     * Filled by addTarget and drained by the worker in startGrant. Targets after the first one
     * with a denial stay in the queue.
     */
    final Queue<PermissionTarget> mTargetToGrant = new LinkedList<PermissionTarget>();
    /**
     * Chooses between the in-layout reminder and dialogs for denials, and selects ZeroMainActivity
     * as the next screen. It is read only when posted messages are handled, so it must be set
     * before startGrant.
     */
    private boolean mIsFromMainActivity  = false;
    /**
     * Relaunched by onAllPermissinoReady when not coming from the main activity; null means the
     * activity just finishes.
     */
    private Intent mFromIntent = null;
    public GrantPermissionHelper(Activity activity) {
        mActivity = activity;
    }
    /**
     * Message codes 1000, 1001 and 1002 identify the three Handler cases.
     */
    private static final int MSG_SHOW_DENY_RESULT = 1000;
    private static final int MSG_SHOW_MESSAGE_DIALOG = MSG_SHOW_DENY_RESULT + 1;
    private static final int MSG_SHOW_SDCARD_PERMISSION_DIALOG = MSG_SHOW_DENY_RESULT + 2;
    
    /**
     * Bundle keys that carry a target's name, package, denied permissions and never-ask
     * permissions from the worker to the Handler.
     */
    private static final String KEY_APP_NAME = "KEY_APP_NAME";
    private static final String KEY_APP_PACKAGE = "KEY_APP_PACKAGE";
    private static final String KEY_NOT_SHOW_MSG = "KEY_NOT_SHOW_MSG";
    private static final String KEY_APP_LOST_PERMISSION = "KEY_APP_LOST_PERMISSION";
    public void setFromMainActivity(boolean bMainActivity){
    	mIsFromMainActivity = bMainActivity;   
    }
    public void setFromIntent(Intent intent){
    	mFromIntent = intent;   
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this helper. That thread must have a Looper, because dialogs and views are touched
     * here.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            
            switch(msg.what) {
            case MSG_SHOW_DENY_RESULT:
                String appName = bundle.getString(KEY_APP_NAME);
                String appPackage = bundle.getString(KEY_APP_PACKAGE);
                String[] deniedArray = bundle.getStringArray(KEY_APP_LOST_PERMISSION);
                String[] neverAskArray = bundle.getStringArray(KEY_NOT_SHOW_MSG);
                handleDenyResult(appName, appPackage, deniedArray, neverAskArray);
                break;
                
            case MSG_SHOW_MESSAGE_DIALOG:
                String appName2 = bundle.getString(KEY_APP_NAME);
                String[] deniedArray2 = bundle.getStringArray(KEY_APP_LOST_PERMISSION);
                handleShowMessage(appName2, deniedArray2);
                break;
            case MSG_SHOW_SDCARD_PERMISSION_DIALOG:
            	// A null volume, which occurs on older platforms or when only primary storage
            	// exists, skips the SD card request and goes straight to the final step.
            	StorageVolume sdVolume = getSDCardStorageVolume();
            	if(null !=sdVolume){
	            	getSdCardPermission(sdVolume);
            	}else{
            		onAllPermissinoReady();
            	}
            	break;
            }
        }
    };
    /**
     * Set to true and notified when the agree button of handleShowMessage's dialog is pressed.
     */
    final AtomicReference<Boolean> shouldShowNotifier = new AtomicReference<Boolean>();
    
    public void addTarget(PermissionTarget target) {
        mTargetToGrant.add(target);
    }
    
    public void startGrant() {
        // Runs on its own thread because the target methods block while waiting for asynchronous
        // answers.
        Thread worker = new Thread("GrantPermissionWorker") {
            @Override
            public void run() {
                boolean hasDenied = false;
                
                // setup all prepared targets
                PermissionTarget t;
                while ((t = mTargetToGrant.poll()) != null) {
                    Log.d(TAG, "start grant permission: " + t.getAppName());
                    String[] possibleNeedPermission = t.getLostPermission();
                    // A target with nothing missing is skipped, as is one whose check failed and
                    // returned null.
                    if (possibleNeedPermission == null || possibleNeedPermission.length<=0) {
                        continue;
                    }
                    
                    String[] deniedArray = t.grantPermission(possibleNeedPermission);
                    // Everything was granted for this target, so the loop moves on to the next
                    // one.
                    if (deniedArray == null || deniedArray.length<=0) {
                        continue;
                    }
                    
                    LinkedList<String> neverAskArrayTmp =  new LinkedList<String>();
                    for (String permission : deniedArray) {
                        // A denied permission whose rationale would no longer be shown is treated
                        // as never-ask-again. For denied [A, B] where only B returns false,
                        // neverAskArray is [B].
                        if (t.shouldShowRequestPermission(permission) == false) {
                            neverAskArrayTmp.add(permission);
                        }
                    }
                    
                    // show deny result
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_APP_NAME, t.getAppName());
                    bundle.putString(KEY_APP_PACKAGE, t.getAppPackage());
                    bundle.putStringArray(KEY_APP_LOST_PERMISSION, deniedArray);
                    String[] neverAskArray = neverAskArrayTmp.toArray(new String[neverAskArrayTmp.size()]);
                    bundle.putStringArray(KEY_NOT_SHOW_MSG, neverAskArray);
                    Message msg = mHandler.obtainMessage(MSG_SHOW_DENY_RESULT);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    
                    // Handle only one lost result.
                    hasDenied = true;
                    break;
                }
                
                // Reached without a denial only when the queue emptied with every target
                // satisfied, so the flow continues to the SD card step.
                if (!hasDenied) {
                    mHandler.sendEmptyMessage(MSG_SHOW_SDCARD_PERMISSION_DIALOG);
                }
            }
        };
        worker.start();
    }
    
    final void handleShowMessage(String appName, String[] msgArray) {
        String message = "";
        // The reminder text is used only when some permission is listed; otherwise the dialog
        // shows an empty message.
        boolean show_remind = msgArray !=null && msgArray.length > 0;
        if (show_remind) {
            message = mActivity.getString(R.string.zero_permission_remind, mActivity.getString(R.string.zero_app_name));
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(mActivity);

        builder.setTitle(appName);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(
                mActivity.getResources().getString(R.string.zero_btn_agree),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        synchronized(shouldShowNotifier) {
                            shouldShowNotifier.set(true);
                            shouldShowNotifier.notify();
                        }
                    }});
        HtcAlertDialog dialog = builder.create();
        dialog.show();
        
    }
    
    final void handleDenyResult(String appName, String appPackage, String[] msgArray, String[] neverAskArray) {
        String message = "";
        boolean show_remind = msgArray !=null && msgArray.length > 0;
        if (show_remind) {
            // The wording depends on the caller. The main-activity text names the start label; the
            // other text names the settings label and the target app.
            if (mIsFromMainActivity) {
                message = mActivity.getString(R.string.zero_permission_remind_survey, mActivity.getString(R.string.zero_label_start));
            } else {
                message = mActivity.getString(R.string.zero_permission_remind_app, mActivity.getString(R.string.zero_label_setting), appName);
            }
        }
        
        // Outside the main activity, a denial ends this screen. If never-ask permissions exist,
        // the user can close or go to settings; otherwise the activity finishes at once.
        if (!mIsFromMainActivity) {
            // Mandatory permission deny result, we will send a dialog
            // to redirect user to set permission.
            // it happen after the 'never ask again' checked.
            if (neverAskArray !=null && neverAskArray.length > 0) {
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(mActivity);
                builder.setTitle(appName);
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setNegativeButton(
                        mActivity.getString(R.string.va_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }});
                
                builder.setPositiveButton(
                mActivity.getString(R.string.zero_btn_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSetting(appPackage);
                    }
                });
                        
                HtcAlertDialog dialog = builder.create();
                dialog.show();
            } else {
                mActivity.finish();
            }
            
        } else {
            // show remind on main activity
        	((RelativeLayout)mActivity.findViewById(R.id.permission_denied_popupview_container) ).setVisibility(View.VISIBLE);
        	// From the main activity nothing finishes. The reminder view shows the text chosen
        	// above, and its button opens the target app's settings page, which then finishes the
        	// activity.
        	TextView mPermisionDeniedText = ((TextView)mActivity.findViewById(R.id.permission_denied_remind_text));
        	mPermisionDeniedText.setText(message);
        	final String _appPackage = appPackage;
        	HtcRimButton mSettingButton = (HtcRimButton)mActivity.findViewById(R.id.permission_denied_setting_button);
        	mSettingButton.setAllCaps(true);
        	mSettingButton.setOnClickListener(new View.OnClickListener() {      
				@Override
				public void onClick(View v) {
					startSetting(_appPackage);
				}
			});

        }
    }
    
    final void startSetting(String appPackage) {
        try {
            Log.d(TAG, "startSetting: " + appPackage);
            // An empty package, as when no album app was found, skips the launch, but the activity
            // still finishes. Launch failures are only logged.
            if (!TextUtils.isEmpty(appPackage)) {
                mActivity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + appPackage)));
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot start app setting", e);
        }
        mActivity.finish();
    }
    
    public void onAllPermissinoReady() {
		Intent nextIntent = null;
        // The main-activity flag takes priority over any stored intent. With neither set, the
        // activity just finishes.
        if(mIsFromMainActivity){
            nextIntent = new Intent(mActivity, ZeroMainActivity.class);
        }else if(mFromIntent!=null){
        	nextIntent = mFromIntent;
        }
        if(nextIntent!=null){
            try{
                mActivity.startActivity(nextIntent);
            }catch(Exception e){
            	Log.d(TAG,"onAllPermissinoReady fail "+e);
            }
        }
        Log.d(TAG,"finish GrantPermission");
        mActivity.finish();
    }
    /*
     * getSDCardStorageVolume
     * get the sdcard StorageVolume or not
     */
    final StorageVolume getSDCardStorageVolume(){
    	StorageVolume sdcardVolume = null;
    	// Only platforms newer than O are searched; on older ones the method always returns null.
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
    		StorageManager mStorageManager = (StorageManager)mActivity.getSystemService(Activity.STORAGE_SERVICE);
        	List<StorageVolume> mStorageVolumnes = mStorageManager.getStorageVolumes();
        	try{
        		// Each non-primary volume overwrites the previous one, so the last non-primary
        		// volume in the list is returned. An exception keeps whatever was found so far.
        		for(int i = 0; i< mStorageVolumnes.size();i++){
        			StorageVolume sVolume = mStorageVolumnes.get(i);
        			if(sVolume.isPrimary()){
        				continue;
        			}
        			sdcardVolume = sVolume;
        		}
        	}catch(Exception e){
        		Log.d(TAG," e:"+e);
        	}
    	}
    	if(sdcardVolume == null)
    		return null;
    	return sdcardVolume;
    }
    /*
     * get the sdcard permission
     */
    public void getSdCardPermission(StorageVolume volume) {
    	if(volume == null)
    		return;
    	// A null directory argument asks for access to the whole volume. The result comes back to
    	// the activity under the request code given below.
    	Intent is  = volume.createAccessIntent(null);
		mActivity.startActivityForResult(is,  1012115);
    }
    // PermissionTarget means the target app need some dangerous permission to work.
    public interface PermissionTarget {
        
        /**
         * Get dangerous permissions not granted
         * 
         * @return list of dangerous permissions lost.
         */
        String[] getLostPermission();
        
        /**
         * Return if user did not check "Never see again".
         * @param permission
         * @return false if user checked "Never see again".
         */
        boolean shouldShowRequestPermission(String permission);
        
        /**
         * Grant permission to the target app.
         * 
         * @param permission
         * @return list of dangerous permissions which cannot be granted.
         */
        String[] grantPermission(String[] permission);
        
        /**
         * The app name is used as the dialog title and in logs. getAppPackage supplies the
         * settings page opened on denial.
         */
        String getAppName();
        String getAppPackage();
    }
}
