/*
 * Asks for an export file name in an editable field prefilled with a title, and passes a non-empty
 * name to ExportNameListener. The IME Done key, through ExportNameEditorListener, and the OK
 * button both run the same okListener, which checks the name, hides the keyboard and dismisses.
 * The dialog sits in a package-visible static field so that editor listener can reach its OK
 * button.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.htc.videohighlights.fragment.remote.RemoteController;
import com.htc.videohighlights.widget.VHAlertDialog;
import com.htc.videohighlights.widget.VHAutoCompleteTextView;
import com.htc.zeroediting.R;

public class ExportNameDialog {
    static String TAG = ExportNameDialog.class.getSimpleName();

    /**
     * Set by show and cleared by dismiss; read by ExportNameEditorListener to press OK.
     */
    static VHAlertDialog mExportDialog = null;

    public static void show(final Context context, final String title, final ExportNameListener listener,
            final DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View editView = factory.inflate(R.layout.vh_export_options_dialog_view, null);
        final VHAutoCompleteTextView editText = (VHAutoCompleteTextView) editView
                .findViewById(R.id.edit_export_file_name);
        editText.setText(title);
        // Installed after the title is set, so it caps later edits at 100 characters but does not
        // cut the initial title.
        editText.setFilters(sFilterArray);
        editText.setOnEditorActionListener(new ExportNameEditorListener());
        editText.addTextChangedListener(new ExportNameTextWatcher());

        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name is never exported; the default title is restored instead
                        // and the dialog stays open. A name of only spaces is not empty and passes.
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            editText.setText(title);
                        } else {
                            Log.d(TAG, "export file in " + editText.getText().toString());
                            // The listener gets the text as typed, at most 100 characters unless
                            // the title was longer.
                            listener.onExportName(editText.getText().toString());
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard opened for the field before the dialog
                            // closes.
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dismiss();
                        }
                    }
                };
        // Cancelable, so the back key closes it and calls onCancelListener; media keys are
        // swallowed.
        mExportDialog = new VHAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.export_file_name))
                .setView(editView)
                .setCancelable(true)
                .setOnKeyListener(RemoteController.getMediaKeyListener())
                .setNegativeButton(context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel hides the keyboard first, then forwards to cancelListener only
                        // when one was given.
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                })
                .setPositiveButton(context.getString(android.R.string.ok), okListener)
                .setOnCancelListener(onCancelListener)
                .create();

        mExportDialog.setCanceledOnTouchOutside(false);
        mExportDialog.show();
        // OK closes the dialog itself, so that an empty name leaves it open.
        final VHAlertDialog dialog = mExportDialog;
        // The button is looked up after show, once the dialog's views exist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        Log.d(TAG, "show " + TAG);
    }

    /**
     * One-element filter array shared by every field this class creates; LengthFilter shortens a
     * typed or pasted insert to what fits in 100 characters.
     */
    private static final InputFilter[] sFilterArray = new InputFilter[1];
    static {
        sFilterArray[0] = new InputFilter.LengthFilter(100);
    }

    /**
     * Called by okListener after a valid name; does nothing when no dialog is open.
     */
    public static void dismiss() {
        if (mExportDialog != null) {
            mExportDialog.dismiss();
            mExportDialog = null;
            Log.d(TAG, "dismiss " + TAG);
        }
    }

    /**
     * Receives the chosen name, never empty, from okListener.
     */
    public interface ExportNameListener {
        void onExportName(String name);
    }
}
