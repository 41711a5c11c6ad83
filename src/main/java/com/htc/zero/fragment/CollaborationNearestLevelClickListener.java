/*
 * Click handler that opens the nearest level-one screen, but only when the fragment's activity is
 * a ZeroMainActivity; with a null or other activity the click does nothing.
 */
package com.htc.zero.fragment;

import android.view.View;

import com.htc.zero.activity.ZeroMainActivity;

class CollaborationNearestLevelClickListener implements View.OnClickListener {
    final CollaborationViewerFragment fragment;

    CollaborationNearestLevelClickListener(CollaborationViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.mActivity != null && (this.fragment.mActivity instanceof ZeroMainActivity)) {
            ((ZeroMainActivity) this.fragment.mActivity).showNearestLevelOneFragment();
        }
    }
}
