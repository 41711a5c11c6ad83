/*
 * Routes an incoming video-editing intent to the matching editor screen, after making sure the app
 * may read and write the video. onCreate checks the two external-storage permissions and either
 * requests them or starts dispatcherAsyncTask. That resolves the file path in a GetFilePathTask,
 * asks for access to a removable volume through getSdCardPermission when the file lies outside
 * primary storage on SDK 27 and up, and then runs VideoCheckTask. The check result picks an error
 * dialog, a slow/trim choice dialog, the trimmer, or a hyperlapse screen, and checkIntent forwards
 * the storage details gathered on the way. onActivityResult hands each editor's result back to the
 * caller, may reopen a gallery folder, and finishes this activity.
 */
package com.htc.trimslow.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.trimslow.R;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.GetFilePathTask;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoFormatCheckResult;
import com.htc.trimslow.utils.VideoFormatCheckTask;
import com.htc.videoeditor.bi.BIReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no layout of its own: onCreate sets no content view, so the user sees only the dialogs built
 * in onCreateDialog.
 */
public class DispatcherActivity extends HtcCustomizeStyleActivity
{
    static final String TAG = DispatcherActivity.class.getSimpleName();

    /**
     * Ids passed to showDialog, onCreateDialog and dismissDialogSafely; after its first show, each
     * id's dialog is cached by the platform's managed-dialog mechanism.
     */
    private static final int DIALOG_PREPARE = 0;
    private static final int DIALOG_SELECT_FUNCTION = 1;
    private static final int DIALOG_UNSUPPORT_ERROR = 2;
    private static final int DIALOG_FILE_SIZE_OVER_LIMIT = 3;
    private static final int DIALOG_NOT_ENOUGH_SYNC_SAMPLE = 4;
    private static final int DIALOG_FILE_TOO_SHORT = 5;
    private static final int DIALOG_FILE_TOO_LONG = 6;
    private static final String URI_TO_ZOE_SETTINGS = "package:com.htc.zero";
    /**
     * Package URI for the app-details settings screen opened from the permission-denied dialog in
     * onRequestPermissionsResult.
     */
    final Uri mPackageURI = Uri.parse(URI_TO_ZOE_SETTINGS);
    /**
     * Launch intent captured in onCreate; its extras are copied into every editor intent, and
     * dispatchHyperlapseIntent may overwrite its "data" and "file" extras.
     */
    Intent mIntent;
    /**
     * Copied into the slow-motion intent as the "speed_factor" extra when the user picks slow
     * motion in the choice dialog.
     */
    long mSpeedRecoverFactor;
    /**
     * Both stay -1 until VideoCheckTask stores the check result; the trim choice rejects
     * syncSampleCount <= 0 and movieDuration < 2000, so the initial -1 counts as unsupported.
     */
    volatile long syncSampleCount = -1;
    volatile long movieDuration = -1;
    /**
     * Semi-video details from the last format check; dispatchHyperlapseIntent reads them to choose
     * between the hyperlapse editor and the converter.
     */
    private volatile boolean isSemiVideo = false;
    private volatile String semiVideoUri = "";
    private volatile String semiVideoPath = "";
    private Bundle mSavedInstanceState;
    /**
     * Rationale flag sampled in onCreate before any request; onRequestPermissionsResult compares
     * it with the value after a denial.
     */
    private boolean mShouldShowRequestPermissionRationale = false;
    /**
     * Request code after which onActivityResult finishes at once, without reopening a gallery
     * folder.
     */
    private static final int PRIVATE_REQUEST_CODE = 99999;
    /**
     * Request code for the volume-access prompt from getSdCardPermission; its result is handled
     * separately at the top of onActivityResult.
     */
    private static final int OPEN_DIRECTORY_REQUEST_CODE = 1012115;
    // the package that called this Activity
    String mCallingPkg = "";

    /**
     * Request code for the READ/WRITE external storage prompt, checked in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ACCESS_EXTERNAL_STORAGE_PERMISSION = 115748;

    private static String[] PERMISSIONS_REQEST_LIST = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Removable-volume access state, filled by getSdCardPermission and onActivityResult. All of it
     * except the URI is saved in onSaveInstanceState, and checkIntent forwards it to the
     * hyperlapse screens.
     */
    private StorageVolume storageVolume = null;
    private Uri uriForPermissionPath = null;
    private String storagePath = null;
    private String permissionPath = null;
    /**
     * Path of a file on a removable volume, set only when access to that volume must be requested;
     * local filePath variables in dispatcherAsyncTask and onActivityResult shadow it.
     */
    String filePath;

    /**
     * Kept so dismissDialogSafely can close them; mErrorDialog holds whichever error dialog was
     * created last, because all five error ids share it.
     */
    private HtcProgressDialog mPrepareVideoDialog;
    private HtcAlertDialog mSelectFunctionDialog;
    private HtcAlertDialog mErrorDialog;


    /**
     * Handles two kinds of results. A volume-access result grants read/write on the chosen tree
     * and resumes with the format check on the saved filePath; refusing it ends the activity. Any
     * other code is an editor finishing: its result goes back to this activity's caller, then the
     * activity finishes, reopening a gallery folder first if asked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "+++ onActivityResult() - requestCode: " + requestCode + "  resultCode: " + resultCode + "  data: " + data);
        if (requestCode == OPEN_DIRECTORY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Taking the persistable grant keeps access after this process ends; this URI is
                // also what checkIntent later forwards to the hyperlapse screens.
                uriForPermissionPath = data.getData();
                getContentResolver().takePersistableUriPermission(uriForPermissionPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Needs storageVolume, storagePath, permissionPath and filePath as set by
                // getSdCardPermission; after recreation they come back through onSaveInstanceState
                // and onCreate.
                FileUtils.initDocumentFile(storageVolume, uriForPermissionPath, storagePath, permissionPath, filePath, getApplicationContext());
                new VideoCheckTask(DispatcherActivity.this).execute(filePath);
            } else {
                android.util.Log.e(TAG, "activity result error ");
                finish();
            }
        } else {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    // Read only for logging; this local filePath hides the field of the same name.
                    String uriPath = data.getStringExtra("data");
                    String filePath = data.getStringExtra("file");
                    Log.d(TAG, "uriPath: " + uriPath + "filePath: " + filePath);
                }
                // Only a successful editor result is forwarded to the caller, carrying the
                // editor's data intent as it is.
                setResult(resultCode, data);
            }

            if (PRIVATE_REQUEST_CODE == requestCode) {
                finish();

                Log.d(TAG, "finish activity " + this);
            } else {
                if (mIntent != null) {
                    // The caller asks, through "need_relaunch_gallery", to have its folder view
                    // reopened after editing.
                    if (mIntent.getBooleanExtra("need_relaunch_gallery", false)) {
                        Intent openDirIntent = new Intent();
                        Bundle bundle = mIntent.getBundleExtra("key_gallery_extras");
                        openDirIntent.setAction("com.htc.album.action.VIEW_FOLDER");
                        if (bundle != null) {
                            openDirIntent.putExtras(bundle);
                        }
                        // Without a usable result, the folder opens on the original video from the
                        // launch intent; otherwise it opens on the output named by the result's
                        // "data" extra. For example, a cancelled trim reopens on the source clip.
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            openDirIntent.setDataAndType(Uri.parse(mIntent.getStringExtra("data")), "video/mp4");
                        } else {
                            openDirIntent.setDataAndType(Uri.parse(data.getStringExtra("data")), "video/mp4");
                            // The target, added and deleted URI lists are forwarded only when the
                            // editor supplied them.
                            Uri target = data.getParcelableExtra("key_result_target");
                            if (target != null) {
                                openDirIntent.putExtra("key_result_target", target);
                            }
                            ArrayList<Uri> addUris = data.getParcelableArrayListExtra("key_result_add");
                            if (addUris != null) {
                                openDirIntent.putParcelableArrayListExtra("key_result_add", addUris);
                            }
                            ArrayList<Uri> deleteUris = data.getParcelableArrayListExtra("key_result_delete");
                            if (deleteUris != null) {
                                openDirIntent.putParcelableArrayListExtra("key_result_delete", deleteUris);
                            }
                        }
                        try {
                            startActivity(openDirIntent);
                        } catch (ActivityNotFoundException e) {
                            // A missing gallery is only logged; the activity still finishes below.
                            Log.d(TAG, e.getMessage(), e);
                        }
                    }
                }
                Log.d(TAG, "--- onActivityResult()");
                finish();
            }
        }
    }

    /**
     * Saves the volume-access state that onActivityResult needs if the activity is recreated while
     * the access prompt is open; onCreate restores these four values. uriForPermissionPath is set
     * again from the prompt's result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("storage_volume", storageVolume);
        outState.putString("storage_path", storagePath);
        outState.putString("permission_path", permissionPath);
        outState.putString("file_path", filePath);
    }

    /**
     * Captures the caller, intent and rationale flag and restores saved volume state. It then
     * starts dispatch only if both storage permissions are already granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "+++ onCreate");

        // getCallingPackage names the caller only for startActivityForResult launches; the value
        // goes into every BIReporter launch report.
        mCallingPkg = getCallingPackage();
        Log.d(TAG, "calling package: " + mCallingPkg + "  activity: " + getCallingActivity());

        // Must be read before requestPermissions, so onRequestPermissionsResult can compare the
        // before and after values.
        mShouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mIntent = getIntent();
        mSavedInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            storageVolume = savedInstanceState.getParcelable("storage_volume");
            storagePath = savedInstanceState.getString("storage_path");
            permissionPath = savedInstanceState.getString("permission_path");
            filePath = savedInstanceState.getString("file_path");
        }
        // On recreation savedInstanceState is non-null and dispatcherAsyncTask does nothing, so a
        // flow in progress resumes only through onActivityResult.
        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            dispatcherAsyncTask(savedInstanceState);
        } else {
            Log.d(TAG, "into GrantPermissionActivity");
            if (mIntent != null) {
                // After recreation no new request is made here.
                if (savedInstanceState == null) {
                    requestPermissions(PERMISSIONS_REQEST_LIST, REQUEST_ACCESS_EXTERNAL_STORAGE_PERMISSION);
                }
            }
            Log.d(TAG, "--- onCreate");
        }
    }

    /**
     * Runs only on a fresh start (state == null). TRIM and SLOW actions go straight to their
     * editors. Otherwise the "data" extra goes to a GetFilePathTask, which shows the prepare
     * dialog, resolves a file path, and then either requests volume access or starts
     * VideoCheckTask.
     */
    private void dispatcherAsyncTask(Bundle state) {
        if (state == null) {
            String filePath = null;
            // A null intent still runs the task, with a null input path.
            if (mIntent == null)
            {
                Log.w(TAG, "input intent is null");
            }
            else
            {
                // Returns true after starting the editor and finishing, so nothing else may run
                // here.
                if (redirectSpecificIntent(mIntent))
                {
                    return;
                }

                filePath = mIntent.getStringExtra("data");
                Log.d(TAG, "Original DispatcherActivity intent handle path");
            }
            new GetFilePathTask(DispatcherActivity.this) {
                @Override
                protected void onPreExecute()
                {
                    // The prepare dialog stays up until VideoCheckTask dismisses it.
                    innerShowDialog(DIALOG_PREPARE);
                }

                @Override
                protected void onPostExecute(String result)
                {
                    // Example: on SDK 28, a result of /storage/1A2B-3C4D/DCIM/clip.mp4 does not
                    // start with the primary path, so the path is stored in the field and access
                    // is requested. A path under primary storage, an empty result, or SDK 26 and
                    // below goes straight to the format check.
                    String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                    // files outside the primary storage need access to the removable volume first
                    if (Build.VERSION.SDK_INT > 26 && !TextUtils.isEmpty(result) && !result.startsWith(sdCardPath)) {
                        DispatcherActivity.this.filePath = result;
                        getSdCardPermission();
                    } else {
                        new VideoCheckTask(DispatcherActivity.this).execute(result);
                    }
                }
            }.execute(filePath);
        }
    }

    /**
     * Compares the action case-insensitively against the TRIM and SLOW actions. On a match it
     * retargets the launch intent itself to the editor, reports the launch, starts the editor
     * without a result, finishes and returns true. Any other action, or a null intent, returns
     * false and leaves the intent untouched.
     */
    private boolean redirectSpecificIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (action != null && action.compareToIgnoreCase("com.htc.trimslow.intent.action.TRIM") == 0)
            {
                intent.setClass(this, VideoTrimmerActivity.class);
                BIReporter.reportLaunchBIInfo("trimmer", this, intent.getStringExtra("data"), mCallingPkg);
            }
            else if(action != null && action.compareToIgnoreCase("com.htc.trimslow.intent.action.SLOW") == 0)
            {
                intent.setClass(this, VideoSlowMotionActivity.class);
                BIReporter.reportLaunchBIInfo("slowmotion_editor", this, intent.getStringExtra("data"), mCallingPkg);
            }
            else {
                return false;
            }
            startActivity(intent);
            finish();
            Log.d(TAG, "Redirect action " + action);
            return true;
        }
        return false;
    }

    /**
     * Continues dispatch only if every requested permission was granted. The loop stops at the
     * first denial; an empty permissions array yields no denial, so dispatch proceeds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(REQUEST_ACCESS_EXTERNAL_STORAGE_PERMISSION == requestCode) {
            boolean isAllPermissionGranted = true;
            for (int permissionCtr = 0; permissionCtr < permissions.length; ++permissionCtr) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[permissionCtr]) {
                    isAllPermissionGranted = false;
                    Log.d(TAG, "PermissionsResult not granted: "+permissions[permissionCtr]);
                    break;
                }
            }
            if (isAllPermissionGranted) {
                dispatcherAsyncTask(null);
            } else {
                // Rationale false both before the request and after the denial is the case where
                // the platform did not ask the user, so the dialog offers the app's settings page;
                // any other denial just finishes.
                if ((false == mShouldShowRequestPermissionRationale) && ! shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new HtcAlertDialog.Builder(this)
                            .setTitle(getString(R.string.zoe_app_name))
                            .setMessage(String.format(getString(R.string.dialog_inform_user_go_app_settings), getString(R.string.zoe_app_name)))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.tns_dialog_button_settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, mPackageURI);
                                    startActivity(intent);
                                    finish();
                                    Log.d(TAG, "finish activity " + this);
                                }
                            })
                            .setNegativeButton(getString(R.string.tns_dialog_button_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    Log.d(TAG, "finish activity " + this);
                                }
                            })
                            .create()
                            .show();
                    // Returns so the activity stays alive under the dialog until a button is
                    // chosen.
                    return;
                } else {
                    finish();
                    Log.d(TAG, "finish activity " + this);
                }
            }
            Log.d(TAG, "finish GrantPermission");
        }
    }

    /**
     * Picks the hyperlapse screen from the last check. A semi-video opens the editor on the
     * current file, a found semi-video URI opens the editor on that file instead, and anything
     * else opens the converter. Launch extras are copied after checkIntent adds the storage
     * extras, so a launch extra with the same key replaces the added one.
     */
    protected void dispatchHyperlapseIntent()
    {
        if (mIntent != null){
            Intent intent = checkIntent(new Intent());
            if (isSemiVideo)
            {
                intent.setClass(this, VideoHyperlapseEditorActivity.class);
                BIReporter.reportLaunchBIInfo("hyperlapse_editor", this, mIntent.getStringExtra("data"), mCallingPkg);
                intent.putExtras(mIntent.getExtras());
                startActivityForResult(intent, Constants.REQ_HYPERLAPSE_ACTION);
            }
            else if (semiVideoUri != null && !semiVideoUri.isEmpty())
            {
                Log.d(TAG, "semi-video found uri: " + semiVideoUri);
                Log.d(TAG, "semi-video found path: " + semiVideoPath);
                // The launch intent's data and file extras are rewritten before being copied, so
                // the editor and BIReporter both see the semi-video instead of the original.
                mIntent.putExtra("data", semiVideoUri);
                mIntent.putExtra("file", semiVideoPath);
                intent.setClass(this, VideoHyperlapseEditorActivity.class);
                BIReporter.reportLaunchBIInfo("hyperlapse_editor", this, mIntent.getStringExtra("data"), mCallingPkg);
                intent.putExtras(mIntent.getExtras());
                startActivityForResult(intent, Constants.REQ_HYPERLAPSE_ACTION);
            }
            else
            {
                intent.setClass(this, VideoHyperlapseConverterActivity.class);
                BIReporter.reportLaunchBIInfo("hyperlapse_editor", this, mIntent.getStringExtra("data"), mCallingPkg);
                intent.putExtras(mIntent.getExtras());
                startActivityForResult(intent, Constants.REQ_HYPERLAPSE_ACTION);
            }
        }
    }

    /**
     * Format check whose result arrives on the main thread in onPostExecute; it stores the
     * measured values in the activity's fields and branches on the result type.
     */
    class VideoCheckTask extends VideoFormatCheckTask
    {

        public VideoCheckTask(Context context)
        {
            super(context);
        }

        @Override
        protected void onPostExecute(VideoFormatCheckResult checkResult)
        {
            Log.d(TAG, "+++ VideoCheckTask.onPostExecute() - checkResult: " + checkResult.getResult().name());

            String action = mIntent.getAction();

            // All handling here requires a non-null action on the launch intent.
            if(action != null){
                dismissDialogSafely(DIALOG_PREPARE);

                // Stored before branching, because dispatchHyperlapseIntent and the trim choice
                // read these fields later.
                isSemiVideo = checkResult.isSemiVideo();
                semiVideoUri = checkResult.getSemiVideoUri();
                semiVideoPath = checkResult.getSemiVideoPath();
                movieDuration = checkResult.getMovieDuration();
                syncSampleCount = checkResult.getSyncSampleCount();

                // Only hyperlapse has a length cap: a movieDuration of 2710001 or more turns any
                // result into FILE_TOO_LONG, while 2710000 passes.
                if(action.compareToIgnoreCase("com.htc.trimslow.intent.action.HYPERLAPSE") == 0 &&
                    movieDuration > 2710000L)
                {
                    checkResult.setResult(VideoFormatCheckResult.Type.FILE_TOO_LONG);
                }

                switch (checkResult.getResult())
                {
                    // UNKNOWN is shown as the too-short dialog, and NOT_ENOUGH_SYNC_SAMPLE below
                    // as the unsupported dialog.
                    case UNKNOWN:
                    case FILE_TOO_SHORT:
                        innerShowDialog(DIALOG_FILE_TOO_SHORT);
                        break;

                    case FILE_TOO_LONG:
                        innerShowDialog(DIALOG_FILE_TOO_LONG);
                        break;

                    case FILE_NOT_SUPPORT:
                    case NOT_ENOUGH_SYNC_SAMPLE:
                        innerShowDialog(DIALOG_UNSUPPORT_ERROR);
                        break;

                    case FILE_SIZE_OVER_LIMIT:
                        innerShowDialog(DIALOG_FILE_SIZE_OVER_LIMIT);
                        break;

                    // The HYPERLAPSE action sends both playable types to the hyperlapse dispatch;
                    // otherwise TRIM_N_SLOW lets the user choose and TRIM_ONLY opens the trimmer
                    // directly.
                    case TRIM_N_SLOW:

                        if(action.compareToIgnoreCase("com.htc.trimslow.intent.action.HYPERLAPSE") == 0)
                        {
                            dispatchHyperlapseIntent();
                            break;
                        }

                        innerShowDialog(DIALOG_SELECT_FUNCTION);
                        break;

                    case TRIM_ONLY:

                        if(action.compareToIgnoreCase("com.htc.trimslow.intent.action.HYPERLAPSE") == 0)
                        {
                            dispatchHyperlapseIntent();
                            break;
                        }

                        Intent data = new Intent().putExtras(mIntent.getExtras());
                        data.setClass(DispatcherActivity.this, VideoTrimmerActivity.class);
                        BIReporter.reportLaunchBIInfo("trimmer", DispatcherActivity.this, data.getStringExtra("data"), mCallingPkg);
                        startActivityForResult(data, Constants.REQ_TRIM_ACTION);
                        break;

                    default:
                        Log.d(TAG, "onPostExecute, we should not enter here");
                        break;
                }

                // Every result except the two playable ones, including one that reached the
                // default branch, is also reported as a warning for this action.
                switch (checkResult.getResult())
                {
                    case TRIM_ONLY:
                    case TRIM_N_SLOW:
                        break;
                    default:
                        BIReporter.reportLaunchBIInfo_For_Warning(action, DispatcherActivity.this, mIntent.getStringExtra("data"), mCallingPkg);
                }
                Log.d(TAG, "--- VideoCheckTask.onPostExecute()");
            }
        }
    }

    /**
     * Called by showDialog the first time an id is shown; the returned instance is reused for
     * later shows of that id. Each dialog's key listener turns BACK into finish(), and unknown ids
     * return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Log.d(TAG, "+++ onCreateDialog() - id: " + id);
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_PREPARE:
                // Dismisses an older prepare dialog before replacing the field, so the dialog that
                // dismissDialogSafely closes is the one on screen.
                if (mPrepareVideoDialog != null)
                {
                    mPrepareVideoDialog.dismiss();
                }
                mPrepareVideoDialog = new HtcProgressDialog(DispatcherActivity.this);
                mPrepareVideoDialog.setCancelable(false);
                mPrepareVideoDialog.setMessage(getString(R.string.tns_st_loading));
                mPrepareVideoDialog.setIndeterminate(true);
                mPrepareVideoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Menu, search and key code 128 are consumed and do nothing; BACK finishes
                        // the activity because the dialog cannot be cancelled. Every other key
                        // falls through to default handling.
                        if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
                            if (keyCode == 128 ||
                                keyCode == KeyEvent.KEYCODE_MENU ||
                                keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                                finish();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                dialog = mPrepareVideoDialog;
                break;

            case DIALOG_SELECT_FUNCTION:
                mSelectFunctionDialog = new HtcAlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_edit))
                        .setItems(new String[]{getString(R.string.dialog_select_function_body_slow), getString(R.string.dialog_select_function_body_trim)}, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dismissDialogSafely(DIALOG_SELECT_FUNCTION);
                                Intent data = new Intent().putExtras(mIntent.getExtras());
                                // which is the item's position in the list above (slow motion,
                                // then trim), compared with the two menu constants.
                                switch (which)
                                {
                                    case Constants.MENU_SLOW_FUNC:
                                        // slow motion
                                        data.putExtra("speed_factor", mSpeedRecoverFactor);
                                        data.setClass(DispatcherActivity.this, VideoSlowMotionActivity.class);
                                        BIReporter.reportLaunchBIInfo("slowmotion_editor", DispatcherActivity.this, data.getStringExtra("data"), mCallingPkg);
                                        startActivityForResult(data, Constants.REQ_SLOW_ACTION);
                                        break;

                                    case Constants.MENU_TRIM_FUNC:
                                        // Example: a movieDuration of 1500, or a syncSampleCount
                                        // still at -1, shows the unsupported dialog instead of the
                                        // trimmer, and the choice dialog stays dismissed.
                                        if (movieDuration < 2000L || syncSampleCount<=0)
                                        {
                                            innerShowDialog(DIALOG_UNSUPPORT_ERROR);
                                        } else {
                                            // trim function
                                            data.setClass(DispatcherActivity.this, VideoTrimmerActivity.class);
                                            BIReporter.reportLaunchBIInfo("trimmer", DispatcherActivity.this, data.getStringExtra("data"), mCallingPkg);
                                            startActivityForResult(data, Constants.REQ_TRIM_ACTION);
                                        }
                                        break;
                                }

                            }
                        }).setNegativeButton(getString(R.string.tns_dialog_button_cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Cancelling the choice ends the activity without starting an
                                // editor.
                                dismissDialogSafely(DIALOG_SELECT_FUNCTION);
                                finish();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener()
                        {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                            {
                                if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
                                    if (keyCode == 128 ||
                                        keyCode == KeyEvent.KEYCODE_MENU ||
                                        keyCode == KeyEvent.KEYCODE_SEARCH) {
                                        return true;
                                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        finish();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }).setCancelable(false).create();
                dialog = mSelectFunctionDialog;
                break;

            case DIALOG_UNSUPPORT_ERROR:
                // All five error dialogs share mErrorDialog and differ only in title and message
                // text; OK or BACK finishes.
                mErrorDialog = initHtcAlertDialog(getString(R.string.error_unsupport_video), getString(R.string.error_unsupport_video_body_initial));
                dialog = mErrorDialog;
                break;

            case DIALOG_FILE_SIZE_OVER_LIMIT:
                mErrorDialog = initHtcAlertDialog(getString(R.string.error_unsupport_video), getString(R.string.error_file_size_over_limit_body_initial));
                dialog = mErrorDialog;
                break;

            case DIALOG_NOT_ENOUGH_SYNC_SAMPLE:
                mErrorDialog = initHtcAlertDialog(getString(R.string.dialog_confirm_cancel_trim), getString(R.string.error_video_not_enough_sync_sample));
                dialog = mErrorDialog;
                break;

            case DIALOG_FILE_TOO_SHORT:
                mErrorDialog = initHtcAlertDialog(getString(R.string.error_unsupport_video), getString(R.string.error_video_too_short));
                dialog = mErrorDialog;
                break;

            case DIALOG_FILE_TOO_LONG:
                mErrorDialog = initHtcAlertDialog(getString(R.string.error_unsupport_video), getString(R.string.error_video_too_long));
                dialog = mErrorDialog;
                break;

            default:
                Log.d(TAG, "--- onCreateDialog() - id: " + id);
                return null;
        }

        return dialog;
    }

    /**
     * Builds an error dialog whose OK button finishes the activity; like the other dialogs, its
     * key listener traps menu, search and code 128 and finishes on BACK.
     */
    private HtcAlertDialog initHtcAlertDialog(String title, String msg)
    {
        return new HtcAlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
                            if (keyCode == 128 ||
                                keyCode == KeyEvent.KEYCODE_MENU ||
                                keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                                finish();
                                return true;
                            }
                        }
                        return false;
                    }
                }).create();
    }



    /**
     * Uses the managed-dialog showDialog, so onCreateDialog runs only the first time each id is
     * shown.
     */
    final void innerShowDialog(int id)
    {
        Log.d(TAG, "+++ innerShowDialog() - id: " + id);
        showDialog(id, null);
        Log.d(TAG, "--- innerShowDialog()");
    }

    /**
     * Maps an id to its tracked dialog and dismisses it only if it is showing; an id that is
     * unknown or never created leaves it null and nothing happens. Any error id closes
     * mErrorDialog, the most recently created error dialog.
     */
    final void dismissDialogSafely(int id)
    {
        Log.d(TAG, "+++ dismissDialogSafely() - id: " + id);
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_PREPARE:
                dialog = mPrepareVideoDialog;
                break;
            case DIALOG_SELECT_FUNCTION :
                dialog = mSelectFunctionDialog;
                break;

            case DIALOG_UNSUPPORT_ERROR:
            case DIALOG_FILE_SIZE_OVER_LIMIT:
            case DIALOG_NOT_ENOUGH_SYNC_SAMPLE:
            case DIALOG_FILE_TOO_SHORT:
            case DIALOG_FILE_TOO_LONG:
                dialog = mErrorDialog;
                break;

            default:
                break;
        }

        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                Log.d(TAG, "dialog: " + dialog + " dismiss()");
                dialog.dismiss();
            }
        }
        Log.d(TAG, "--- dismissDialogSafely()");
    }


    /**
     * On SDK 27 and up, once a volume URI has been granted, copies the volume, the URI as a
     * string, the storage path, the permission path and the file path into the intent's extras.
     * Otherwise it returns the intent unchanged; a null intent comes back as null.
     */
    private Intent checkIntent(Intent intent){
        if (Build.VERSION.SDK_INT > 26) {
            if (uriForPermissionPath != null){
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    bundle = bundle == null ? new Bundle() : bundle;
                    bundle.putParcelable("storage_volume", storageVolume);
                    bundle.putString("uri_for_permission_path", uriForPermissionPath.toString());
                    bundle.putString("storage_path", storagePath);
                    bundle.putString("permission_path", permissionPath);
                    bundle.putString("file_path", filePath);

                    intent.putExtras(bundle);
                }
            }
        }
        return intent;
    }



    /**
     * Finds the removable volume and asks the user for access to it; the answer returns to
     * onActivityResult under OPEN_DIRECTORY_REQUEST_CODE. The filePath field must be set first.
     */
    final void getSdCardPermission()
    {
        StorageManager sm = (StorageManager) this.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumeList = sm.getStorageVolumes();
        int index = 0;
        boolean success = false;

        try{
            while (index < storageVolumeList.size()) {
                StorageVolume storageVolumeLocal = storageVolumeList.get(index);
                // Primary volumes are skipped; every other entry overwrites the choice, so the
                // last non-primary volume in the list wins.
                if (storageVolumeLocal != null && storageVolumeLocal.isPrimary()) {
                } else {
                    // The third element of the split path is the volume directory:
                    // /storage/1A2B-3C4D/DCIM/clip.mp4 splits into "", storage, 1A2B-3C4D and so
                    // on, giving storagePath /storage/1A2B-3C4D/. A path with fewer parts throws
                    // and is caught below.
                    String sdCardDirName = filePath.split("/")[2];
                    storageVolume = storageVolumeLocal;
                    storagePath = "/storage/" + sdCardDirName + File.separator;
                    success = true;
                }
                index++;
            }
        }catch (Exception e)
        {
            // An exception ends the scan but keeps any volume already chosen.
            android.util.Log.d("sdcard", " e:" + e);
        }


        // With no non-primary volume, a toast is shown and no prompt is started.
        if (!success){
            storageVolume = null;
            Toast.makeText(this, "filePath not find", Toast.LENGTH_SHORT).show();
        } else if (storageVolume != null && success){
            // A null directory requests access to the whole volume, so permissionPath is set to
            // the volume root to match.
            Intent intent = storageVolume.createAccessIntent(null);
            permissionPath = storagePath;
            startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
        }
    }
}
