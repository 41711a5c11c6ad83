/*
 * Customizes the base home screen for first run. The create-feed button is hidden and the download
 * button finishes the host activity with RESULT_OK. mXXBtn records the download view as removed in
 * HomePageSetting, then finishes with RESULT_CANCELED, so the caller gets a different result code
 * for each choice.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.view.View;

public class FirstRunFragment extends BaseHomeFragment {

    private static final String TAG = FirstRunFragment.class.getSimpleName();

    @Override
    protected void doCustomization() {
        if (mDownloadButton != null) {
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }

        if (mCreateNewFeed != null) {
            mCreateNewFeed.setVisibility(View.GONE);
        }
        if (mXXBtn != null) {
            mXXBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal is stored before the activity finishes, so the setting persists
                    // even though the screen closes right after.
                    BaseHomeFragment.HomePageSetting.getInstance(mActivity).setDownloadZoeRemoved(true);
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            });
        }
    }
}
