package com.htc.cs.comm.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;

/**
 * The utility class that helps {@link DialogFragment}.  
 */
@SuppressWarnings("unused") // suppress warning in IntelliJ
public class DialogFragmentUtils {
	private static Logger sLogger = Logger.getLogger(DialogFragmentUtils.class);
	
	/**
	 * The version of {@link android.app.FragmentManager#findFragmentByTag(String)} to find dialog fragment and show it.
	 * @param activity The activity to show a dialog fragment.
	 * @param dialog The dialog fragment to show.
	 * @param singleInstance A flag to indicate if only a single instance of this type is allowed to show in the app. 
	 * If true, showDialog will try to find an existing dialog that has the same class name as 
	 * the specified dialog in the fragment manager, and either dismiss or skip the existing dialog.
	 * @param skipIfExists A flag to indicate if this dialog should be shown regardless of the existing of
	 * the same type of dialog or not.
	 */
	public static void showDialog(Activity activity, DialogFragment dialog, boolean singleInstance, boolean skipIfExists) {
		// The tag decides which dialogs count as the same one. An existing tag wins; otherwise the
		// tag is built from the class name (singleInstance) or from this instance's toString().
		final String tag = getNameTag(dialog, singleInstance);
		
		FragmentManager fm = activity.getFragmentManager();
		sLogger.verbose("showDialog: activity = ", activity, ", dialog = ", dialog, ", singleInstance = ", singleInstance, ", tag = ", tag, ", fragmentManager = ", fm);
		// The cast throws ClassCastException if a fragment that is not a DialogFragment holds the
		// same tag.
		DialogFragment existingFragment = (DialogFragment) fm.findFragmentByTag(tag);
		if (existingFragment != null) {
			if (skipIfExists) {
				sLogger.verbose("Found existing dialog and caller requests skipIfExists. Skip showing.");
				return;
			}
			
			sLogger.verbose("Removing existing dialog.");
			
			// The old dialog is dismissed before the new one is shown. Both are transactions that
			// the fragment manager runs later.
			existingFragment.dismiss();
			// Showing the same instance again is still allowed. Only a warning is logged, because
			// both the dismiss and the show are pending on one object.
			if (existingFragment == dialog) {
				sLogger.warning("Duplicate show request to an existing DialogFragment instance. ",
						"It might cause unexpected behavior due to the fact that ",
						"FragmentManager doesn't make transactions immediately and ",
						"might cause concurrency issue when multiple operations are applied ",
						"to the same instance.");
			}
		}
		
		sLogger.verbose("Showing ", tag);
		dialog.show(fm, tag);
	}

	public static void showDialog(Activity activity, DialogFragment dialog, boolean singleInstance) {
		showDialog(activity, dialog, singleInstance, false);
	}
	
	/**
	 * Shows a dialog fragment. If a dialog fragment of the same type as specified {@code dialog} exists, 
	 * it will be dismissed and replaced by the specified dialog.
	 * @param activity The activity to show a dialog fragment.
	 * @param dialog The dialog fragment to show.
	 * @see #showDialog(android.app.Activity, android.app.DialogFragment, boolean)
	 */
	public static void showDialog(Activity activity, DialogFragment dialog) {
		showDialog(activity, dialog, false, false);
	}

    /**
     * Shows a progress dialog, notice that using this method will autonatically enable canBeCanceled of the dialog.
     * @param activity The activity to show a dialog fragment.
     * @param message The message of the dialog.
     * @param listener show a progress dialog, call back when user cancel the progress dialog.
     * @param skipIfExists the dialog exists, just skip(ignore this method).
     */
    public static void showProgressDialog(Activity activity, String message, CancelListener listener, boolean skipIfExists) {
        FragmentManager fm = activity.getFragmentManager();
        sLogger.verbose("showProgressDialog: activity = ", activity, ", fragmentManager = ", fm);

        // Every progress dialog shares ProgressDialog.TAG, so at most one is found, whatever its
        // message.
        ProgressDialog existfragment = (ProgressDialog)fm.findFragmentByTag(ProgressDialog.TAG);
        /*
         * check the exist progress dialog
         */
        if (existfragment != null) {
            if (skipIfExists) {
                sLogger.verbose("Found existing dialog and caller requests skipIfExists. Skip showing.");
                return;
            }
            sLogger.verbose("Removing existing dialog.");
            existfragment.dismiss();
        }

        /*
         * show a new progress dialog
         */
        final ProgressDialog dialog = ProgressDialog.newInstance(message, true);
        sLogger.verbose("Showing ", ProgressDialog.TAG);
        dialog.show(fm, ProgressDialog.TAG);
        // show() only commits a transaction, so the listener is set before the dialog exists and
        // can be cancelled.
        dialog.setOnCancelListener(listener);
    }

    public static void showProgressDialog(Activity activity, String message, CancelListener listener) {
        DialogFragmentUtils.showProgressDialog(activity, message, listener, false);
    }

	/**
	 * Dismisses a dialog fragment. If the specified dialog is not shown in the activity, nothing will happen.
	 * @param activity The activity to show a dialog fragment.
	 * @param dialog The dialog fragment to dismiss.
	 * @see #showDialog(android.app.Activity, android.app.DialogFragment, boolean)
	 */
	public static void dismissDialog(Activity activity, DialogFragment dialog, boolean singleInstance) {
		// When the dialog already has a tag, that tag is used whatever singleInstance says.
		final String tag = getNameTag(dialog, singleInstance);
		sLogger.verbose("dismissDialog: activity = ", activity, ", dialog = ", dialog, ", singleInstance = ", singleInstance, ", tag = ", getNameTag(dialog, singleInstance));
		DialogFragment existingFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		if (existingFragment != null) {
			sLogger.verbose("Dismissing ", existingFragment);
			// The fragment that the lookup found under the tag is dismissed.
			existingFragment.dismiss();
		}
	}

    /**
     * Dismiss a progress dialog.
     * @param activity The activity to show a dialog fragment.
     */
    public static void dismissProgressDialog(Activity activity) {
        /*
         * dismiss a progress dialog
         */
        sLogger.verbose("dismissProgressDialog: activity = ", activity);

        DialogFragment existfragment = (ProgressDialog)activity.getFragmentManager()
                .findFragmentByTag(ProgressDialog.TAG);
        if (existfragment != null) {
            sLogger.verbose("Dismissing ", ProgressDialog.TAG);
            existfragment.dismiss();
        }
    }
	
	/**
	 * Example: an untagged dialog of class com.x.MyDialog with singleInstance true gets
	 * "DIALOG_TAG:com.x.MyDialog". With singleInstance false, the tag is built from that
	 * instance's toString().
	 */
	public static String getNameTag(DialogFragment dialog, boolean singleInstance) {
		String tag = dialog.getTag();
		if (TextUtils.isEmpty(tag)) {
			if (singleInstance)
				tag = "DIALOG_TAG:" + dialog.getClass().getName();
			else
				tag = "DIALOG_TAG:" + dialog.toString();
		}
		return tag;
	}
}
