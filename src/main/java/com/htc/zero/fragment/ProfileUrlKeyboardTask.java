/*
 * Runnable that shows the soft keyboard for the fragment's URL edit text, reaching the input
 * method service through the fragment's activity.
 */
package com.htc.zero.fragment;

import android.view.inputmethod.InputMethodManager;

class ProfileUrlKeyboardTask implements Runnable {
    final ProfileFragment profileFragment;

    ProfileUrlKeyboardTask(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    /**
     * Flag 2 is InputMethodManager.SHOW_FORCED. "input_method" is Context.INPUT_METHOD_SERVICE.
     */
    public void run() {
        // Reads mActivity and mUrlEditText when the task runs rather than when it is built, so
        // both must be set by then.
        InputMethodManager inputMethodManager = (InputMethodManager)this.profileFragment.mActivity.getSystemService("input_method");
        inputMethodManager.showSoftInput(this.profileFragment.mUrlEditText, 2);
    }
}
