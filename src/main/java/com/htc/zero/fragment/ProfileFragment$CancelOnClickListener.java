/*
 * Abandons an edit of the profile URL. It puts the shown URL back into the editor, hides the
 * editor and the soft keyboard, and refreshes the footer.
 */
package com.htc.zero.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ProfileFragment$CancelOnClickListener
implements View.OnClickListener {
    final ProfileFragment profileFragment;

    ProfileFragment$CancelOnClickListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.profileFragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "CancelOnClickListener, onClick, mActivity == null");
            return;
        }
        // Visibility 8 is GONE and 0 is VISIBLE. An empty saved URL stays hidden, and any other
        // URL reappears.
        if (TextUtils.isEmpty(this.profileFragment.mUrlText.getText())) {
            this.profileFragment.mUrlText.setVisibility(8);
        } else {
            this.profileFragment.mUrlText.setVisibility(0);
        }
        // Typed text is thrown away by resetting the editor to the shown URL.
        this.profileFragment.mUrlEditText.setText(this.profileFragment.mUrlText.getText());
        this.profileFragment.removeUnderlines(this.profileFragment.mUrlEditText);
        this.profileFragment.mUrlEditText.setVisibility(8);
        // "input_method" is Context.INPUT_METHOD_SERVICE; the editor's window token selects the
        // keyboard to hide.
        InputMethodManager inputMethodManager = (InputMethodManager)this.profileFragment.mActivity.getSystemService("input_method");
        inputMethodManager.hideSoftInputFromWindow(this.profileFragment.mUrlEditText.getWindowToken(), 0);
        // The footer is redrawn last, after the editor and URL views settle.
        this.profileFragment.updateFooter();
    }
}
