/*
 * Saves the profile URL typed in the fragment's edit field when the save control is tapped. The
 * visible label, keyboard and footer are updated first. Then the URL is given an http scheme if it
 * lacks one, URL-encoded as UTF-8 and sent through ServerApi. The UI change does not wait for or
 * depend on the server result, and server messages with codes 4, 5 and 6 open their matching
 * dialogs.
 */
package com.htc.zero.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ProfileUpdateListener;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.NetworkTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SaveOnClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    SaveOnClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if (fragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "SaveOnClickListener, onClick, mActivity == null");
        } else if (fragment.isNetworkConnected()) {
            String url = fragment.mUrlEditText.getText().toString();
            // An empty entry hides the URL label (GONE) instead of showing blank text.
            if (TextUtils.isEmpty(url)) {
                fragment.mUrlText.setVisibility(8);
            } else {
                fragment.mUrlText.setVisibility(0);
            }
            // The label shows the URL as returned by removeHTTPAtFrontURL, and the value sent to
            // the server is built from that same string below.
            url = fragment.removeHTTPAtFrontURL(url);
            fragment.mUrlText.setText(url);
            fragment.removeUnderlines(fragment.mUrlText);
            fragment.mUrlEditText.setVisibility(8);
            InputMethodManager imm = (InputMethodManager) fragment.mActivity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(fragment.mUrlEditText.getWindowToken(), 0);
            fragment.updateFooter();
            // The stored URL always carries a scheme
            if (!url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            String url_utf8 = null;
            try {
                url_utf8 = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ServerApi.getInstance(fragment.mActivity.getApplicationContext()).setProfileURL(url_utf8, new ProfileUpdateListener() {
                public void onServerMessage(int code, String msg) {
                    // Dialogs need the activity, so they are skipped when it is null, and any
                    // other code is ignored.
                    if (fragment.mActivity != null) {
                        if (4 == code) {
                            CommonUtils.showServerErrorDialog(fragment.mActivity);
                        } else if (5 == code) {
                            CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
                        } else if (6 == code) {
                            CommonUtils.showAccountBannedDialog(fragment.mActivity);
                        }
                    }
                }

                public void onError(String error) {
                    Log.e(ProfileFragment.TAG, "errorMsg:" + error);
                }

                // Only logs, since the label was already updated before the request was sent.
                public void onComplete() {
                    if (!fragment.isResumed()) {
                        Log.d(ProfileFragment.TAG, "SetProfileURL onComplete: current fragment is not resumed, return.");
                    } else if (fragment.mActivity == null) {
                        Log.w(ProfileFragment.TAG, "editProfileUrl, onComplete, mActivity == null");
                    }
                }
            });
        } else {
            Log.w(ProfileFragment.TAG, "SaveOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(fragment.mActivity);
        }
    }
}
