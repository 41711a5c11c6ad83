/*
 * Adds and removes DialogFragments on an activity's FragmentManager, and opens
 * ErrorDisplayActivity by class name for callers without a window. Non-forced removals and every
 * show are wrapped in runOnUiThread plus a Handler post, so the fragment work runs on the main
 * thread in a later message. Because showDialog queues its removeAll pass before its own post, old
 * dialogs are dismissed before the new one is added. Removal walks the FragmentManager's fragments
 * and dismisses those matching a class, and ShowDialogRunnable adds the new dialog under a
 * class-based tag.
 */
package com.htc.zero.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.htc.zero.app.AppValues;

import java.util.Collections;

public class DialogHelper {

    public static void removeDialog(Activity activity,  Class<? extends DialogFragment> clazz) {
        removeDialog(activity, clazz, false);
    }

    public static void removeDialog(final Activity activity,  final Class<? extends DialogFragment> clazz, boolean force) {
        if (activity == null) {
            Log.w(AppValues.TAG, "activity == null");
            return;
        }
        // force runs the removal at once on the calling thread instead of queuing it.
        if (force) {
            new RemoveDialogRunnable(activity, clazz, null).run();
        } else
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The Handler is made inside the UI-thread runnable, so it posts to the main
                // looper, one message after whatever is already queued there.
                new Handler().post(new RemoveDialogRunnable(activity, clazz, null));

            }
        });
    }

    public static void removeAllDialogs(final Activity activity) {
        // isInstance with DialogFragment.class matches every DialogFragment subclass, so all
        // dialogs are dismissed.
        removeDialog(activity, DialogFragment.class);
    }

    public static void showDialog(final Activity activity, final DialogFragment dialogFragment, boolean removeAll) {
        if (activity == null) {
            Log.w(AppValues.TAG, "activity == null");
            return;
        }
        if (removeAll) {
            removeAllDialogs(activity);
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Handler().post(new ShowDialogRunnable(activity, dialogFragment));

            }
        });
    }

    /**
     * A service has no window, so its server-error, version-upgrade, account-banned,
     * nothing-to-upload and file-failed dialogs open in ErrorDisplayActivity with the matching
     * error code.
     */
    public static void showServerErrorDialog(Context context) {
        showErrorActivity(context, 101, null);
    }

    public static void showVersionUpgradeDialog(Context context) {
        showErrorActivity(context, 302, null);
    }

    public static void showAccountBannedDialog(Context context) {
        showErrorActivity(context, 303, null);
    }

    public static void showNothingToUploadDialog(Context context) {
        showErrorActivity(context, 104, null);
    }

    public static void showFileFailedDialog(Context context, String fileName) {
        showErrorActivity(context, 306, fileName);
    }

    private static void showErrorActivity(Context context, int errorCode, String fileName) {
        // Named by class name, so these dialog helpers do not pull the error screen into their build.
        Intent intent = new Intent().setClassName(context, "com.htc.zero.activity.ErrorDisplayActivity");
        // Needed when the context is not an activity, since starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("remove_notification", false);
        // file_name is only set for the file-failed code; the other codes send no name.
        if (fileName != null) {
            intent.putExtra("file_name", fileName);
        }
        context.startActivity(intent);
    }

    /**
     * OK sends RESULT_OK with requestCode to the fragment, which then leaves its page.
     */
    public static void showGoBackDialog(Fragment fragment, int requestCode, String message) {
        GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(requestCode, message);
        dialog.setTargetFragment(fragment, requestCode);
        // removeAll is true, so other dialogs on the activity are dismissed first.
        showDialog(fragment.getActivity(), dialog, true);
    }

    public static void showNeverHappendDialog(Activity activity, String tag, String message) {
        Log.e(tag, message);
        // Passes finish false and feed id -1 with no negative label, so GeneralErrorDialog shows
        // OK only and leaves the activity open; the tag doubles as the title.
        showDialog(activity, GeneralErrorDialog.newInstance(activity, tag, message, false, -1), true);
    }

    public static class RemoveDialogRunnable implements Runnable {
        final Activity activity;
        final Class<? extends DialogFragment> dialogClazz;
        final DialogFragment targetDialog;

        public RemoveDialogRunnable(Activity activity, Class<? extends DialogFragment> clazz, DialogFragment dialog) {
            this.activity = activity;
            this.dialogClazz = clazz;
            this.targetDialog = dialog;
        }

        @Override
        public void run() {
            FragmentManager fm = activity.getFragmentManager();

            // getFragments is API 26; below that no dialog is found, as before.
            for (Fragment fragment : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? fm.getFragments() : Collections.<Fragment>emptyList()) {
                if (dialogClazz.isInstance(fragment)) {
                    // A null target, as removeDialog passes, dismisses every class match; a
                    // non-null one limits removal to that same instance.
                    if (targetDialog == null || targetDialog == fragment) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
                        String backstackName = getDialogTag(dialogFragment);
                        Log.d(AppValues.TAG, "exist fragment=" + fragment + "\n"
                                + "backstackName=" + backstackName + "\n"
                                + "dialogClazz=" + dialogClazz);
                        // AllowingStateLoss avoids the exception a plain dismiss throws after the
                        // activity has saved its state.
                        dialogFragment.dismissAllowingStateLoss();
                    }
                }

            }
        }
    }

    public static String getDialogTag(DialogFragment dialogFragment) {
        // Built from toString rather than from the tag ShowDialogRunnable adds with, so it serves
        // only the log lines here.
        return "dialog_" + dialogFragment.toString();
    }

    static class ShowDialogRunnable implements Runnable {
        final Activity activity;
        final DialogFragment dialogFragment;


        public ShowDialogRunnable(Activity activity, DialogFragment fragment) {
            this.activity = activity;
            this.dialogFragment = fragment;
        }

        @Override
        public void run() {
            // A finishing activity gets no dialog, yet the log line below still runs.
            if (activity != null && !activity.isFinishing()) {
                String fragment_name = "dialog_" + dialogFragment.getClass().getName();
                FragmentTransaction ft = activity.getFragmentManager()
                        .beginTransaction();
                ft.add(dialogFragment, fragment_name);
                ft.commitAllowingStateLoss();
                // Runs the add now instead of waiting for the commit's own pass.
                activity.getFragmentManager().executePendingTransactions();
            }

            Log.i(AppValues.TAG, "new fragment_name=" + getDialogTag(dialogFragment));
        }

    }


}
