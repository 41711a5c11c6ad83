/*
 * Dialog fragment that shows a web page by URL in a WebView, with a title and a single OK button.
 * The title, the OK label and the URL are kept in the fragment arguments so the dialog can be
 * rebuilt. An optional listener is told when the dialog closes.
 */
package com.htc.cs.identity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.htc.cs.comm.app.LoggableDialog;
import com.htc.cs.identity.IdentityPlatformSpecificResources;
import com.htc.cs.identity.IdentityPlatformSpecificResources$StringRes;

/**
 * Shows a legal document (terms, privacy policy ...) from its URL, with an OK button.
 */
public class TermDialog extends LoggableDialog {

    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * The OK label is looked up here from the platform resources and stored as a resource id, so
     * resources are needed only at creation.
     */
    public static TermDialog newInstance(int titleResId, IdentityPlatformSpecificResources resources, String url) {
        TermDialog dialog = new TermDialog();
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("btnOkResId", resources.getStringResId(IdentityPlatformSpecificResources$StringRes.BTN_OK));
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Synchronized together with onDismiss so that a listener set from another thread is seen
     * there. The listener is not kept in the arguments, so a recreated fragment starts with none.
     */
    public synchronized void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        // The OK button has no click listener. AlertDialog closes itself on the click, and that
        // close reaches onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("titleResId"))
                .setView(webView)
                .setPositiveButton(getArguments().getInt("btnOkResId"), null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismiss handling finishes before the listener is
        // called.
        super.onDismiss(dialog);
        synchronized (this) {
            if (mOnDismissListener != null) mOnDismissListener.onDismiss(dialog);
        }
    }
}
