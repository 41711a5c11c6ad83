/*
 * Lets the user pick where uploads are stored and only keeps a new choice once a token for it is
 * obtained. A row click calls updateStorageType, which records the old and new types, writes the
 * new type at once, shows a spinner and binds the upload service. When the service connects,
 * makeTokenManager builds a provider for the stored type and starts a token check. The token
 * callbacks then either keep the new type or put the old one back, and both unbind the service.
 * With the ENABLE_DEFAULT extra and Play services present, the activity shows no page and goes
 * straight to requesting GDRIVE.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.studio.software.upload.client.GDriveTokenProvider;
import com.htc.studio.software.upload.client.HtcTokenProvider;
import com.htc.studio.software.upload.client.TokenManager;
import com.htc.studio.software.upload.client.TokenManager$Listener;
import com.htc.studio.software.upload.client.TokenManagerImpl;
import com.htc.studio.software.upload.client.TokenProvider;
import com.htc.studio.software.upload.client.VDiskTokenProvider;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.upload.UploadMonitor.StorageType;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.DebugUtils;

import java.util.ArrayList;

public class StorageSettingsActivity extends Activity implements TokenManager$Listener {
    static final String TAG = String.format("[%s][%s]", AppValues.TAG,
            StorageSettingsActivity.class.getSimpleName());

    /**
     * Last token delivered by onTokenUpdate.
     */
    String mToken = null;
    private TokenManager mTokenManager = null;
    /**
     * Simple class name of the calling activity, read from the HOST_ACTIVITY extra; onTokenUpdate
     * checks it to decide whether to close with RESULT_OK.
     */
    private String mOrigin = null;
    /**
     * Type in force before the current change, which onTokenFailed writes back. Both fields are
     * set only when updateStorageType sees a real change.
     */
    private StorageType mPreviousType = StorageType.UNKNOWN;
    private StorageType mTargetType = StorageType.UNKNOWN;

    private HtcConfigurationHelper mConfigHelper;
    private HtcListView mListViewSettings;
    private StorageSettingsAdapter mAdapter;
    UploadMonitor mUploadMonitor;
    /**
     * True only when ENABLE_DEFAULT was passed and Play services are available. In that mode no
     * layout, adapter or config helper is created, so every use of them is guarded by this flag.
     */
    boolean mHasDefaultStorage = false;

    private HtcProgressDialog mSpinnerDialog;

    private void showProgressDialog() {
        if (isFinishing() || isDestroyed()) {
            Log.d(TAG, "StorageSettingsActivity: activity is finishing or destroyed.");
        }

        // The dialog is built once and kept until dismissProgressDialog clears it, so a non-null
        // value also marks a token check in progress.
        if (mSpinnerDialog == null) {
            mSpinnerDialog = new HtcProgressDialog(this);
            mSpinnerDialog.setMessage(getString(R.string.oauth_loading_string));
            mSpinnerDialog.setIndeterminate(true);
            mSpinnerDialog.setCancelable(false);
        }
        mSpinnerDialog.show();
    }

    final void dismissProgressDialog() {
        if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
            mSpinnerDialog.dismiss();
            // Clearing the field lets onDestroy tell whether a check is still running.
            mSpinnerDialog = null;
        }
    }

    private void initTokenProvider() {
        // Use TokenManager to check token availability.
        // It will check the token for new storage type after service is connected
        Intent uploadService = new Intent();
        uploadService.setClassName("com.htc.zero",
                "com.htc.studio.software.upload.service.UploadService");
        uploadService.setAction("ACTION_FACTORY");
        bindService(uploadService, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindUploadService() {
        // unbindService throws if the connection is not bound. Both token callbacks and onDestroy
        // can reach this method, so a second call is caught and only logged.
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            Log.d(TAG, DebugUtils.getMethodName() + " " + e.getMessage());
        }
    }

    // create a token manager to check token.
    ServiceConnection mConnection = new ServiceConnection() {
        // By now updateStorageType has already written the target type, so the monitor returns the
        // new type and the check runs against the new choice.
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                makeTokenManager(service, mUploadMonitor.getStorageType(StorageSettingsActivity.this));
                Log.d(TAG, DebugUtils.getMethodName() + " Upload Service connected");
            } catch (Exception ee) {
                Log.d(TAG, DebugUtils.getMethodName() + " " + ee.getMessage());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, DebugUtils.getMethodName() + " Upload Service disconnected");
        }
    };
    
    
    /**
     * Picks a TokenProvider for the type and starts the asynchronous check. The answer comes back
     * through onTokenUpdate or onTokenFailed on this activity.
     */
    final void makeTokenManager(IBinder service, StorageType type) {
        TokenProvider tp = null;
        switch(type) {
            case HTC_STORAGE:
                Log.d(TAG, DebugUtils.getMethodName() + " type:" + type);
                tp = new HtcTokenProvider(StorageSettingsActivity.this);
                break;
            case GDRIVE:
                Log.d(TAG, DebugUtils.getMethodName() + " type:" + type);
                tp = new GDriveTokenProvider(StorageSettingsActivity.this);
                break;
            case VDISK:
                Log.d(TAG, DebugUtils.getMethodName() + " type:" + type);
                tp = new VDiskTokenProvider(StorageSettingsActivity.this);
                break;
            default:
                break;
        }
        try {
            mTokenManager = new TokenManagerImpl(tp, service);
            mTokenManager.addListener(this);
            // check the token
            mTokenManager.checkToken();
        } catch (RemoteException e1) {
            // A remote failure while creating or starting the manager is treated as a final
            // failure, which reverts the type.
            e1.printStackTrace();
            onTokenFailed(false);
        }
    }

    // Two call back methods for TokenManager.Listener
    @Override
    public void onTokenFailed(boolean delay) {
        Log.d(TAG, DebugUtils.getMethodName() + ": " + delay);
        // With delay set and the activity alive, the manager is asked for a new token and the
        // service stays bound. Otherwise the check is final and the previous type is put back.
        if (delay && !isDestroyed()) {
            mTokenManager.newToken(this);
        } else {
            unbindUploadService();
            // token update failed
            // restore it to previous storage type
            mUploadMonitor.setStorageType(mPreviousType, this);
            // The callback may run off the main thread, so dialog and view work is posted to the
            // UI thread. It is skipped if the activity is already gone.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    Log.d(TAG, DebugUtils.getMethodName() + " Token failed, need to call token update");
                    dismissProgressDialog();
                    if (mHasDefaultStorage) {
                        // In default-storage mode there is no list to refresh. onCreate cleared
                        // ENABLE_DEFAULT on the intent, so the recreated activity shows the normal
                        // settings page.
                        recreate();
                    } else {
                        displayStorageType();
                    }
                }
            });
        }
    }

    @Override
    public void onTokenUpdate(String token) {
        Log.d(TAG, DebugUtils.getMethodName());
        unbindUploadService();
        this.mToken = token;
        // token updated we are safe to set the type
        mUploadMonitor.setStorageType(mTargetType, this);
        runOnUiThread(new Runnable() {
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                Log.d(TAG, DebugUtils.getMethodName() + " New token received");
                displayStorageType();
                dismissProgressDialog();
            }
        });

        // Callers from the share or media picker pages get RESULT_OK and this activity closes.
        // Other callers stay on the settings page, except in default-storage mode, which has no
        // page and also closes.
        if (mHasDefaultStorage || ShareZeroActivity.class.getSimpleName().equals(mOrigin) ||
                MediaPickerActivity.class.getSimpleName().equals(mOrigin)) {
            // If we are from sharing page, just return and let the host
            // activity check if token is available.
            backToHostActivity(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values are read before super.onCreate because checkPlayServices and the
        // default-storage branch decide which UI, if any, is built.
        Intent intent = getIntent();
        mOrigin = intent.getStringExtra("HOST_ACTIVITY");

		//current settings
		mUploadMonitor = UploadMonitor.getInstance();
		
		mHasDefaultStorage = intent.getBooleanExtra("ENABLE_DEFAULT", false) && checkPlayServices();
        super.onCreate(savedInstanceState);
		
		if (mHasDefaultStorage == true) {
		    // Clearing the extra on the live intent means a later recreate() does not take the
		    // default branch again.
		    intent.putExtra("ENABLE_DEFAULT", false);
		    promoteDefaultStorage();
		} else {
            // The theme is set before any content view is created, so the layout inflates with it.
            setTheme(R.style.Theme_HTC_AllAppsThemeLight);

            mConfigHelper = new HtcConfigurationHelper(this);
            mConfigHelper.onActivityCreate(savedInstanceState);
            HtcConfigurationHelper.setContentViewCustomized(this, R.layout.storage_setting_page);

            setupApplicationBar();

            setupView();

            displayStorageType();
		}
    }
    
    final boolean checkPlayServices() {
    	return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHasDefaultStorage == false) {
            // mConfigHelper exists only on the settings-page path.
            mConfigHelper.onActivityResume();
        }
    }

    @Override
    protected void onDestroy() {
        // A non-null dialog means a check is still running, so the service is unbound here rather
        // than by a token callback.
        if (mSpinnerDialog != null) {
            // A token check is still running.
            unbindUploadService();
            dismissProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void promoteDefaultStorage() {
		// mPreviousType still holds UNKNOWN at this point, so the stored type is reset before
		// GDRIVE is requested through the usual token-check path.
		mUploadMonitor.setStorageType(mPreviousType, this);
        updateStorageType(StorageType.GDRIVE);
    }
    
    private void setupApplicationBar() {
        ActionBarHelper.setActionBarTitle(this, R.string.manage_storage_string);
        ActionBarHelper.enableBackKey(this, true);
    }

    private void setupView() {
        mListViewSettings = (HtcListView) findViewById(R.id.listview_setting);
        setupListViewHeader();
        setupListViewAdapter();
    }

    private void setupListViewHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.storage_setting_list_header, null);

        TextView txtHeader = (TextView) header.findViewById(R.id.list_title);
        txtHeader.setText(R.string.default_content_string);

        // isSelectable is false, so the header takes no clicks. Row positions passed to the
        // adapter do not count it.
        mListViewSettings.addHeaderView(header, null, false);
    }

    private void setupListViewAdapter() {
        mAdapter = new StorageSettingsAdapter(this);
        mListViewSettings.setAdapter(mAdapter);
    }

    final void displayStorageType() {
		// In default mode mAdapter is null, so nothing is refreshed.
		if (mHasDefaultStorage == false) {
	        StorageType type = mUploadMonitor.getStorageType(this);
	        mAdapter.setCurrentStorage(type);
		}
    }

    final void updateStorageType(StorageType type) {
        Log.d(TAG, DebugUtils.getMethodName() + " type:" + type);
        // A click on the row already in use does nothing: no spinner and no service bind.
        if (mUploadMonitor.getStorageType(this) != type) {
        	mPreviousType = mUploadMonitor.getStorageType(this);
        	mTargetType = type;
    		// The new type is written before the token is known so the list shows it at once.
    		// onTokenFailed puts mPreviousType back if the check fails.
    		mUploadMonitor.setStorageType(mTargetType, this);
			displayStorageType();
			showProgressDialog();
            initTokenProvider();
            Log.d(TAG, DebugUtils.getMethodName() + " previous:" + mPreviousType + ", target:" + mTargetType);
        }
    }

    private void backToHostActivity(int messageType) {
        setResult(messageType);
        finish();
    }

    /**
     * Lists the selectable storage types, one radio row each, and checks the row that equals
     * mCurrentStorage. Its initial value, UNKNOWN, matches no row.
     */
    static class StorageSettingsAdapter extends BaseAdapter {
        final StorageSettingsActivity activity;
        protected final Context mContext;
        protected final LayoutInflater mInflater;
        protected final ArrayList<StorageType> mSettings;
        private StorageType mCurrentStorage;

        public StorageSettingsAdapter(StorageSettingsActivity activity) {
            super();
            this.activity = activity;
            mContext = activity;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSettings = new ArrayList<StorageType>();
            mCurrentStorage = StorageType.UNKNOWN;

            // only supports Google Drive and HTC Storage
            if (activity.checkPlayServices()) {
                mSettings.add(StorageType.GDRIVE);
            }
            mSettings.add(StorageType.HTC_STORAGE);
        }

        @Override
        public int getCount() {
            return mSettings.size();
        }

        @Override
        public Object getItem(int position) {
            return mSettings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs, since the list never changes after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.storage_setting_list_item, null);

                holder = new ViewHolder(this);

                holder.title = (HtcListItemSingleText) view.findViewById(R.id.list_content);
                holder.radio = (HtcRadioButton) view.findViewById(R.id.radioButton);

                view.setTag(holder);
                // A row's views and holder are made once and reused through the tag. Only
                // updateView's content changes between binds.
                view.setOnLongClickListener(null);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            updateView(view, holder, position);

            return view;
        }

        public void setCurrentStorage(StorageType type) {
            mCurrentStorage = type;
            // Rebinds all rows so the radio state follows the new type.
            notifyDataSetChanged();
        }

        private void updateView(View view, ViewHolder holder, final int position) {
            StorageType type = (StorageType) getItem(position);
            switch (type) {
                case GDRIVE:
                    holder.title.setText(R.string.pref_manage_storage_google);
                    break;
                case HTC_STORAGE:
                    holder.title.setText(R.string.pref_manage_storage_htc);
                    break;
                case VDISK:
					holder.title.setText(R.string.pref_manage_storage_vdisk);
					break;
                default:
                    Log.e(TAG, "invalid storage to set: " + type);
                    break;
            }

            holder.radio.setChecked(type == mCurrentStorage);

            // A new listener is set on each bind, so a reused view always acts on the type of the
            // row it now shows.
            view.setOnClickListener(new OnClickListener(this, type));
        }

        static class OnClickListener implements View.OnClickListener {
            final StorageSettingsAdapter adapter;
            private final StorageType mStorageToSet;

            public OnClickListener(StorageSettingsAdapter adapter, StorageType type) {
                this.adapter = adapter;
                mStorageToSet = type;
            }

            @Override
            public void onClick(View v) {
                adapter.activity.updateStorageType(mStorageToSet);
            }
        }

        public static class ViewHolder {
            final StorageSettingsAdapter adapter;
            public HtcListItemSingleText title;
            public HtcRadioButton radio;

            protected ViewHolder(StorageSettingsAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }
}
