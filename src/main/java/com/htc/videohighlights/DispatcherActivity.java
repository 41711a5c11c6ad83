/*
 * Routes a launch to one of two media pickers and hands the user's picks on to the editor. On
 * first creation the launching intent is checked. The share, create-view and Google Photos
 * actions, and a KEY_DIRECT_TO_PICKER extra, go straight to a picker. Otherwise CheckPackageTask
 * resolves the GC picker intent in the background while a progress dialog shows, then either
 * offers a choice dialog or falls back to the content picker. Picker results come back to
 * onActivityResult, keyed by request code 1004 (content picker) or 1003 (GC picker), which starts
 * the next screen and finishes. Dialog ids 0 and 1 are shared by onCreateDialog, innerShowDialog
 * and dismissDialogSafely, and each created dialog is kept in a field so it can be dismissed
 * later.
 */
package com.htc.videohighlights;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.theme.NavBarColorUtil;
import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;
import com.htc.zeroediting.util.CommonUtils;

public class DispatcherActivity extends Activity
{
    static final String TAG = DispatcherActivity.class.getSimpleName();
    private HtcProgressDialog mPrepareVideoDialog;
    private HtcAlertDialog mSelectFunctionDialog;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Default theme; any package name other than "com.htc.zero" replaces it with the theme id
        // HtcCommonUtil returns for this context.
        int style = R.style.vh_VHCategoryZoe ;
        // Init Zoe theme color.
        if(!ZeroEditingPublicResource.PACKAGE_NAME.equals("com.htc.zero"))
            style = HtcCommonUtil.getHtcThemeId(this, 3);
        HtcCommonUtil.initTheme(this, style);

        //set bg dynamically by current theme
        NavBarColorUtil.setNavBarBkg(getWindow());

        // Pickers are started only on first creation, so a recreated activity with saved state
        // launches nothing new and just waits for the pending picker result in onActivityResult.
        if (null == savedInstanceState) { //first time create
            if (null != getIntent() && null != getIntent().getAction()
                    && getIntent().getAction().equals("com.htc.zero.SHARE_COLLECTION")) {
                Log.d(TAG, "com.htc.zero.SHARE_COLLECTION, Users share photos from Gallery to Zoe");
                Intent mIntent = getContentPickerIntent();
                // The flag is added to the copied launch extras and goes to
                // CollaboratorSelectActivity with the rest of the request.
                mIntent.putExtra("BI_Gallery_Share", true);
                startActivityForResult(mIntent, 1004);
            } else if (null != getIntent() && "com.htc.album.action.CREATE_VIEW".equals(getIntent().getAction())) {
                Log.d(TAG, "Create View, uri: " + getIntent().getData());
                startActivityForResult(getContentPickerIntent(), 1004);
            } else if (null != getIntent() && "com.htc.videohighlight.intent.action.EDIT_GOOGLE_PHOTOS".equals(getIntent().getAction())) {
                Log.d(TAG, "Google photos, uri: " + getIntent().getData());
                startActivityForResult(getContentPickerIntent(), 1004);
            } else if(null != getIntent() && null != getIntent().getExtras()
                    && getIntent().getExtras().getInt("KEY_DIRECT_TO_PICKER", -1) != -1){
                // Direct start the picker
                int directTo = getIntent().getExtras().getInt("KEY_DIRECT_TO_PICKER");
                Log.d(TAG, "picker direct to go: " + directTo);
                // 0 starts the content picker and 1 the GC picker; any other value starts nothing.
                handleStartPicker(directTo);
            } else {
                // onPreExecute and onPostExecute run on the UI thread, so the dialogs can be shown
                // and dismissed there while the package lookup runs in doInBackground.
                new CheckPackageTask(this) {
                    protected void onPreExecute() {
                        innerShowDialog(0);
                    };
                    protected void onPostExecute(Boolean result) {
                        dismissDialogSafely(0);
                        // The result is null only when no intent was passed and false when the GC
                        // picker did not resolve or the lookup threw. Only true shows the choice
                        // dialog (id 1).
                        if(null != result && result){
                            innerShowDialog(1);
                        }else {
                            Log.d(TAG, "cannot find GC picker, run content picker directly");
                            startActivityForResult(getContentPickerIntent(), 1004);
                        }
                    };
                }.execute(getGCIntent());
            }
        }
    }


    /**
     * Static nested class, so it holds no implicit reference to the activity, only the Context it
     * is given.
     */
    public static class CheckPackageTask extends AsyncTask<Intent, Void, Boolean>
    {
        private final Context mContext;

        public CheckPackageTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            // Stays null when no intent is given; becomes false first so that an exception during
            // resolution still reads as "not found".
            Boolean ret = null;
            if(null != params && params.length > 0){
                ret = false;
                try{
                    // MATCH_DEFAULT_ONLY limits the match to activities that accept
                    // CATEGORY_DEFAULT, which is what startActivityForResult with an implicit
                    // intent needs.
                    ret = null != mContext.getPackageManager().resolveActivity(params[0], PackageManager.MATCH_DEFAULT_ONLY);
                }catch(Exception e){
                    Log.d(TAG, "CheckPackageTask fail: ", e);
                }
            }
            return ret;
        }
    }

    /**
     * The same intent is used both for the availability check and for the launch in
     * handleStartPicker, so the check tests exactly what is later started.
     */
    public static Intent getGCIntent(){
        Intent ret = new Intent("com.htc.gc.companion.intent.action.REQUEST_GC_PICKER");
        ret.setType("image/*;video/*;time-lapse/*");
        return ret;
    }

    /**
     * Copies the action, data and extras of the launching intent, so CollaboratorSelectActivity
     * sees the same request. Requires getIntent() to be non-null.
     */
    final Intent getContentPickerIntent() {
        Intent ret = new Intent(this, CollaboratorSelectActivity.class);
        ret.setAction(getIntent().getAction());
        ret.setData(getIntent().getData());

        if (null != getIntent().getExtras()) {
            ret.putExtras(getIntent().getExtras());
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, " onActivityResult code = " + requestCode);

        if (1004 == requestCode) {
            if (Activity.RESULT_CANCELED == resultCode){
                Log.d(TAG, " onActivityResult resultCode = " + resultCode);
                finish();
            } else {
                Log.d(TAG, "get result from album picker: " + CommonUtils.parseIntentInfo(data));
                // Any result other than RESULT_CANCELED counts as success; if the picker returned
                // no data, the original launch intent is forwarded instead.
                Intent intent = (null != data) ? data : getIntent();
                // setClass makes the intent explicit for VideoHighlightActivity6 whatever action
                // it carries.
                intent.setClass(this, VideoHighlightActivity6.class);
                intent.putExtra("BI_NO_NEED_ORIGIN", true);
                startActivity(intent);
                finish();
            }
        } else {
            // Anything but a RESULT_OK with data for request 1003 falls through to finish,
            // including an unknown request code.
            if (null != data && 1003 == requestCode && Activity.RESULT_OK == resultCode) {
                Log.d(TAG, "get result from GC picker: " + CommonUtils.parseIntentInfo(data));
                Intent intent = new Intent("com.htc.videohighlight.intent.action.EDIT_FROM_GC");
                if (null != data.getExtras()) {
                    intent.putExtras(data.getExtras()); //return back result URI list, which user picks.
                }
                // Added after the picker extras, so a key present in both ends up with the launch
                // intent's value.
                if (null != getIntent().getExtras()) {
                    intent.putExtras(getIntent().getExtras());
                }
                intent.putExtra("BI_RECamera_Picker", true);
                startActivity(intent);
                finish();
            } else {
                Log.w(TAG, "get shit GC result got problem??");
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Managed dialog callback: showDialog calls this once per id and reuses the created dialog
     * afterwards.
     */
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "+++ onCreateDialog() - id: " + id);
        Dialog ret = null;
        switch(id){
            case 0:
                // Dismisses an earlier progress dialog before the field is overwritten, so it does
                // not stay on screen unreferenced.
                if (null != mPrepareVideoDialog) {
                    mPrepareVideoDialog.dismiss();
                }
                mPrepareVideoDialog = new HtcProgressDialog(this);
                // Not cancelable, so back does not close it on its own; the key listener below
                // finishes the activity on back instead.
                mPrepareVideoDialog.setCancelable(false);
                mPrepareVideoDialog.setMessage(getString(R.string.project_loading));
                mPrepareVideoDialog.setIndeterminate(true);
                mPrepareVideoDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener(){
                    public boolean onKey(android.content.DialogInterface dialoginterface, int i, KeyEvent keyevent){
                    if(keyevent.getAction() == KeyEvent.ACTION_DOWN || keyevent.getAction() == 128){
                        // Menu, search and key code 128 are consumed so they do nothing while
                        // loading.
                        if(i == 128 || i == KeyEvent.KEYCODE_MENU || i == KeyEvent.KEYCODE_SEARCH){
                            return true;
                        }else if(i == KeyEvent.KEYCODE_BACK){
                            finish();
                            return true;
                        }
                    }
                    return false;
                }});
                ret = mPrepareVideoDialog;
                break;
            case 1:
                // Item order matters: index 0 (album) and 1 (GC) are passed as-is to
                // handleStartPicker, whose cases use the same numbers.
                mSelectFunctionDialog = new HtcAlertDialog.Builder(this)
                .setTitle(getString(R.string.vh_dispatcher_select_picker))
                .setItems(new String[]{getString(R.string.vh_dispatcher_album_picker),getString(R.string.vh_dispatcher_gc_picker)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handleStartPicker(which);
                        //consume
                        dismissDialogSafely(1);
                    }
                })
                .setNegativeButton( getString(R.string.vh_comm_dialog_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves without picking anything, so the activity returns
                                // no picks.
                                dismissDialogSafely(1);
                                //do finish directly
                                finish();
                            }
                        }
                 )
                .setOnKeyListener(new android.content.DialogInterface.OnKeyListener(){
                    // Same key handling as the progress dialog: back finishes, menu and search are
                    // consumed.
                    public boolean onKey(android.content.DialogInterface dialoginterface, int i,KeyEvent keyevent){
                        if(keyevent.getAction() == KeyEvent.ACTION_DOWN || keyevent.getAction() == 128){
                            if(i == 128 || i == KeyEvent.KEYCODE_MENU|| i == KeyEvent.KEYCODE_SEARCH){
                                return true;
                            }
                            else if(i == KeyEvent.KEYCODE_BACK){
                                finish();
                                return true;
                            }
                        }
                        return false;
                    }
                }).setCancelable(false).create();
                ret = mSelectFunctionDialog;
                break;
            default:
                Log.d(TAG, "--- onCreateDialog() - id: " + id);
                break;
        }
        return ret;
    }

    /**
     * 0 starts the content picker (request 1004) and 1 the GC picker (request 1003); other values
     * are ignored.
     */
    final void handleStartPicker(int which) {
        switch (which) {
            case 0:
                startActivityForResult(getContentPickerIntent(), 1004);
                break;

            case 1:
                startActivityForResult(getGCIntent(), 1003);
                break;

            default:
                break;
        }
    }
    final void innerShowDialog(int id) {
        Log.d(TAG, "+++ innerShowDialog() - id: " + id);
        // On the first call for an id, the framework creates the dialog through onCreateDialog and
        // then shows it.
        showDialog(id, null);
        Log.d(TAG, "--- innerShowDialog()");
    }
    /**
     * Looks up the dialog field by id and dismisses it only if it exists and is showing, so an
     * unknown id or a dialog that was never created does nothing.
     */
    final void dismissDialogSafely(int id) {
        Log.d(TAG, "+++ dismissDialogSafely() - id: " + id);
        Dialog dialog = null;
        switch(id){
            case 0:
                dialog = mPrepareVideoDialog;
                break;
            case 1:
                dialog = mSelectFunctionDialog;
                break;
            default:
                break;
        }
        if(null != dialog && dialog.isShowing()){
            Log.d(TAG, "dialog: "+dialog+" dismiss()");
            dialog.dismiss();
        }
        Log.d(TAG, "--- dismissDialogSafely()");
    }
}
