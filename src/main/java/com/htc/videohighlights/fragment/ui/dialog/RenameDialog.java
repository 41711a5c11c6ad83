/*
 * Shows a single-line rename dialog for the event title, building it once on the main looper. The
 * dialog stays in a static field until Cancel, or OK with text, closes it. Input is capped at 100
 * characters, and a filter drops reserved file-name characters. A later show while the dialog is
 * still cached only shows it again, so the eventName captured at the first build stays in use. OK
 * with an empty field puts eventName back and leaves the dialog cached. OK with text sets the
 * current project's title from FragmentInput, then dismisses the dialog and clears the cache.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.videohighlights.fragment.view.HighlightViewManager;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.videohighlights.widget.VHAutoCompleteTextView;
import com.htc.zeroediting.R;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameDialog {
    static String LOG_TAG = "RenameDialog";
    /**
     * Null when no rename dialog is cached; both button handlers reset it after dismissing, so the
     * next show builds a fresh one.
     */
    static VHAlertDialog mRenameDialog = null;
    
    /**
     * Text field of the cached dialog's layout; it is replaced on each build and read by the OK
     * handler.
     */
    static VHAutoCompleteTextView mEditText = null;
    /**
     * Regex character class for | ? * < " : > /, which the filter below matches against a whole
     * inserted chunk.
     */
    private static final String ReservedChars = "[|\\?*<\":>/]";

    public static void show(final Context context,
            final HighlightViewManager viewManager,
            final String eventName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When the dialog is reused, the eventName and viewManager passed now are not
                // applied to it.
                if (mRenameDialog != null) {
                    mRenameDialog.show();
                } else {
                    // Get package context.
                    Context packageContext = null;
                    try {
                        packageContext = context.createPackageContext(ZeroEditingPublicResource.PACKAGE_NAME, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d(LOG_TAG, "createPackageContext = null");
                        e.printStackTrace();
                        // If the resource package is missing nothing is shown and the cache stays
                        // null.
                        return;
                    }
                    VHAlertDialog.Builder builder = new VHAlertDialog.Builder(context);

                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle(packageContext.getString(R.string.rename_dialog_title));
                    // This later setIcon(0) replaces the info icon set just above.
                    builder.setIcon(0);
                    LayoutInflater factory = (LayoutInflater) packageContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dialogView = factory
                    .inflate(
                            R.layout.vh_export_options_dialog_view,
                            null);
                    builder.setView(dialogView);

                    mEditText = (VHAutoCompleteTextView) dialogView
                    .findViewById(R.id.edit_export_file_name);
                    mEditText.setSingleLine(true);

                    mEditText.setText(eventName);
                    // limit the length and block reserved file name characters
                    InputFilter[] FilterArray = new InputFilter[2];
                    // Filters run in array order: the 100-character cap first, then the
                    // reserved-character check.
                    FilterArray[0] = new InputFilter.LengthFilter(100);
                    FilterArray[1] = new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source,
                                int start, int end, Spanned dest, int dstart,
                                int dend) {
                            /* Pattern.matches() handles the whole string only */
                            Pattern p = Pattern.compile(ReservedChars);

                            Matcher m = p.matcher(source);

                            // Returning "" rejects the insertion and null keeps it. matches()
                            // needs the whole chunk to be a single reserved character, so typing
                            // ':' is dropped while pasting 'a:b' is kept unchanged.
                            return m.matches() ? "" : null;
                        }

                    };
                    mEditText.setFilters(FilterArray);

                    builder.setPositiveButton(
                            packageContext.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty field is refilled with eventName, and this handler
                                    // neither dismisses the dialog nor clears it.
                                    if (mEditText.getText().toString().equals("")) {
                                        mEditText.setText(eventName);
                                    } else {
                                        // The title is set only when HighlightViewManager holds a
                                        // project; the dialog is closed either way.
                                        if (HighlightViewManager.getVideoProject() != null) {
                                            HighlightViewManager.getVideoProject().setTitle(
                                                    (String) FragmentInput.getCurrent().getEventValue(3));
                                        }
                                        mRenameDialog.dismiss();
                                        mRenameDialog = null;
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            packageContext.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mRenameDialog.dismiss();
                                    mRenameDialog = null;
                                }
                            });

                    // Cancel is disabled here and outside touches below, so mRenameDialog is reset
                    // only by the two button handlers.
                    builder.setCancelable(false);
                    builder.setOnCancelListener(null);
                    mRenameDialog = builder.create();
                    mRenameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            // Media key codes are consumed here, and every other key gets the
                            // default handling.
                            if (RemoteController.isMediaKeyCode(keyCode)) {
                                return true;
                            }
                            return false;
                        }
                    });
                    mRenameDialog.setCanceledOnTouchOutside(false);
                    mRenameDialog.show();
                }
            }

        });
    }

}
