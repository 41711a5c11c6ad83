/*
 * Turns an error passed in by intent into a dialog. onCreate reads feed_id (default -1),
 * error_code (default 101) and remove_notification (default true). With a feed id it looks the
 * feed item up and lets the listener continue; without one it goes straight to
 * processErrorbehavior. processErrorFeedItem sends codes 302 to 306 on to processErrorbehavior,
 * then may clear the notification. For other codes it builds a message from string resources and
 * the feed title. processErrorbehavior maps each code to a dialog through the handleError
 * overloads or through the version-upgrade and account-banned dialog fragments.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralDialogFragment;
import com.htc.zero.dialogs.GeneralErrorDialog;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FeedManager;

public class ErrorDisplayActivity extends Activity {
    /**
     * Package-private so the feed query listener logs under the same tag.
     */
    static final String TAG = String.format("[%s][%s]",AppValues.TAG, ErrorDisplayActivity.class.getSimpleName());

    /**
     * Set from the remove_notification extra in onCreate; the listener also reads it when the feed
     * item turns out to be missing.
     */
    boolean bRemoveNotification = true;
    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // No content view is set anywhere in this activity, so what the user sees comes from the
        // dialogs shown below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // -1 marks "no feed"; when there is no lookup, that -1 is still passed on as the feed id
        // to the dialogs.
        int feedId = intent.getIntExtra("feed_id", -1);
        // An absent error_code becomes 101, which no case in processErrorbehavior names. With feed
        // id -1 it reaches the default upload-failed dialog; with a feed id it reaches the default
        // branch of processErrorFeedItem.
        int errorCode = intent.getIntExtra("error_code", 101);
        bRemoveNotification = intent.getBooleanExtra("remove_notification", true);

        // Query the feed item; the listener handles the result
        if (feedId != -1)
            FeedManager.getFeedItemById(getApplicationContext(), feedId, new ErrorDisplayActivity$FeedItemQueryListener(this, errorCode, feedId));
        else
            processErrorbehavior(errorCode, feedId);
    }

    /**
     * Called from the listener with the title found for the feed. Codes 302 to 306 ignore the
     * title, and only they cancel the notification here; every other code gets a message built
     * from the title and shown through the string handleError.
     */
    final void processErrorFeedItem(int errorCode, int feedId, String errorFeedTitle) {
        Log.d(TAG, "[processErrorFeedItem] errorFeedTitle:" + errorFeedTitle);
        switch (errorCode) {
        case 302:
        case 303:
        case 304:
        case 305:
        case 306:
            processErrorbehavior(errorCode, feedId);
            if (bRemoveNotification)
                removeNotificationAndDisplay(feedId);
            break;
        default:
            // An empty title, which the listener passes when the share feed or its title is null,
            // falls back to the generic unknown-action text instead of naming the item.
            if (errorFeedTitle.isEmpty()) {
                String title = getResources().getString(R.string.dialog_app_name_title);
                String action = getResources().getString(R.string.unknown_action);
                String failedMessage = getResources().getString(R.string.failed_message);
                // Joins the two strings with a space and adds a question mark: action "A" and
                // failed text "B" give "A B?".
                String message = String.format("%s %s?", action, failedMessage);
                handleError(title, message, feedId);
            } else {
                String title = getResources().getString(R.string.dialog_app_name_title);
                String failedString = getResources().getString(R.string.failed_message_long_text);
                // failed_message_long_text is used as a format string, with the feed title as its
                // argument; the result is then joined with failed_message in the same "%s %s?"
                // form as above.
                String failMessage = String.format(failedString, errorFeedTitle);
                String failedMessage = getResources().getString(R.string.failed_message);
                String message = String.format("%s %s?", failMessage, failedMessage);
                handleError(title, message, feedId);
            }
            break;
        }
    }

    /**
     * Codes 102 to 106, 301 and 305 show resource-based dialogs tied to the feed id. 302 and 303
     * open their own dialog fragments. 304 and 306 use the overload that takes a cancel button
     * label and no feed id. Any other code, including the default 101, gets the upload-failed
     * dialog.
     */
    private void processErrorbehavior(int errorCode, int feedId) {
        Log.d(TAG, "processErrorbehavior:: " + errorCode);
        switch (errorCode) {
        case 102:
            handleError(R.string.dialog_create_folder_failed_title, R.string.dialog_create_folder_failed_content, feedId);
            break;
        case 103:
            handleError(R.string.dialog_upload_files_failed_title, R.string.dialog_upload_files_failed_content1, feedId);
            break;
        case 104:
            handleError(R.string.dialog_upload_files_failed_title, R.string.dialog_upload_files_failed_content, feedId);
            break;
        case 105:
            handleError(R.string.dialog_create_folder_failed_title, R.string.dialog_create_folder_failed1_content, feedId);
            break;
        case 106:
            handleError(R.string.dialog_create_folder_failed_title, R.string.dialog_create_folder_failed2_content, feedId);
            break;
        case 301:
            handleError(R.string.authentication_error_title, R.string.error_exceed_max_device, feedId);
            break;
        case 302:
            handleVersionUpgrade();
            break;
        case 303:
            handleAccountBanned();
            break;
        case 304:
            handleError(getResources().getString(R.string.dialog_move_file_failed_title), getResources().getString(R.string.dialog_move_file_failed_content), getResources().getString(R.string.cancel));
            break;
        case 305:
            handleError(R.string.dialog_move_file_failed1_title, R.string.dialog_move_file_failed1_content, feedId);
            break;
        case 306:
            String filename = getIntent().getStringExtra("file_name");
            // The {file1} placeholder in the resource text is replaced with the file_name extra.
            String message = getResources().getString(R.string.dialog_down_sync_fail_content).replace("{file1}", filename);
            handleError(getResources().getString(R.string.dialog_down_sync_fail_title), message, getResources().getString(R.string.cancel));
            break;
        default:
            handleError(R.string.dialog_upload_files_failed_title, R.string.dialog_upload_files_failed_content, feedId);
            break;
        }
    }

    @Deprecated
    private void handleError(String title, String message, String btn) {
        GeneralErrorDialog dlg = GeneralErrorDialog.newInstance(this, title, message, btn, true);
        if (dlg != null) {
            DialogHelper.showDialog(this, dlg, true);
        }
    }

    /**
     * Used when the title and message are already built strings, as they are in
     * processErrorFeedItem.
     */
    private void handleError(String title, String message, int feedId) {
        GeneralErrorDialog dlg = GeneralErrorDialog.newInstance(this, title, message, true, feedId);
        if (dlg != null) {
            DialogHelper.showDialog(this, dlg, true);
        }
    }

    /**
     * Passes the resource ids and the feed id straight to GeneralErrorDialog.newInstance instead
     * of resolving strings here.
     */
    private void handleError(int titleResource, int messageResource, int feedId) {
        GeneralErrorDialog dlg = GeneralErrorDialog.newInstance(this, titleResource, messageResource, true, feedId);
        if (dlg != null) {
            DialogHelper.showDialog(this, dlg, true);
        }
    }

    private void handleVersionUpgrade() {
        DialogFragment dlg = GeneralDialogFragment.newInstance(6, getApplicationContext().getPackageName());
        if (dlg != null) {
            final FragmentManager ftm = getFragmentManager();
            // Shows the dialog only if no fragment already holds the upgrade tag, so repeated 302
            // errors do not stack a second upgrade dialog.
            if (ftm != null && ftm.findFragmentByTag(CommonUtils.DIALOG_VERSION_UPGRADE_TAG) == null)
                dlg.show(getFragmentManager(), CommonUtils.DIALOG_VERSION_UPGRADE_TAG);
        }
    }

    private void handleAccountBanned() {
        DialogFragment dlg = GeneralDialogFragment.newInstance(7, getApplicationContext().getPackageName());
        if (dlg != null) {
            final FragmentManager ftm = getFragmentManager();
            // Same guard against duplicates as handleVersionUpgrade, keyed on the account-banned
            // tag.
            if (ftm != null && ftm.findFragmentByTag(CommonUtils.DIALOG_ACCOUNT_BANNED_TAG) == null)
                dlg.show(getFragmentManager(), CommonUtils.DIALOG_ACCOUNT_BANNED_TAG);
        }
    }

    /**
     * Cancels the notification whose id equals the feed id, which only works if the notification
     * was posted under that id, then writes an update for the same id through
     * FeedManager.updateFeedRecord.
     */
    final void removeNotificationAndDisplay(int id) {
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
        FeedManager.updateFeedRecord(getApplicationContext(), id, 6, -1, null, null, null, null, null, null, null);
    }
}
