/*
 * Handles clicks on mask views. When video-view touch is not enabled and the broadcast mask is
 * clicked at rotation 1, it asks the fragment to send show/hide message 2.
 */
package com.htc.videohighlights.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zeroediting.R;
import com.htc.zeroediting.util.SystemUtils;

class MaskClickListener implements View.OnClickListener {
    private final MainPageFragment fragment;

    MaskClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Masks react only when isEnableTouchOnVideoView() returns false.
        if (this.fragment.isEnableTouchOnVideoView()) {
            return;
        }
        // A view with any other id matches no case and does nothing; other rotations return
        // without logging.
        switch (v.getId()) {
            case R.id.broadcast_maskp:
                if (SystemUtils.getRotation(this.fragment.getActivity()) == 1) {
                    Log.d(MainPageFragment.LOG_TAG, "onclick broadcast_maskp");
                    this.fragment.sendShowHideMessage(2);
                    break;
                }
                return;
        }
    }
}
