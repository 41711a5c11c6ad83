/*
 * Runs one video conversion from the launching intent to a result. onCreate checks the storage
 * permissions. startInitCheck then shows a modal preparing dialog with a 15 s timeout, resolves
 * the intent's "data" string to a path on a GetFilePathTask, and runs a format check on
 * VideoCheckTask. An accepted file creates a VideoEditorServiceClient and binds it with the
 * subclass's start intent. Once bound, the listener is registered and the service's current task
 * is requested through mMessenger; updateCurrentTask then starts this file's task, reattaches to
 * it, or asks the user to cancel another file's task. Service callbacks update progress, show
 * errors, or set RESULT_OK and finish.
 */
package com.htc.trimslow.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.trimslow.R;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.service.IVideoEditorServiceListener;
import com.htc.trimslow.service.TaskState;
import com.htc.trimslow.service.VideoEditorService;
import com.htc.trimslow.service.VideoEditorServiceClient;
import com.htc.trimslow.utils.GetFilePathTask;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoFormatCheckResult;
import com.htc.trimslow.utils.VideoFormatCheckTask;

import java.lang.ref.SoftReference;
import java.util.HashSet;

public abstract class BaseVideoConverterActivity extends HtcCustomizeStyleActivity {
    static final String TAG = BaseVideoConverterActivity.class.getSimpleName();

    /**
     * Indexed by the dialog ids below, so each name must sit at the position equal to its id; both
     * onCreateDialog overloads and dismissDialogSafely look names up by id for logging, and an id
     * past the end throws.
     */
    private static String[] DIALOG_STRING = { "DIALOG_PREPARE", "DIALOG_TASK_PROGRESS", "DIALOG_CONFIRM_CANCEL",
            "DIALOG_ERROR", "DIALOG_CONFIRM_CANCEL_PREVIOUS", "DIALOG_CANCELING" };

    /**
     * Ids passed to showDialog. DIALOG_ERROR is built only by the bundle-taking onCreateDialog
     * overload, because its title and message come from the bundle.
     */
    private static final int DIALOG_PREPARE = 0;
    private static final int DIALOG_TASK_PROGRESS = 1;
    private static final int DIALOG_CONFIRM_CANCEL = 2;
    private static final int DIALOG_ERROR = 3;
    private static final int DIALOG_CONFIRM_CANCEL_PREVIOUS = 4;
    private static final int DIALOG_CANCELING = 5;

    /**
     * Holds every dialog id except DIALOG_ERROR.
     */
    private static HashSet<Integer> sNonManagedDialogIds = new HashSet<Integer>();
    static {
        sNonManagedDialogIds.add(DIALOG_PREPARE);
        sNonManagedDialogIds.add(DIALOG_TASK_PROGRESS);
        sNonManagedDialogIds.add(DIALOG_CONFIRM_CANCEL);
        sNonManagedDialogIds.add(DIALOG_CONFIRM_CANCEL_PREVIOUS);
        sNonManagedDialogIds.add(DIALOG_CANCELING);
    }

    /**
     * Bundle keys that carry the title and message from showErrorDialog to the DIALOG_ERROR branch
     * of onCreateDialog(int, Bundle).
     */
    private static final String KEY_ERROR_TITLE = "KEY_ERROR_TITLE";
    private static final String KEY_ERROR_MSG = "KEY_ERROR_MSG";

    /**
     * Resolved path of this activity's own input. isSelfFilePath compares callback paths against
     * it, so callbacks that arrive before it is set never count as this activity's.
     */
    protected String mFilePath;
    /**
     * Path of another file's task that the user is asked to cancel; onCanceled starts this
     * activity's own task only when the canceled path equals it.
     */
    protected String mPreviousTaskFilePath;

    /**
     * Handles to the dialogs built in onCreateDialog. Each rebuild replaces its field, and
     * dismissDialogSafely maps ids back to these fields.
     */
    HtcProgressDialog mTaskProgressDialog;
    private HtcAlertDialog mConfirmCancelDialog;
    private HtcAlertDialog mConfirmCancelPreviousDialog;
    private HtcAlertDialog mErrorDialog;
    private HtcProgressDialog mPrepareVideoDialog;
    private HtcProgressDialog mCancelingDialog;

    /**
     * Null until VideoCheckTask accepts the file and creates it.
     */
    protected VideoEditorServiceClient mVideoEditorServiceClient;

    /**
     * Receives service callbacks and forwards them to the activity through a SoftReference; a
     * callback that finds the reference cleared is logged and dropped.
     */
    private static class InnerVideoEditorServiceListener implements IVideoEditorServiceListener {
        SoftReference<BaseVideoConverterActivity> mRef;

        public InnerVideoEditorServiceListener(BaseVideoConverterActivity activity) {
            this.mRef = new SoftReference<BaseVideoConverterActivity>(activity);
        }

        /**
         * No binder backs this listener; it is handed straight to setTaskListener.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * A report for another file means another task holds the service, so its path is
         * remembered and the user is asked to cancel it. For this file, a showing progress dialog
         * is updated in place. Otherwise the progress goes into a bundle so that onPrepareDialog
         * applies it when DIALOG_TASK_PROGRESS is shown.
         */
        @Override
        public void onProgress(final String filePath, final int progress) {
            Log.d(TAG, "+++ IVideoEditorServiceListener.onProgress() - filePath: " + filePath + "  progress: "
                    + progress);

            final BaseVideoConverterActivity activity = this.mRef.get();
            if (activity == null) {
                Log.w(TAG, "Reference by mRef is null");
                return;
            }

            // Until the path is resolved there is nothing to compare against, so the report is
            // ignored.
            if (activity.mFilePath == null) {
                Log.w(TAG, "mFilePath is not ready");
                return;
            }

            if (!activity.isSelfFilePath(filePath)) {
                activity.mPreviousTaskFilePath = filePath;
                activity.innerShowDialog(DIALOG_CONFIRM_CANCEL_PREVIOUS);
            } else {
                if (activity.mTaskProgressDialog != null && activity.mTaskProgressDialog.isShowing()) {
                    activity.mTaskProgressDialog.setProgress(progress);
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("KEY_TASK_PROGRESS", progress);
                    activity.innerShowDialog(DIALOG_TASK_PROGRESS, bundle);
                }

                Log.d(TAG, "--- IVideoEditorServiceListener.onProgress()");
            }
        }

        @Override
        public void onError(String filePath, ErrorCode errorCode, String msg) {
            Log.d(TAG, "+++ IVideoEditorServiceListener.onError() - filePath: " + filePath + "  errorCode: "
                    + errorCode + "  msg: " + msg);

            final BaseVideoConverterActivity activity = this.mRef.get();
            if (activity == null) {
                Log.w(TAG, "Reference by mRef is null");
                return;
            }

            if (!activity.isSelfFilePath(filePath)) {
                return;
            }

            switch (errorCode) {
            case SDCARD_REMOVED:
                activity.showToast(activity.getString(R.string.error_sdcard_removed));
                activity.finish();
                break;
            case INSUFFICIENT_HEAP_MEMORY:
            case FILE_NOT_FOUND:
            case FILE_FORMAT_NOT_SUPPORT:
            case SOURCE_VIDEO_TOO_SHORT:
            case SOURCE_VIDEO_BROKEN:
            case CONFLICT_FILE_PATH:
            case HW_CODEC_NOT_AVAILABLE:
            case IO_EXCEPTION:
            case ENCODE_FAULT:
            case UNKNOWN_ERROR:
            case INSUFFICIENT_DISK_FREESPACE:
            case INVALID_VIDEO_RESOLUTION:
                activity.showOnErrorDialog(errorCode);
                break;
            case HW_DECODER_RESUME_FAIL:
            case SERVICE_BE_KILLED:
                activity.finish();
                break;
            }

            // Runs after the switch for every code of this file. Dismissing a showing progress
            // dialog also finishes the activity unless mErrorDialog, shown through
            // showErrorDialog, is up at that moment.
            activity.dismissDialogSafely(DIALOG_TASK_PROGRESS);

            Log.d(TAG, "--- IVideoEditorServiceListener.onError()");
        }

        @Override
        public void onComplete(String srcFilePath, String dstFilePath, Uri uri) {
            Log.d(TAG, "+++ IVideoEditorServiceListener.onComplete() - srcPath: " + srcFilePath + "  outPath: "
                    + dstFilePath + "  outUri: " + uri);

            BaseVideoConverterActivity activity = this.mRef.get();
            if (activity == null) {
                Log.w(TAG, "Reference by mRef is null");
                return;
            }

            activity.onComplete(srcFilePath, dstFilePath, uri);

            Log.d(TAG, "--- IVideoEditorServiceListener.onComplete()");
        }

        @Override
        public void onCanceled(String filePath) {
            Log.d(TAG, "+++ IVideoEditorServiceListener.onCanceled() - filePath: " + filePath);

            BaseVideoConverterActivity activity = this.mRef.get();
            if (activity == null) {
                Log.w(TAG, "Reference by mRef is null");
                return;
            }

            // dismissCancelingDialog also dismisses DIALOG_TASK_PROGRESS, which finishes the
            // activity if that dialog was showing and no error dialog is up.
            activity.dismissCancelingDialog();
            Log.i(TAG, "mPreviousTaskFilePath = " + activity.mPreviousTaskFilePath);
            Log.i(TAG, "canceled filePath = " + filePath);
            if (filePath != null && filePath.equals(activity.mPreviousTaskFilePath)) {
                activity.startVideoConvertTask();
            }

            Log.d(TAG, "--- IVideoEditorServiceListener.onCanceled()");
        }
    };

    /**
     * Handler behind mMessenger, which asyGetCurrentTask hands to the service; the reply arrives
     * in onAsyGetTaskCompleted. It holds a strong reference to the activity until finishTask calls
     * finish, after which late replies are dropped.
     */
    private static class InnerTaskCallbackHandler extends VideoEditorService.TaskCallbackHandler {
        private BaseVideoConverterActivity mActivity;

        public InnerTaskCallbackHandler(BaseVideoConverterActivity activity) {
            this.mActivity = activity;
        }

        @Override
        protected void onAsyGetTaskCompleted(Bundle bundle) {
            Log.i(TAG, "onAsyGetTaskCompleted bundle = " + bundle);

            if (mActivity == null) {
                Log.e(TAG, "onAsyGetTaskCompleted activity is null!");
                return;
            }

            if (bundle != null) {
                // The reply holds a Parcelable TaskState, and unparcelling it in updateCurrentTask
                // needs the app's class loader.
                bundle.setClassLoader(mActivity.getClassLoader());
                mActivity.mCurrentTaskBundle = bundle;
            } else {
                // A null reply becomes an empty bundle, so updateCurrentTask finds no task path
                // and starts a new task.
                mActivity.mCurrentTaskBundle = new Bundle();
            }

            mActivity.updateCurrentTask();
        }

        public void finish() {
            mActivity = null;
        }
    }

    /**
     * Runs the two timeouts. It is created with the activity and uses the creating thread's
     * looper. dismissDialogSafely and onPrepareDialog also post work to it. finish removes pending
     * timeouts so none fires after onDestroy.
     */
    private static class InnerHandler extends Handler {
        private SoftReference<BaseVideoConverterActivity> mRef;

        public InnerHandler(BaseVideoConverterActivity activity) {
            mRef = new SoftReference<BaseVideoConverterActivity>(activity);
        }

        public void finish() {
            removeMessages(Handle.INIT_TIMEOUT);
            removeMessages(Handle.CANCELING_TIMEOUT);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "+++ handleMessage() - msg: " + msg);
            try {
                // Used only for logging. STRING is indexed by what, so an unexpected code would
                // throw, and the catch keeps that from escaping.
                Log.d(TAG, "what: " + Handle.STRING[msg.what]);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }

            BaseVideoConverterActivity activity = mRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            // Fires 15 s (15000 ms) after startPrepareDialog unless finishPrepareDialog removed it
            // first. A stalled path lookup, format check or service bind therefore ends in the
            // loading error dialog.
            case Handle.INIT_TIMEOUT:
                activity.showLoadingErrorDialog();
                break;
            // Closes the canceling dialogs 30 s after showCancelingDialog if onCanceled has not
            // done so first.
            case Handle.CANCELING_TIMEOUT:
                activity.dismissCancelingDialog();
                break;
            }

            Log.d(TAG, "--- handleMessage()");
        }
    };

    /**
     * Order matters: Java runs field initializers top to bottom, and mMessenger wraps
     * mTaskCallbackHandler, so the handler must be set on the line before.
     */
    private InnerTaskCallbackHandler mTaskCallbackHandler = new InnerTaskCallbackHandler(this);
    Messenger mMessenger = new Messenger(this.mTaskCallbackHandler);
    IVideoEditorServiceListener mVideoEditorListener = new InnerVideoEditorServiceListener(this);
    private final InnerHandler mHandler = new InnerHandler(this);
    /**
     * Reply to the current-task query. onAsyGetTaskCompleted sets it, updateCurrentTask reads it
     * and then clears it.
     */
    private Bundle mCurrentTaskBundle;
    /**
     * Raw "data" extra of the launching intent, before it is resolved to a file path.
     */
    protected String mInputUriPath;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected " + className);

            // Registers the listener and then queries the current task. The answer comes back
            // through mMessenger to InnerTaskCallbackHandler, which calls updateCurrentTask.
            if (mVideoEditorServiceClient != null && mVideoEditorServiceClient.isConnected()) {
                mVideoEditorServiceClient.setTaskListener(BaseVideoConverterActivity.this.mVideoEditorListener);

                mVideoEditorServiceClient.asyGetCurrentTask(mMessenger);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected " + className);
            // Hands reconnection to the client; no new current-task query is sent from here.
            mVideoEditorServiceClient.reconnect();
        }
    };

    /**
     * showLoadingErrorDialog covers a missing intent, an empty resolved path and the init timeout.
     */
    protected abstract void showLoadingErrorDialog();

    /**
     * Receives the service error codes that onError sends to the error dialog.
     */
    protected abstract void showOnErrorDialog(ErrorCode errorCode);

    /**
     * When another file's task completes, only the two cancel prompts are closed and this activity
     * stays. For its own file, the result intent carries the content Uri string as "data", or else
     * the output path as "file" (neither if both are null), and the activity returns RESULT_OK.
     */
    protected void onComplete(String srcFilePath, String dstFilePath, Uri uri) {
        if (!isSelfFilePath(srcFilePath)) {
            dismissDialogSafely(DIALOG_CONFIRM_CANCEL_PREVIOUS);
            dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
        } else {
            Intent intent = new Intent();
            if (uri != null) {
                intent.putExtra("data", uri.toString());
            } else if (dstFilePath != null) {
                intent.putExtra("file", dstFilePath);
            }
            dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
            dismissDialogSafely(DIALOG_TASK_PROGRESS);
            showToast(getString(R.string.video_saved));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Titles and bodies for the dialogs built in onCreateDialog.
     */
    protected abstract String getConfirmCancelPreviousBodyText();

    protected abstract String getConfirmCancelPreviousText();

    protected abstract String getConfirmCancelBodyText();

    protected abstract String getConfirmCancelText();

    protected abstract String getTaskProgressBodyText();

    protected abstract String getTaskProgressText();

    protected abstract String getLoadingText();

    /**
     * Parameters for the service task. The default null makes startVideoConvertTask do nothing, so
     * a subclass must return a bundle for any conversion to start.
     */
    protected Bundle getTaskBundle() {
        return null;
    }

    protected long getStartTimeOffset() {
        return 0;
    }

    /**
     * Intent used to bind the service. The default null makes VideoCheckTask skip connecting,
     * which leaves the prepare dialog to the INIT_TIMEOUT and the loading error.
     */
    protected Intent getServiceStartIntent() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "+++ onCreate() - savedInstanceState: " + savedInstanceState);

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "No related permission, finish activity!");
            mIsSkip = true;
            finish();
            return;
        }

        Log.i(TAG, "onCreate getIntent() = " + getIntent());

        startInitCheck();
        // Runs after startInitCheck yet still before checkIntent reads these values. The lookup
        // and the check report back through onPostExecute on the main thread, which cannot happen
        // until onCreate returns.
        getParamsFromIntent(getIntent());

        Log.d(TAG, "--- onCreate()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "+++ onNewIntent() - intent: " + intent);
        Log.d(TAG, "calling package: " + this.getCallingPackage() + "  activity: " + this.getCallingActivity());

        this.setIntent(intent);
        startInitCheck();

        Log.d(TAG, "--- onNewIntent()");
    }

    /**
     * Broadcasts the resume-encoding action on every resume, including the first one after
     * onCreate.
     */
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "+++ onResume()");

        Intent intent = new Intent();
        intent.setAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING_INNER");
        sendBroadcast(intent);

        Log.d(TAG, "--- onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "+++ onDestroy()");

        if (mIsSkip) {
            mIsSkip = false;
        } else {
            finishTask();
        }

        Log.d(TAG, "--- onDestroy()");
    }

    /**
     * Clears the listener first, then disconnects if still connected. It then removes pending
     * timeouts and breaks the callback handler's link to the activity, so a late current-task
     * reply is ignored.
     */
    protected void finishTask() {
        if (this.mVideoEditorServiceClient != null) {
            this.mVideoEditorServiceClient.setTaskListener(null);
            if (this.mVideoEditorServiceClient.isConnected()) {
                this.mVideoEditorServiceClient.disconnect();
            }
        }

        this.mHandler.finish();
        this.mTaskCallbackHandler.finish();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        Log.d(TAG, "+++ onCreateDialog() - id: " + id + " " + DIALOG_STRING[id]);

        switch (id) {
        case DIALOG_PREPARE: {
            if (mPrepareVideoDialog != null) {
                mPrepareVideoDialog.dismiss();
            }
            mPrepareVideoDialog = new HtcProgressDialog(this);
            mPrepareVideoDialog.setCancelable(false);
            mPrepareVideoDialog.setMessage(getLoadingText());
            mPrepareVideoDialog.setIndeterminate(true);
            mPrepareVideoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // On key-down, or action 128, consumes search, menu, back and key code 128.
                    // The non-cancelable prepare dialog then closes only through
                    // finishPrepareDialog.
                    if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
                        if (keyCode == 128 || keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            dialog = mPrepareVideoDialog;
            break;
        }

        case DIALOG_TASK_PROGRESS: {
            if (mTaskProgressDialog != null) {
                mTaskProgressDialog.dismiss();
            }
            mTaskProgressDialog = new HtcProgressDialog(this);
            mTaskProgressDialog.setTitle(getTaskProgressText());
            mTaskProgressDialog.setMessage(getTaskProgressBodyText());
            mTaskProgressDialog.setCancelable(false);
            mTaskProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mTaskProgressDialog.setProgressNumberFormat("");
            mTaskProgressDialog.setIndeterminate(false);

            // Added only when the subclass asks. OK finishes without cancelling anything. Stop
            // shows the canceling dialog, asks the service to cancel this file's task and
            // finishes.
            if (hasButtonInTaskProgressDialog()) {
                mTaskProgressDialog.setButton(Dialog.BUTTON_POSITIVE,
                        getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                mTaskProgressDialog.setButton(Dialog.BUTTON_NEGATIVE,
                        getString(R.string.tns_dialog_button_stop), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showCancelingDialog();
                                cancelTask(mFilePath);
                                finish();
                            }
                        });
            }

            mTaskProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Search, menu and code 128 are consumed. Back is not consumed but opens the
                    // confirm-cancel dialog; because the progress dialog is not cancelable, back
                    // does not close it.
                    if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
                        if (keyCode == 128 || keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU) {
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            innerShowDialog(DIALOG_CONFIRM_CANCEL);
                        }
                    }
                    return false;
                }
            });
            dialog = mTaskProgressDialog;
            break;
        }

        case DIALOG_CONFIRM_CANCEL: {
            if (mConfirmCancelDialog != null) {
                mConfirmCancelDialog.dismiss();
            }
            // Confirming shows the canceling dialog, asks the service to cancel this file's task
            // and finishes without waiting for onCanceled. Declining only closes the prompt.
            mConfirmCancelDialog = new HtcAlertDialog.Builder(this).setCancelable(false).setTitle(getConfirmCancelText())
                    .setMessage(getConfirmCancelBodyText())
                    .setPositiveButton(getString(R.string.tns_dialog_button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showCancelingDialog();
                                    cancelTask(mFilePath);

                                    finish();
                                }
                            })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
                        }
                    }).create();

            dialog = mConfirmCancelDialog;
            break;
        }

        case DIALOG_CONFIRM_CANCEL_PREVIOUS: {
            if (mConfirmCancelPreviousDialog != null) {
                mConfirmCancelPreviousDialog.dismiss();
            }
            // OK asks the service to cancel the other file's task and keeps the activity open;
            // onCanceled later starts this file's task. Cancel leaves the other task running and
            // finishes.
            mConfirmCancelPreviousDialog = new HtcAlertDialog.Builder(this).setCancelable(false)
                    .setTitle(getConfirmCancelPreviousText()).setMessage(getConfirmCancelPreviousBodyText())
                    .setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showCancelingDialog();
                            cancelTask(mPreviousTaskFilePath);
                        }
                    }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).create();

            dialog = mConfirmCancelPreviousDialog;
            break;
        }

        // Indeterminate wait shown while a cancel is pending. It consumes the same keys as the
        // prepare dialog, so it closes through dismissCancelingDialog, reached from onCanceled or
        // the 30 s timeout.
        case DIALOG_CANCELING: {
            if (mCancelingDialog != null) {
                mCancelingDialog.dismiss();
            }
            mCancelingDialog = new HtcProgressDialog(this);
            mCancelingDialog = new HtcProgressDialog(this);
            mCancelingDialog.setCancelable(false);
            mCancelingDialog.setMessage(getString(R.string.tns_va_wait));
            mCancelingDialog.setIndeterminate(true);
            mCancelingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
                        if (keyCode == 128 || keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            dialog = mCancelingDialog;
            break;
        }
        }

        Log.d(TAG, "--- onCreateDialog() - dialog: " + dialog);
        return dialog;
    }

    protected void showErrorDialog(String title, String message) {
        // Routes title and message through showDialog's bundle to onCreateDialog(int, Bundle).
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_ERROR_TITLE, title);
        bundle.putString(KEY_ERROR_MSG, message);

        showDialog(DIALOG_ERROR, bundle);
    }

    @Override
    protected Dialog onCreateDialog(final int id, Bundle bundle) {
        Dialog dialog;

        Log.d(TAG, "+++ onCreateDialog() - id: " + id + " " + DIALOG_STRING[id] + "  bundle: " + bundle);

        switch (id) {
        case DIALOG_ERROR:
            mErrorDialog = new HtcAlertDialog.Builder(this).setTitle(bundle.getString(KEY_ERROR_TITLE))
                    .setMessage(bundle.getString(KEY_ERROR_MSG)).setCancelable(false)
                    .setPositiveButton(getString(R.string.tns_dialog_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).create();

            dialog = this.mErrorDialog;
            break;
        default:
            dialog = this.onCreateDialog(id);
        }

        Log.d(TAG, "--- onCreateDialog() dialog: " + dialog);

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        switch (id) {
        case DIALOG_TASK_PROGRESS:
            final int progress = (bundle != null) ? bundle.getInt("KEY_TASK_PROGRESS") : 0;
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTaskProgressDialog.setProgress(progress);
                }
            });
            break;
        }
    }

    /**
     * First step of the init chain. It shows the prepare dialog with its timeout and resolves the
     * "data" extra to a path on a GetFilePathTask. A non-empty path is stored in mFilePath before
     * the format check starts; a null or empty one closes the prepare dialog and shows the loading
     * error.
     */
    private void startInitCheck() {
        final Intent intent = getIntent();

        // With no intent there is nothing to convert, so the loading error shows without the
        // prepare dialog or its timeout.
        if (intent == null) {
            Log.w(TAG, "input intent is null!");
            showLoadingErrorDialog();
        } else {
            startPrepareDialog();

            mInputUriPath = intent.getStringExtra("data");
            Log.d(TAG, "uriPath: " + mInputUriPath);

            GetFilePathTask task = new GetFilePathTask(this) {
                protected void onPostExecute(String filePath) {
                    Log.i(TAG, "GetFilePathTask = " + filePath);
                    if ((filePath == null) || ("".equals(filePath))) {
                        Log.w(TAG, "filePath is empty!");
                        finishPrepareDialog();
                        showLoadingErrorDialog();
                    } else {
                        mFilePath = filePath;
                        VideoCheckTask task2 = new VideoCheckTask(BaseVideoConverterActivity.this);
                        task2.execute(filePath);
                    }
                };
            };
            task.execute(mInputUriPath);
        }
    }

    private void startPrepareDialog() {
        innerShowDialog(DIALOG_PREPARE);

        // Removing any pending INIT_TIMEOUT before arming a new one means a rerun from onNewIntent
        // keeps a single 15 s deadline.
        this.mHandler.removeMessages(Handle.INIT_TIMEOUT);
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(Handle.INIT_TIMEOUT), 15000);
    }

    /**
     * Disarms the timeout together with the dialog. updateCurrentTask and a rejected format check
     * both call it, so the loading error cannot follow either outcome.
     */
    final void finishPrepareDialog() {
        this.mHandler.removeMessages(Handle.INIT_TIMEOUT);
        dismissDialogSafely(DIALOG_PREPARE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Arms the 30 s canceling timeout, then closes both cancel prompts, since a cancel has now
     * been requested.
     */
    final void showCancelingDialog() {
        innerShowDialog(DIALOG_CANCELING);

        this.mHandler.sendEmptyMessageDelayed(Handle.CANCELING_TIMEOUT, 30 * 1000);
        dismissDialogSafely(DIALOG_CONFIRM_CANCEL_PREVIOUS);
        dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
    }

    /**
     * Clears the timeout and every dialog tied to a running task. Dismissing the progress dialog
     * may finish the activity, as described in dismissDialogSafely.
     */
    private void dismissCancelingDialog() {
        this.mHandler.removeMessages(Handle.CANCELING_TIMEOUT);
        dismissDialogSafely(DIALOG_CONFIRM_CANCEL_PREVIOUS);
        dismissDialogSafely(DIALOG_CONFIRM_CANCEL);
        dismissDialogSafely(DIALOG_TASK_PROGRESS);
        dismissDialogSafely(DIALOG_CANCELING);
    }

    final void innerShowDialog(int id) {
        innerShowDialog(id, null);
    }

    private void innerShowDialog(int id, Bundle bundle) {
        Log.d(TAG, "+++ innerShowDialog() - id: " + id + "  bundle: " + bundle);
        showDialog(id, bundle);
        Log.d(TAG, "--- innerShowDialog()");
    }

    /**
     * startVideoConvertTask uses this to avoid showing the progress dialog again when it is
     * already up.
     */
    public boolean isProgressDialogShowing() {
        return mTaskProgressDialog != null && true == mTaskProgressDialog.isShowing();
    }

    /**
     * Dismisses the dialog stored for id only if it is showing, reposting itself through mHandler
     * when called from a thread other than the main one. Dismissing a showing task progress dialog
     * finishes the activity unless the error dialog is up, so ending a task also ends the
     * activity.
     */
    final void dismissDialogSafely(final int id) {
        Log.d(TAG, "+++ dismissDialogSafely() - id: " + id + " " + DIALOG_STRING[id]);

        // The keep-screen-on flag that startVideoConvertTask added is cleared whenever the
        // progress dialog is asked to close, even if it was not showing.
        if (id == DIALOG_TASK_PROGRESS) {
            if (keepScreenOnInTaskProgressDialog()) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Dialog dialog = null;
            switch (id) {
            case DIALOG_PREPARE:
                dialog = mPrepareVideoDialog;
                break;
            case DIALOG_TASK_PROGRESS:
                dialog = mTaskProgressDialog;
                break;
            case DIALOG_CONFIRM_CANCEL:
                dialog = mConfirmCancelDialog;
                break;
            case DIALOG_CONFIRM_CANCEL_PREVIOUS:
                dialog = mConfirmCancelPreviousDialog;
                break;
            case DIALOG_ERROR:
                dialog = mErrorDialog;
                break;
            case DIALOG_CANCELING:
                dialog = mCancelingDialog;
                break;
            }

            if (dialog != null && dialog.isShowing()) {
                Log.d(TAG, "dialog: " + dialog + " dismiss()");
                dialog.dismiss();

                if (id == DIALOG_TASK_PROGRESS) {
                    if (mErrorDialog != null && mErrorDialog.isShowing()) {
                        Log.i(TAG, "error dialog showing, don't finish activity automatically!");
                    } else {
                        Log.i(TAG, "finish activity automatically!");
                        finish();
                    }

                }
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialogSafely(id);
                }
            });
        }

        Log.d(TAG, "--- dismissDialogSafely()");
    }

    /**
     * Asks the service to cancel the task keyed by the given path. When disconnected it only logs,
     * and a canceling dialog shown before the call stays until its 30 s timeout.
     */
    final void cancelTask(String filePath) {
        Log.d(TAG, "+++ cancelTask() - filePath: " + filePath);

        if (this.mVideoEditorServiceClient.isConnected()) {
            final Bundle bundle = new Bundle();
            bundle.putString("KEY_FILE_PATH", filePath);
            this.mVideoEditorServiceClient.cancelTask(bundle);

            Log.d(TAG, "mVideoEditorServiceClient.cancelTask");
        } else {
            Log.e(TAG, "service is not connected");
        }

        Log.d(TAG, "--- cancelTask()");
    }

    /**
     * Decides what to do with the service's current task once the prepare phase is over. No task
     * path means the service is idle, so this file's conversion starts. A queued or processing
     * task for this file reattaches with its progress; one for another file prompts the user to
     * cancel it. A task that is already canceling shows the canceling dialog either way. Other
     * states only log.
     */
    private void updateCurrentTask() {
        Log.d(TAG, "+++ updateCurrentTask(), mCurrentTaskBundle = " + mCurrentTaskBundle + "  mFilePath = " + mFilePath);

        finishPrepareDialog();

        if (mCurrentTaskBundle == null) {
            Log.e(TAG, "mCurrentTaskBundle is null!");
            return;
        }

        final String taskFilePath = mCurrentTaskBundle.getString("KEY_FILE_PATH");
        Log.d(TAG, " task filePath: " + taskFilePath);

        // Example: an empty reply bundle from onAsyGetTaskCompleted gives a null path here and
        // takes the start branch at the bottom.
        if (!TextUtils.isEmpty(taskFilePath)) {
            if (TextUtils.isEmpty(mFilePath)) {
                Log.e(TAG, "mFilePath is empty!");
                return;
            }

            final TaskState taskState = (TaskState) mCurrentTaskBundle.getParcelable("KEY_TASK_STATE");
            Log.i(TAG, "taskState: " + taskState);

            if (taskState != null) {
                if (isSelfFilePath(taskFilePath)) {
                    switch (taskState) {
                    case QUEUED:
                    case PROCESSING:
                        Log.i(TAG, "updateCurrentTask : previous task is the same file!");

                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_TASK_PROGRESS", mCurrentTaskBundle.getInt("KEY_TASK_PROGRESS"));
                        innerShowDialog(DIALOG_TASK_PROGRESS, bundle);
                        break;
                    case CANCELING:
                        showCancelingDialog();
                        break;
                    }
                } else {
                    switch (taskState) {
                    case QUEUED:
                    case PROCESSING: {
                        Log.i(TAG, "updateCurrentTask : previous task is different file!");

                        mPreviousTaskFilePath = taskFilePath;
                        innerShowDialog(DIALOG_CONFIRM_CANCEL_PREVIOUS);
                    }
                        break;
                    case CANCELING:
                        showCancelingDialog();
                        break;
                    }
                }
            } else {
                Log.d(TAG, "Can't get task state");
            }
        } else {
            Log.i(TAG, "updateCurrentTask : no previous task running!");

            startVideoConvertTask();
        }

        // Reached only by the paths that do not return early; the consumed reply is dropped.
        mCurrentTaskBundle = null;

        Log.d(TAG, "--- updateCurrentTask()");
    }

    /**
     * Message codes for InnerHandler. STRING maps each code to its log name by index, with an
     * empty entry at 0 because the codes start at 1.
     */
    public interface Handle {
        int INIT_TIMEOUT = 1;
        int CANCELING_TIMEOUT = 2;

        String[] STRING = { "", "INIT_TIMEOUT", "CANCELING_TIMEOUT" };
    }

    /**
     * A null path never matches, and nothing matches while mFilePath is null.
     */
    private boolean isSelfFilePath(String filePath) {
        return filePath != null && filePath.equals(mFilePath);
    }

    protected void showToast(final String message) {
        // Toasts are shown on the main thread; calls from other threads go through runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseVideoConverterActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Called from updateCurrentTask when the service is idle and from onCanceled after the other
     * file's task was canceled. Nothing happens while disconnected or when getTaskBundle returns
     * null. Otherwise it shows the progress dialog unless it is already up, queues the task, and
     * may keep the screen on until dismissDialogSafely clears the flag.
     */
    protected void startVideoConvertTask() {
        if (this.mVideoEditorServiceClient.isConnected()) {
            final Bundle taskBundle = getTaskBundle();

            if (taskBundle != null) {
                // KEY_TASK_ID carries the activity's task id from Activity.getTaskId.
                taskBundle.putInt("KEY_TASK_ID", getTaskId());

                if (!isProgressDialogShowing()) {
                    innerShowDialog(DIALOG_TASK_PROGRESS);
                }

                this.mVideoEditorServiceClient.addTask(taskBundle);

                if (keepScreenOnInTaskProgressDialog()) {
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } else {
            Log.e(TAG, "service is not connected");
        }
    }

    /**
     * Returning true adds OK and Stop buttons to the progress dialog.
     */
    protected boolean hasButtonInTaskProgressDialog() {
        return false;
    }

    /**
     * Returning true holds FLAG_KEEP_SCREEN_ON from task start until the progress dialog is asked
     * to close.
     */
    protected boolean keepScreenOnInTaskProgressDialog() {
        return false;
    }

    /**
     * Second step of the init chain. An accepted result creates the service client and binds with
     * the subclass intent plus the storage extras. A rejected result closes the prepare dialog and
     * passes the reason to the subclass.
     */
    private class VideoCheckTask extends VideoFormatCheckTask {

        public VideoCheckTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(VideoFormatCheckResult videoFormatCheckResult) {
            Log.i(TAG, "VideoFormatCheckTask = " + videoFormatCheckResult.getResult());

            // longer sources are rejected as too long
            if (videoFormatCheckResult.getMovieDuration() > 2710000L) {
                // Overriding the result here sends an otherwise accepted file to the rejection
                // branch below.
                videoFormatCheckResult.setResult(VideoFormatCheckResult.Type.FILE_TOO_LONG);
            }

            switch (videoFormatCheckResult.getResult()) {
            case RESULT_OK:
            case TRIM_ONLY:
            case TRIM_N_SLOW:
                // The prepare dialog stays up through binding and is closed by updateCurrentTask
                // once the current-task reply arrives.
                mVideoEditorServiceClient = new VideoEditorServiceClient(BaseVideoConverterActivity.this);
                Intent intent = getServiceStartIntent();
                intent = checkIntent(intent);
                if (intent != null) {
                    mVideoEditorServiceClient.connect(intent, mServiceConnection);
                }
                break;

            case FILE_NOT_FOUND:
            case FILE_SIZE_OVER_LIMIT:
            case FILE_TOO_LONG:
            case FILE_TOO_SHORT:
            case FILE_NOT_SUPPORT:
            case UNKNOWN:
            case NOT_ENOUGH_SYNC_SAMPLE: {
                finishPrepareDialog();
                showVideoFormatErrorDialog(videoFormatCheckResult.getResult());
                break;
            }

            // A result type not listed is only logged, which leaves the prepare dialog to its
            // timeout.
            default:
                Log.e(TAG, "VideoFormatCheckTask error!");
            }
        }
    }

    /**
     * Shows the subclass's message for a rejected format check result.
     */
    protected abstract void showVideoFormatErrorDialog(VideoFormatCheckResult.Type result);

    protected boolean shouldSeekEndResumePlay() {
        return true;
    }

    /**
     * Storage extras kept in static fields shared by all instances. getParamsFromIntent fills them
     * from the launching intent, and checkIntent copies them into the service start intent.
     */
    private static StorageVolume storageVolume = null;
    private static Uri uriForPermissionPath = null;
    private static String storagePath = null;
    private static String permissionPath = null;
    private static String filePath = null;

    /**
     * Reads only above SDK 26; an older SDK or a null intent leaves earlier values in place. A
     * missing or empty uri string also keeps the earlier uriForPermissionPath, and that value
     * decides whether checkIntent copies anything.
     */
    private void getParamsFromIntent(Intent intent) {
        if (Build.VERSION.SDK_INT > 26) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                storageVolume = (StorageVolume) extras.getParcelable("storage_volume");
                String str = extras.getString("uri_for_permission_path", null);
                if (!TextUtils.isEmpty(str)) {
                    uriForPermissionPath = Uri.parse(str);
                }
                storagePath = extras.getString("storage_path", null);
                permissionPath = extras.getString("permission_path", null);
                filePath = extras.getString("file_path", null);
            }
        }
    }

    /**
     * Above SDK 26, and only once uriForPermissionPath is set, it copies the storage extras onto
     * the start intent and merges them back with putExtras. Otherwise the intent passes through
     * unchanged, and a null intent stays null, which makes VideoCheckTask skip binding.
     */
    private Intent checkIntent(Intent intent) {
        if (Build.VERSION.SDK_INT > 26) {
            if (uriForPermissionPath != null) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    String str = null;
                    if (uriForPermissionPath != null) {
                        str = uriForPermissionPath.toString();
                    }
                    extras.putParcelable("storage_volume", storageVolume);
                    extras.putString("uri_for_permission_path", str);
                    extras.putString("storage_path", storagePath);
                    extras.putString("permission_path", permissionPath);
                    extras.putString("file_path", filePath);
                    intent.putExtras(extras);
                }
            }
        }
        return intent;
    }
}
