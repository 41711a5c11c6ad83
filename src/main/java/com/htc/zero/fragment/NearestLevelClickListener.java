/*
 * Handles a click by asking the fragment's activity to show its nearest level-one fragment, and
 * does nothing when the activity is null or is not a ZeroMainActivity.
 */
package com.htc.zero.fragment;

import android.view.View;

import com.htc.zero.activity.ZeroMainActivity;

/**
 * Shows the nearest level-one fragment on click
 */
class NearestLevelClickListener implements View.OnClickListener {
    
    ShareViewerLayoutFragment fragment;
    
    NearestLevelClickListener(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }   
    
    @Override
    public void onClick(View v) {
        if (fragment.mActivity != null
                && (fragment.mActivity instanceof ZeroMainActivity)) {
            ((ZeroMainActivity) fragment.mActivity).showNearestLevelOneFragment();
        }
    }
    
}
