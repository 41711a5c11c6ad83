package com.htc.zero.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Cancels editing of the URL: the shown text is restored, and the editor and keyboard are hidden.
 */
class ProfileFragment$CancelOnClickListener
implements View.OnClickListener {
    final ProfileFragment this$0;

    ProfileFragment$CancelOnClickListener(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.this$0.mActivity == null) {
            Log.w(ProfileFragment.TAG, "CancelOnClickListener, onClick, mActivity == null");
            return;
        }
        // An empty URL stays gone (8) rather than showing a blank line; otherwise the text is
        // visible (0).
        if (TextUtils.isEmpty(this.this$0.mUrlText.getText())) {
            this.this$0.mUrlText.setVisibility(8);
        } else {
            this.this$0.mUrlText.setVisibility(0);
        }
        // Resetting the editor to the saved text discards any unsaved edits.
        this.this$0.mUrlEditText.setText(this.this$0.mUrlText.getText());
        this.this$0.removeUnderlines(this.this$0.mUrlEditText);
        this.this$0.mUrlEditText.setVisibility(8);
        // Hiding the editor does not close the soft keyboard, so it is closed here.
        InputMethodManager inputMethodManager = (InputMethodManager)this.this$0.mActivity.getSystemService("input_method");
        inputMethodManager.hideSoftInputFromWindow(this.this$0.mUrlEditText.getWindowToken(), 0);
        this.this$0.updateFooter();
    }
}
