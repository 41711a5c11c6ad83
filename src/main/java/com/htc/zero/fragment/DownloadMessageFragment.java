/*
 * Customizes the base home screen for a download-message case. It hides the create-feed button and
 * mXXBtn, replaces the description text on non-HTC devices, and makes the download button finish
 * the host activity with RESULT_OK. It ends by calling removeDownloadZoeView(false).
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.view.View;

import com.htc.lib0.HDKLib0Util;
import com.htc.zero.R;

public class DownloadMessageFragment extends BaseHomeFragment {

    private static final String TAG = DownloadMessageFragment.class.getSimpleName();

    @Override
    protected void doCustomization() {
        // hide create new feed and XX button for this case
        if (mCreateNewFeed != null) {
            mCreateNewFeed.setVisibility(View.GONE);
        }
        if (mXXBtn != null) {
            mXXBtn.setVisibility(View.GONE);
        }

        // On HTC devices the description keeps whatever text the base class set.
        if (!HDKLib0Util.isHTCDevice()) {
            if (mDescription != null) {
                mDescription.setText(getResources().getString(R.string.home_text_download_message));
            }
        }

        if (mDownloadButton != null) {
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }
        removeDownloadZoeView(false);
    }
}
