/*
 * Hosts a picker over a video editor project and gets that project to it. onCreate restores the
 * project config and query param JSON saved by onSaveInstanceState and builds the action bar. It
 * then asks the subclass for its content view, picker and listener, in that order. onResume either
 * reuses the project already held in the input's session or asks ZeroEngineGateway to load one.
 * Both paths end in onLoadProject, which stores the project in the session, re-applies the saved
 * JSON and hands the project to the picker. A receiver registered between onResume and onPause
 * turns status bar tap broadcasts into onStatusBarTap calls.
 */
package com.htc.videohighlights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.BasePicker.PickerListener;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.util.Session;
import com.htc.videohighlights.widget.HighlightActionBarExt;
import com.htc.videohighlights.widget.HighlightActionBarExt.BackUpClickListener;
import com.htc.zeroediting.R;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.task.ZeroEngineResultCode;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.ProjectQueryParam;

/**
 * Base activity for the pickers.<br>
 * This Activity loads the VideoEditorProject and passes it to the picker.<br>
 * It provides the onStatusBarTap() callback.<br>
 */
public abstract class BasePickerActivity extends VideoHighlightBaseActivity {
    private final String LOG_TAG = BasePickerActivity.class.getSimpleName();

    /**
     * Registered in onResume and unregistered in onPause, so taps are only handled while the
     * activity is in the foreground.
     */
    private final MyReceiver mMyReceiver = new MyReceiver();

    protected BasePicker mBasePicker;
    protected PickerListener mPickerListener;

    protected VideoEditorProject mVideoProject;

    /**
     * JSON copies of the project config and query param, restored in onCreate from the state saved
     * by onSaveInstanceState. When non-null, they overwrite the matching settings of the next
     * project passed to onLoadProject.
     */
    private String mProjectConfig;
    private String mProjectQueryParam;

    /**
     * Read from the input in onCreate through removePreSelectUris; subclasses decide how and when
     * to apply it.
     */
    protected String[] mPreSelectUri;
    private FragmentInput mInput;

	protected HighlightActionBarExt mActionBarExt;

    /**
     * The three factories are called from onCreate in the order createContentView,
     * createBasePicker, createPickerListener, so a picker can rely on the content view already
     * being set.
     */
    protected abstract View createContentView(LayoutInflater inflater, Bundle savedInstanceState);
    protected abstract BasePicker createBasePicker();
    protected abstract PickerListener createPickerListener();
    protected abstract void onBackUpClick(View view);
    /**
     * Hook run after the project has been handed to the picker; it is not called when the project
     * has no event feed.
     */
    protected void onLoadProjectSuccess() {
    }
    /**
     * Hook run after a failed project load, once the general failure toast has been posted.
     */
    protected void onEmptyProjectError() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as shown without adding any items; subclasses inflate their own.
        return true;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // The saved strings exist only if a project had been loaded before the state was saved;
        // see onSaveInstanceState.
        if(savedInstanceState != null) {
        	if(savedInstanceState.containsKey("projectConfig")) {
        		mProjectConfig = savedInstanceState.getString("projectConfig");
        	}
        	
        	if(savedInstanceState.containsKey("projectQueryParam")) {
        		mProjectQueryParam = savedInstanceState.getString("projectQueryParam");
        	}
        }
        
        mInput = FragmentInput.setCurrent(this);
        mPreSelectUri = mInput.removePreSelectUris();
		mActionBarExt = new HighlightActionBarExt(this, getActionBar());

        mActionBarExt.updateTitleText(getTitle().toString());
        mActionBarExt.setBackUpOnClickListener(new BackUpClickListener() {
            public void onClick() {
                onBackUpClick(null);
            }
        });

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content view must be set before createBasePicker runs, so the picker can find views
        // in it.
        setContentView(createContentView(inflater, savedInstanceState));
        mBasePicker = createBasePicker();
        mPickerListener = createPickerListener();
        mBasePicker.setPickerListener(mPickerListener);
    }

    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HTC_HAWAII_MOA_STATUS_BAR_TAP_ACTION);
        registerReceiver(mMyReceiver, filter);
        // A project already in the session is reused as it is. The saved JSON is dropped so that
        // onLoadProject keeps this project's current settings instead of overwriting them.
        if (null != mInput.getSession().project) {
            // prevent load project config to original setting
            this.mProjectConfig = null;
            this.mProjectQueryParam = null;
            onLoadProject(mInput.getSession().project);
        } else {
            // The loading dialog stays up until onLoadProject or onPause dismisses it.
            MainLoading.show(this);

            ZeroEngineGateway.getInstance(this).loadProject(
                mInput.getEventId(),
                mInput.getCollectionSourceType(),
                mInput.getCollectionType(),
                mInput.getCollectionID(),
                mInput.getMediaProviderUri(),
                mInput.getWhere(),
                mInput.getWhereArgs(),
                mInput.getAdditonUri(),
                mInput.getAdditionWhere(),
                mInput.getAdditionWhereArgs(),
                new ZeroEngineCallback() {
                    @Override
                    public void onCallback(ZeroEngineResult result) {
                        // Anything other than a SUCCESS code carrying a VideoEditorProject counts
                        // as failure. Code 2 falls to the default branch of showErrorToast, which
                        // gives the general failure message.
                        if (result.code == ZeroEngineResultCode.SUCCESS &&
                            result.obj instanceof VideoEditorProject) {
                                onLoadProject((VideoEditorProject)result.obj);
                        } else {
                            showErrorToast(2);
                            onEmptyProjectError();
                        }
                    }
                }
            );
        }
    }

    public void onPause() {
        super.onPause();
        if (null != mBasePicker) {
            mBasePicker.onStop();
        }
        // Also dismissed here, so a load still running when the activity pauses does not leave the
        // dialog on screen.
        MainLoading.dismiss();
        if (mMyReceiver != null)
        unregisterReceiver(mMyReceiver);
    }

    public void onDestroy() {
        Log.i(LOG_TAG, "BasePickerActivity.onDestroy()");
        super.onDestroy();
        if (mActionBarExt != null) mActionBarExt.onDestory(this);
        if (mBasePicker != null) mBasePicker.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the Activity's default key handling is skipped
        // and the key is reported as unhandled; subclasses override this to handle keys.
        return false;
    }

    final void onLoadProject(VideoEditorProject project) {
    	Session session = mInput.getSession();
        mVideoProject = project;
        // Stored in the session, so the next onResume reuses it instead of loading again.
        session.project = project;
        
        // after load project, we replace project config and project query param if needed.
        if(mProjectConfig != null) {
        	mVideoProject.setProjectConfig(CommonUtils.fromJson(mProjectConfig, VideoEditorProject.ProjectConfig.class));
        }
        
        if(mProjectQueryParam != null) {
        	mVideoProject.setmProjectQueryParam(CommonUtils.fromJson(mProjectQueryParam, ProjectQueryParam.class));
        }
        // dismiss main loading when nothing had to be replaced.
        if(mProjectConfig == null && mProjectQueryParam == null) {
        	MainLoading.dismiss();
        }
        
        // A project with no event feed shows the no-content toast (code 13). In that case neither
        // the picker nor onLoadProjectSuccess is told about the project.
        if (mVideoProject.getEventFeed() == null) {
            showErrorToast(13);
        }
        else {
            if(mBasePicker != null) {
                mBasePicker.onLoadProject(mVideoProject);
            }
            onLoadProjectSuccess();
        }
    }

    final void showErrorToast(final int errorCode) {
        // Posts to the UI thread because this is also called from the engine callback;
        // runOnUiThread runs the toast at once when the caller is already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                String errorMsg = null;
                switch (errorCode) {
                    case 13:
                        errorMsg = getApplicationContext().getString(R.string.no_content_available);
                        break;
                    default:
                        errorMsg = getApplicationContext().getString(R.string.general_failure);
                        break;
                }
                Toast.makeText(getApplicationContext(), errorMsg,
                    Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hook run by MyReceiver on each status bar tap broadcast; empty by default.
     */
    protected void onStatusBarTap(){

    }

    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Nothing is saved before a project has loaded, so a restore at that point applies no
        // saved settings.
        if(mVideoProject != null){
        	outState.putString("projectConfig", mVideoProject.serializeProjectConfig());
        	outState.putString("projectQueryParam", mVideoProject.serializeProjectQueryParam());
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(LOG_TAG, "MyReceiver onReceive, action: " + action );
            if(action.equals(HTC_HAWAII_MOA_STATUS_BAR_TAP_ACTION)){
                onStatusBarTap();
            }
        }
    }
    
    private static final String HTC_HAWAII_MOA_STATUS_BAR_TAP_ACTION= "com.htc.intent.action.STATUS_BAR_TAP_EVENT";
    
}
