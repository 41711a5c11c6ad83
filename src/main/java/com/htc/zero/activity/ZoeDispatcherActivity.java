/*
 * Takes an edit or share intent for a photo or video, finds its local path and MIME type on a
 * background thread, then hands a readable uri to one of two editor activities in the com.htc.zero
 * package. onCreate checks storage permissions, or waits for onRequestPermissionsResult, before
 * dispatcherAsyncTask starts a PreCheckAsyncTask. Its result is stored in mResult and drives
 * startEntry, launchZoe and launchHyperlapse. When the media store has no row for the file,
 * LoadUriAsyncTask copies the stream into a capped temp folder and then scans or inserts the copy.
 * The failure dialogs finish the activity when dismissed.
 */
package com.htc.zero.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.DispatcherInfo;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.MainLoading;
import com.htc.zero.utils.TrustedPartners;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public class ZoeDispatcherActivity extends BaseActivity {
    final static String TAG = ZoeDispatcherActivity.class.getSimpleName();
    /**
     * Explicit intents for the two targets. They are static and shared by every instance, so the
     * component is set once in the static block, and each launch copies them with new Intent(...)
     * instead of changing them.
     */
    static final Intent ZOE_DISPATCHER_INTENT = new Intent("com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS");
    static final Intent HYPERLAPSE_DISPATCHER_INTENT = new Intent("com.htc.trimslow.intent.action.HYPERLAPSE");

    /**
     * Hand-off slot between the MediaScannerConnection callback and scanFile, which waits on this
     * object's monitor until a non-null uri appears.
     */
    static final AtomicReference<Uri> scanResult;
    static {
        ZOE_DISPATCHER_INTENT.setClassName("com.htc.zero", "com.htc.videohighlights.DispatcherActivity");
        HYPERLAPSE_DISPATCHER_INTENT.setClassName("com.htc.zero", "com.htc.trimslow.activity.DispatcherActivity");
        scanResult  = new AtomicReference<Uri>();
    }

    /**
     * Set on the main thread by PreCheckAsyncTask.onPostExecute; the launch methods read it and
     * show the error dialog while it is still null.
     */
    DispatcherInfo mResult = null;

    private HtcAlertDialog mMessageDialog;
    private HtcAlertDialog mSelectEntryDialog;
    private HtcConfigurationHelper mConfigHelper;
    private TrustedPartners mTrustedPartners = null;
    /**
     * Target of the app-details settings link offered when storage permission was refused.
     */
    final Uri mPackageURI = Uri.parse("package:com.htc.zero");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        // The trusted_partner string array becomes the package set that non-edit intents are
        // checked against through getCallingPackage.
        mTrustedPartners = new TrustedPartners(getApplicationContext(),new HashSet<String>(Arrays.asList(getResources().getStringArray(R.array.trusted_partner))));

        getActionBar().hide();
        // parseIntentInfo accepts null, so the intent can be logged before the null check below.
        Log.d(TAG, parseIntentInfo(getIntent()));

        if(getIntent() == null) {
            showErrorMessageDialog();
        }else {
            // Both storage permissions must already be granted; otherwise request code 115748
            // brings the answer back through onRequestPermissionsResult, which then calls
            // dispatcherAsyncTask.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
               checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
               dispatcherAsyncTask();
            }else{
               requestPermissions(AppValues.sPermissions,115748);
            }
        }
    }

    /**
     * There are two routes. ACTION_EDIT reads only getData and rejects uris that isOwnUri reports.
     * Every other action needs the calling package to pass isTrustedApplication and prefers
     * EXTRA_STREAM over getData. Both routes run PreCheckAsyncTask; only the edit route goes
     * through startEntry's choice of target.
     */
    private void dispatcherAsyncTask(){
        final Intent intent = getIntent();
        String action = intent.getAction();
        final String type = intent.getType();
        Uri trueUri = null;
        if (Intent.ACTION_EDIT.equals(action)) {
            Uri inputUri = intent.getData();
            // A uri inside this app's own data folder or provider is refused before any stream is
            // opened with this app's rights.
            if (inputUri == null || isOwnUri(inputUri)) {
                showErrorMessageDialog();
            } else {
                new PreCheckAsyncTask(ZoeDispatcherActivity.this,inputUri,type){
                    @Override
                    protected void onPostExecute(DispatcherInfo info) {
                        super.onPostExecute(info);
                        mResult = info;
                        startEntry();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // getCallingPackage is null unless this activity was started for a result, and that
            // null is passed on to isTrustedApplication unchanged.
            String packageName = getCallingPackage();
            if(!mTrustedPartners.isTrustedApplication(packageName)){
                Log.d(TAG, "not from google, sorry");
                showErrorMessageDialog();
            }else {
                if(intent.getExtras() != null){
                    trueUri = (Uri)intent.getExtras().get(Intent.EXTRA_STREAM);
                }
                if(trueUri == null){
                    trueUri = intent.getData();
                    Log.d(TAG, "cannot find uri in Intent.EXTRA_STREAM, intent.getData() "+trueUri);
                }

                if(trueUri == null) {
                    showErrorMessageDialog();
                }else {
                    new PreCheckAsyncTask(ZoeDispatcherActivity.this,trueUri,type){
                        @Override
                        protected void onPostExecute(DispatcherInfo info) {
                            super.onPostExecute(info);
                            mResult = info;
                            // No selection dialog on this route: every supported type goes to
                            // launchHyperlapse, including a ZOE-only result.
                            if(mResult == null || mResult.getAvaiableEntryType() == DispatcherInfo.Type.NOT_SUPPORT){
                                showErrorMessageDialog();
                            }else {
                                launchHyperlapse();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * True for a uri that only this app's own rights can read: a file in its data folder or one of its own providers.
     */
    private boolean isOwnUri(Uri uri) {
        // Canonical paths resolve ".." segments and symlinks before the prefix test. The added
        // File.separator keeps a sibling folder such as ".../com.htc.zero2" from matching
        // ".../com.htc.zero". A null path or an IOException counts as own, so the caller rejects
        // the uri.
        if ("file".equals(uri.getScheme())) {
            try {
                return uri.getPath() == null || new File(uri.getPath()).getCanonicalPath().startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator);
            } catch (IOException e) {
                return true;
            }
        }
        // For other schemes the host is looked up as a provider authority. The result is true only
        // when that provider belongs to this package; an unknown authority gives false.
        ProviderInfo provider = uri.getHost() == null ? null : getPackageManager().resolveContentProvider(uri.getHost(), 0);
        return provider != null && getPackageName().equals(provider.packageName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        boolean granted = true;
        // Results are walked in step with permissions, and the first refused entry stops the loop.
        // Empty arrays from a cancelled request leave granted true, so dispatcherAsyncTask still
        // runs.
        if(115748 == requestCode){
            // If request is cancelled, result arrays are empty.
            for (int i =0;i<permissions.length;i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    Log.d(TAG,"PermissionsResult not granted: "+permissions[i]);
                    break;
                }
            }
            if(granted){
                dispatcherAsyncTask();
            }else {
                // When no rationale is to be shown after a refusal, the user gets a dialog
                // offering the app's settings page; otherwise the activity just finishes. Only the
                // write permission is consulted here.
                if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    new HtcAlertDialog.Builder(this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(String.format(getString(R.string.permission_message), getString(R.string.app_name)))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, mPackageURI);
                                    startActivity(intent);
                                    finish();
                                    Log.d(TAG, "finish activity " + this);
                                }
                            })
                            .setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                    Log.d(TAG, "finish activity " + this);
                                }
                            })
                            .create().show();
                    // Returns early so the activity stays alive until one of the dialog buttons
                    // calls finish.
                    return;
                }else {
                    finish();
                    Log.d(TAG, "finish activity " + this);
                }
            }
            Log.d(TAG, "finish GrantPermission");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        mConfigHelper.onActivityResume();
    }

    /**
     * A ZOE result launches directly; any other supported type shows the two-item entry list. Item
     * indices 0 and 1 map to launchZoe and launchHyperlapse, so the order of entry_array must
     * match. Cancelling the list finishes the activity.
     */
    final void startEntry(){
        if(mResult == null || mResult.getAvaiableEntryType() == DispatcherInfo.Type.NOT_SUPPORT) {
            showErrorMessageDialog();
        }else if(mResult.getAvaiableEntryType() == DispatcherInfo.Type.ZOE) {
            launchZoe();
        }else {
            showSelectDialog(ZoeDispatcherActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            launchZoe();
                            break;
                        case 1:
                            launchHyperlapse();
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    /**
     * If the target activity does not resolve, the app-update screen opens and this activity
     * finishes. Otherwise LoadUriAsyncTask gets the local path as well, so an existing media-store
     * id can be reused instead of copying the file.
     */
    final void launchZoe() {
        if(mResult == null) {
            showErrorMessageDialog();
        }else if(!mResult.isZoeExist()) {
            IntentHelper.launchAppUpdate(this);
            finish();
        }else {
            new LoadUriAsyncTask(ZoeDispatcherActivity.this, mResult.getGooglePhotoUri(), mResult.getMimeType(), mResult.getLocalPath()) {
                @Override
                protected void onPostExecute(Uri trueContentProviderUri) {
                    super.onPostExecute(trueContentProviderUri);
                    if (trueContentProviderUri == null) {
                        showErrorMessageDialog();
                    } else if ("network_error_url_path_tag".equals(trueContentProviderUri.getPath())){
                        showNetworkErrorMessageDialog();
                    } else {
                        startActivityForResult(new Intent(ZOE_DISPATCHER_INTENT).setData(trueContentProviderUri), 123);
                        // Finishes right after starting, so the result for request 123 never comes
                        // back here.
                        finish();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * With a local path, a file uri is passed straight away. Without one, the stream is copied
     * through LoadUriAsyncTask with a null path, which skips the media-store lookup. The activity
     * stays open to receive request 1001.
     */
    final void launchHyperlapse() {
        if(mResult == null) {
            showErrorMessageDialog();
        }else {
            if(TextUtils.isEmpty(mResult.getLocalPath())) {
                new LoadUriAsyncTask(ZoeDispatcherActivity.this, mResult.getGooglePhotoUri(), mResult.getMimeType(), null) {
                    @Override
                    protected void onPostExecute(Uri trueContentProviderUri) {
                        super.onPostExecute(trueContentProviderUri);
                        if (trueContentProviderUri == null) {
                            showErrorMessageDialog();
                        } else if ("network_error_url_path_tag".equals(trueContentProviderUri.getPath())){
                            showNetworkErrorMessageDialog();
                        } else {
                            // The target reads its input as a "data" string extra, not through
                            // setData.
                            startActivityForResult(new Intent(HYPERLAPSE_DISPATCHER_INTENT).putExtra("data", trueContentProviderUri.toString()), 1001);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                File trueFile = new File(mResult.getLocalPath());
                startActivityForResult(new Intent(HYPERLAPSE_DISPATCHER_INTENT).putExtra("data", Uri.fromFile(trueFile).toString()), 1001);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "+++ onActivityResult() - requestCode: " + requestCode + "  resultCode: " + resultCode + "  data: " + parseIntentInfo(data));
        // Only request 1001 is handled. The "data" string extra of the target's result is parsed
        // back into the data of this activity's own result, so the first caller gets the edited
        // uri. A non-OK result still finishes without calling setResult.
        if(1001 == requestCode) {
            if(resultCode == RESULT_OK && data != null) {
                String resultString = data.getStringExtra("data");
                Intent intent =new Intent().setData(Uri.parse(resultString));
                setResult(resultCode, intent);
                Log.d(TAG, "activity result parseIntent: " + parseIntentInfo(intent));
            }
            finish();
        }
        Log.d(TAG, "--- onActivityResult()");
    }

    static class LoadUriAsyncTask extends AsyncTask<Void,Void,Uri>{
        private final String TAG = LoadUriAsyncTask.class.getSimpleName();
        private final Uri mInputUri;
        private final String mFileType;
        private final String mLocalFilePath;
        /**
         * Held for the task's whole run; supplies the content resolver and the loading indicator.
         */
        private Activity mActivity;

        public LoadUriAsyncTask(Activity activity ,Uri inputUri, String fileType, String localFilePath){
            mInputUri = inputUri;
            mFileType = fileType;
            mLocalFilePath = localFilePath;
            mActivity =activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainLoading.show(mActivity);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            MainLoading.dismiss();
        }

        @Override
        protected Uri doInBackground(Void... voids) {

            Log.d(TAG,"+++ LoadUriAsyncTask() inputUri"+mInputUri + " fileType:"+mFileType +" mLocalFilePath: "+ mLocalFilePath);
            InputStream istm = null;
            Uri trueFileUri = null;

            if(mInputUri != null) {
                String scheme = mInputUri.getScheme();
                String authority = mInputUri.getAuthority();
                // Authority "media" marks MediaStore uris, which the targets can open without
                // copying.
                if (scheme != null && scheme.equals("content") && authority != null && authority.equals("media")){
                    Log.d(TAG,"get MP uri, return directly");
                    Log.d(TAG,"--- LoadUriAsyncTask() "+mInputUri);
                    return mInputUri;
                }
            }



            if(!TextUtils.isEmpty(mLocalFilePath)){
                Cursor cur = null;
                final String[] projection = new String[1];
                projection[0]= MediaStore.Files.FileColumns._ID;
                // Exact match on the _data column, and the first row's _ID wins. For example, a
                // path whose row has _ID 42 gives the Files content uri for external volume id 42.
                String select = MediaStore.Files.FileColumns.DATA + "=? ";
                try {
                    Log.d(TAG,"find _ID in MP from filePath: "+ mLocalFilePath);
                    cur = mActivity.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                            select, new String[]{mLocalFilePath }, null);
                    if (cur != null && cur.moveToFirst()) {
                        final long id = cur.getLong(cur.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        trueFileUri = MediaStore.Files.getContentUri("external", id);
                        Log.d(TAG,"get _id from MP");
                        Log.d(TAG,"--- LoadUriAsyncTask() "+trueFileUri);
                        return trueFileUri;
                    }
                }  catch (Exception e){
                    Log.d(TAG,"cannot get _id from MP ",e);
                }finally {
                    closecursor(cur);
                }
            }else {
                Log.d(TAG,"cannot get _data");
            }



            try{
                // Pruning before the write leaves at most four old files, so the folder holds at
                // most five once the new copy exists.
                removeOldFiles(mActivity);
                istm = mActivity.getContentResolver().openInputStream(mInputUri);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // hasMimeType is false for an unknown type, so nothing is written and null is
                // returned, which callers show as the general error dialog.
                if(mimeTypeMap.hasMimeType(mFileType)) {
                    // The name is the time formatted yyyyMMdd_HHmmss plus the type's extension,
                    // for example "..._140509.mp4" for video/mp4. Two copies in the same second
                    // share a name, and the later one overwrites the earlier.
                    String destFileExt = getFileName(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), mFileType);
                    File destFile = new File(getAppFileDir(mActivity), destFileExt);
                    Log.d(TAG, "start write temp file name: "+destFileExt +" type: "+mFileType);
                    writeFile(destFile, istm);
                    // scanFile blocks this background thread until the scanner calls back;
                    // insertMedia is the fallback when the scan yields no uri.
                    Uri uri = scanFile(mActivity, destFile, mFileType);
                    if(uri == null) {
                        uri = insertMedia(mActivity, destFile, mFileType);
                    }
                    // media type 0 marks the temp copy as a non-media entry
                    setMediaType(mActivity, uri, 0);
                    trueFileUri = uri;
                }else{
                    Log.d(TAG, "hay you kidding me? why cannot I get file type? "+mFileType);
                    Log.d(TAG, "shit");
                }
            }catch (Exception e){
                // Any failure here, whether opening, writing or a provider call, becomes the
                // network-error sentinel, so callers show the network dialog for all of them.
                Log.d(TAG, "I got shit", e);
                //To hook network_error path tag
                trueFileUri = Uri.parse("network_error_url_path_tag");
            }finally {
                // Closes the input stream on every path; writeFile closes its own output stream.
                closestream(istm);
            }
            Log.d(TAG,"--- LoadUriAsyncTask() "+trueFileUri);
            return trueFileUri;
        }
    }

    /**
     * Looks up _data and mime_type for the input uri and falls back to the intent's type when the
     * provider gives no MIME type. It then records whether each target activity is available. The
     * activity later reads these values through getLocalPath, getMimeType and
     * getAvaiableEntryType.
     */
    static class PreCheckAsyncTask extends AsyncTask<Void,Void,DispatcherInfo>{
        private final Uri mInputUri;
        private final String mFileType;
        private Activity mActivity;

        public PreCheckAsyncTask(Activity activity, Uri inputUri, String fileType){
            mInputUri = inputUri;
            mActivity =activity;
            mFileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainLoading.show(mActivity);
        }

        @Override
        protected void onPostExecute(DispatcherInfo info) {
            super.onPostExecute(info);
            MainLoading.dismiss();
        }

        @Override
        protected DispatcherInfo doInBackground(Void... voids) {
            DispatcherInfo result = DispatcherInfo.instantate();
            result.setGooglePhotoUri(mInputUri);

            // getInformFromUri always returns an array as long as the column list, with nulls on
            // failure, so indices 0 and 1 are always present.
            String[] uriinfo = getInformFromUri(mActivity,mInputUri,MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE);
            Log.d(TAG, "uri info:"+Arrays.toString(uriinfo));
            result.setLocalPath(uriinfo[0]);
            result.setMimeType(uriinfo[1]);
            if(TextUtils.isEmpty(result.getMimeType())) {
                Log.d(TAG,"use intent get type: "+ mFileType);
                result.setMimeType(mFileType);
            }
            result.setHyperExist(isHyperlapseEnabled());
            result.setZoeExist(isZoeEnabled());
            Log.d(TAG,"PreCheckAsyncTask result: "+result);
            return result;
        }

        private boolean isZoeEnabled() {
            // Available means the package manager resolves the explicit ZOE intent.
            return ZOE_DISPATCHER_INTENT.resolveActivityInfo(mActivity.getPackageManager(),0) != null;
        }
        /**
         * Calls a static no-argument method by reflection on a class loaded by name; any failure
         * leaves enable false. The result needs both the resolvable intent and that method
         * returning true.
         */
        private boolean isHyperlapseEnabled() {
            boolean enable = false;
            try {
                Class<?> clazz = Class.forName("com.htc.trimslow.utils.CustomizationUtils");
                enable = (Boolean) clazz.getDeclaredMethod("isAllowHyperlapseDevice").invoke(null);
                Log.d(TAG, "invoke isAllowHyperlapseDevice success, "+enable);
            }catch (Exception e){
                Log.d(TAG, "invoke isAllowHyperlapseDevice fail", e);
            }
            return HYPERLAPSE_DISPATCHER_INTENT.resolveActivityInfo(mActivity.getPackageManager(),0) != null && enable;
        }
    }

    /**
     * Shares mMessageDialog with the network-error dialog; both the button and cancel finish the
     * activity.
     */
    final void showErrorMessageDialog() {
        showMessageDialog(ZoeDispatcherActivity.this, R.string.cannot_process_title, R.string.cannot_process_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ZoeDispatcherActivity.this.finish();
            }
        },new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    final void showNetworkErrorMessageDialog() {
        showMessageDialog(ZoeDispatcherActivity.this, R.string.network_error_title, R.string.network_error_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ZoeDispatcherActivity.this.finish();
            }
        },new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * The dialog is built only when the field is null, so later calls re-show it with the title,
     * message and listeners of the first call.
     */
    private void showMessageDialog(Context context, int title, int message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener onCancel) {
        dismiss(mMessageDialog);
        if(mMessageDialog == null){
            mMessageDialog = new HtcAlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok,positiveListener)
                    .setOnCancelListener(onCancel)
                    .create();


        }
        mMessageDialog.show();
    }

    /**
     * Built once and then reused, like the message dialog. The negative button forwards to the
     * cancel listener, so tapping Cancel and backing out both end in finish.
     */
    private void showSelectDialog(Context context, DialogInterface.OnClickListener itemListener, final DialogInterface.OnCancelListener cancelListener) {
        dismiss(mSelectEntryDialog);
        if(mSelectEntryDialog == null){
            mSelectEntryDialog = new HtcAlertDialog.Builder(context)
                    .setTitle(R.string.select_entry)
                    .setItems(R.array.entry_array, itemListener)
                    .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(cancelListener != null) {
                                cancelListener.onCancel(dialogInterface);
                            }
                        }
                    })
                    .setOnCancelListener(cancelListener)
                    .create();

        }
        mSelectEntryDialog.show();
        Log.d(TAG, "show " + TAG);
    }

    /**
     * Ignores null and leaves the field set, so the dialog can be shown again.
     */
    private void dismiss(Dialog dialog) {
        if(dialog != null) {
            dialog.dismiss();
            Log.d(TAG, "dismiss null");
        }
    }


    /**
     * If the temp path exists as a plain file, it is deleted so that writeFile's mkdirs can create
     * the directory there.
     */
    private static void removeOldFiles(Context context){
        File file = getAppFileDir(context);
        if(!file.exists()){
            Log.d(TAG, "removeOldFiles, file not exist");
        }else if(file.isDirectory()){
            deleteOldFiles(context, file, 5);
        }else {
            Log.d(TAG, "what? " +file.getAbsolutePath()+" is file?");
            file.delete();
        }
    }

    /**
     * Each pass deletes the entry with the smallest lastModified and then lists the folder again,
     * until fewer than limit entries remain. With limit 5 and seven files, three passes remove the
     * three oldest and leave four. Each deleted path is rescanned with a null type so the media
     * store can drop its row.
     */
    private static void deleteOldFiles(Context context, File file, long limit) {
        while(true) {
            File[] entrys = file.listFiles();
            if(entrys.length >= limit) {
                long oldest = 0;
                File oldestFile = null;
                for(File entry : entrys){
                    long mtime = entry.lastModified();
                    if(oldestFile == null || oldest > mtime){
                        oldest = mtime;
                        oldestFile = entry;
                    }
                }
                Log.d(TAG, "remove oldestFile: " +oldestFile.getAbsolutePath() +" lastModifiedTime:"+oldestFile.lastModified());
                oldestFile.delete();
                scanFile(context,oldestFile,null);
            }else {
                break;
            }
        }
    }

    /**
     * Prefers a GooglePhotoTempFiles folder under the external files dir. When that is unavailable
     * it falls back to getDir, which creates an internal app folder. A null context returns null.
     */
    private static File getAppFileDir(Context context){
        File file = null;
        if(context != null){
            File externalFilesDir = context.getExternalFilesDir(null);
            if(externalFilesDir != null){
                file = new File(externalFilesDir,"GooglePhotoTempFiles");
            }

            if(file == null){
                Log.d(TAG, "cannot getExternalFilesDir");
                file = context.getDir("GooglePhotoTempFiles",Context.MODE_WORLD_READABLE);
            }
        }
        return file;
    }

    /**
     * Builds a row only for image/ and video/ types. Images get width and height from a
     * bounds-only decode that reads the header without pixels. Videos use the parent folder name
     * as the album. DATE_MODIFIED is converted from milliseconds to seconds. Returns null for an
     * empty or other type, or when the insert fails.
     */
    private static Uri insertMedia(Context context, File file, String mimeTypes){
        Uri fileUri = null;
        ContentValues cv = new ContentValues();
        if(!TextUtils.isEmpty(mimeTypes)){
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypes);
            cv.put(MediaStore.MediaColumns.DATA, file.getPath());
            cv.put(MediaStore.MediaColumns.TITLE, file.getName());
            cv.put(MediaStore.MediaColumns.SIZE, file.length());
            cv.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            Uri uri = null;
            if(mimeTypes.startsWith("image/")){
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(),option);
                cv.put(MediaStore.MediaColumns.WIDTH, option.outWidth);
                cv.put(MediaStore.MediaColumns.HEIGHT, option.outHeight);
            }else if(mimeTypes.startsWith("video/")){
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                cv.put(MediaStore.Video.Media.ALBUM, file.getParentFile().getName());
            }

            if(uri != null){
                Log.d(TAG, "insert uri:" +uri);
                fileUri = context.getContentResolver().insert(uri, cv);
                if (fileUri != null) {
                    Log.d(TAG, "insert success!! fileUri:" +fileUri);
                }else {
                    Log.d(TAG, "insert fail!! " );
                }
            }else {
                Log.d(TAG, "mimeTypes not supported! mimeTypes:" +mimeTypes);
            }

        }else {
            Log.d(TAG, "mimeTypes is Empty! " );
        }

        return fileUri;
    }

    /**
     * An update count of 1 means exactly one row changed; any other count is only logged.
     */
    private static void setMediaType(Context context, Uri fileUri, int mediatype){
        ContentValues cv = new ContentValues(1);
        cv.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediatype);
        if(1 == (context.getContentResolver().update(fileUri, cv, null, null))){
            Log.d(TAG, "update success!!");
        }else {
            Log.d(TAG, "update fail!! media type might have problem " +fileUri);
        }
    }

    /**
     * Reads the first row and fills one string per requested column, in order. A missing column
     * throws inside the loop and is caught, so the remaining entries stay null.
     */
    private static String[] getInformFromUri(Context context, Uri uri, String... column){
        String[] res = new String[column.length];
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(uri, column, null, null, null);
            if(cur != null && cur.getCount() != 0){
                cur.moveToFirst();
                for (int i=0;i<column.length;i++) {
                    res[i] = cur.getString(cur.getColumnIndexOrThrow(column[i]));
                }
            }

      }catch (Exception e){
            Log.d(TAG, "getInformFromUri fail", e);
      }finally {
            closecursor(cur);
        }
        return res;
    }

    /**
     * Called only after hasMimeType succeeded, so the extension lookup finds a value for the
     * suffix.
     */
    private static String getFileName(String mFileName, String mimeType){
        String fileName = null;
        Log.d(TAG, "generate temp file name :"+mFileName);
        fileName = mFileName +"."+ MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return fileName;
    }

    /**
     * Being static synchronized, only one scan runs at a time, so scanResult serves one scan. It
     * is reset to null, the scan starts, and the thread waits until the listener stores a uri. An
     * interrupt is only logged and the wait continues.
     */
    private static synchronized Uri scanFile(Context context, File destFile, String fileType) {
        synchronized (scanResult) {
            scanResult.set(null);
        }
        ScanResultListener listener = new ScanResultListener();
        MediaScannerConnection.scanFile(context, new String[] { destFile.getAbsolutePath() }, fileType != null ? new String[] { fileType} : null, listener);
        // block until the scan callback publishes a result
        synchronized (scanResult) {
            while(scanResult.get() == null){
                try {
                    scanResult.wait();
                } catch (InterruptedException e) {
                    Log.d(TAG,"writeFileAndScan unlocked");
                }
            }
        }
        Uri uri = scanResult.get();
        // An empty uri string from the listener stands for a failed scan and is returned as null.
        return TextUtils.isEmpty(uri.toString())? null : uri;
    }

    /**
     * Creates the parent folders and copies in 4096-byte chunks until read returns -1, then
     * flushes before close. The input stream is left for the caller to close.
     */
    private static void writeFile(File file, InputStream is) throws IOException {
        OutputStream os = null;
        try{
            file.getParentFile().mkdirs();
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[4096];
            int length = 0;
            while((length = is.read(buffer)) != -1){
                os.write(buffer, 0 , length);
            }
            os.flush();
        }finally {
            closestream(os);
        }
    }

    /**
     * Builds a log dump of action, data and every extra between "+" and "-" markers. The "class:"
     * line prints the runtime class of the Intent object, not its target component. A null intent
     * gives only the markers.
     */
    static public String parseIntentInfo(Intent intent) {
        StringBuilder result = new StringBuilder();
        result.append("+\nIntent\n");
        if(intent != null){
            result.append("action:"+ intent.getAction() +"\n");
            result.append("class:"+ intent.getClass() +"\n");
            result.append("data:"+ intent.getData() +"\n");
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                for (String key : bundle.keySet()) {
                    Object obj = bundle.get(key);
                    if(obj!= null) {
                        result.append(key + ":" + obj.toString() + "\n");
                    }else {
                        result.append(key + ":" + obj + "\n");
                    }
                }
            }
        }
        result.append("-Intent\n");
        return result.toString();
    }

    /**
     * Returns the IOException message instead of throwing, and null on success or for a null
     * argument.
     */
    public static final String closestream(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Closes only a non-null cursor that is still open, so it can be called from finally blocks in
     * every case.
     */
    public static final void closecursor(Cursor cursor) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
