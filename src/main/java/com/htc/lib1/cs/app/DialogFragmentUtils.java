/*
 * Shows a DialogFragment through the activity's FragmentManager under a computed tag, first
 * dismissing any fragment already registered under that tag. getNameTag chooses the tag.
 * showDialog uses it for both the lookup and the show, then returns it so the caller can find the
 * dialog later.
 */
package com.htc.lib1.cs.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.htc.lib1.cs.logging.CommLoggerFactory;
import com.htc.lib1.cs.logging.HtcLogger;

public class DialogFragmentUtils {

    private static HtcLogger sLogger = new CommLoggerFactory(DialogFragmentUtils.class).create();

    public static String showDialog(Activity activity, DialogFragment dialog, boolean singleOnly) {
        final String tag = getNameTag(dialog, singleOnly);
        FragmentManager fm = activity.getFragmentManager();
        sLogger.verbose("showDialog: activity = ", activity, ", dialog = ", dialog,
                ", singleInstance = ", singleOnly, ", tag = ", tag, ", fragmentManager = ", fm);
        DialogFragment dup = (DialogFragment) fm.findFragmentByTag(tag);
        if (dup != null) {
            sLogger.verbose("Removing existing dialog.");
            dup.dismiss();
            // Showing the same instance again still goes ahead; since dismiss and show are both
            // queued on one object, only a warning is logged.
            if (dup == dialog) {
                sLogger.warning("Duplicate show request to an existing DialogFragment instance. ",
                        "It might cause unexpected behavior due to the fact that ",
                        "FragmentManager doesn't make transactions immediately and ",
                        "might cause concurrency issue when multiple operations are applied ",
                        "to the same instance.");
            }
        }
        sLogger.verbose("Showing ", tag);
        dialog.show(fm, tag);
        return tag;
    }

    /**
     * Defaults to one tag per instance, so separate untagged dialogs of one class don't replace
     * each other.
     */
    public static String showDialog(Activity activity, DialogFragment dialog) {
        return showDialog(activity, dialog, false);
    }

    public static String getNameTag(DialogFragment dialog, boolean singleOnly) {
        // A tag the dialog already has wins over singleOnly, so a dialog that was shown before
        // keeps its old tag.
        String tag = dialog.getTag();
        if (TextUtils.isEmpty(tag)) {
            if (singleOnly) {
                // Every instance of one class shares this tag, so showing a second one dismisses
                // the first.
                tag = "DIALOG_TAG:" + dialog.getClass().getName();
            } else {
                // One tag per dialog instance.
                tag = "DIALOG_TAG:" + dialog.toString();
            }
        }
        return tag;
    }
}
