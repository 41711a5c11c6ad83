/*
 * Inflates the same list layout the find-friends guide uses and fills its list with an
 * ItemLoadingAdapter, built from the activity and a count of 3, instead of real rows. The layout
 * is inflated against container without attaching, so the returned view's layout params come from
 * container and the fragment manager adds the view itself.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.collaborate.ShareUtils.ItemLoadingAdapter;

public class LoadingFragment extends Fragment {
    private static final String TAG = "[" + AppValues.TAG + "][" + LoadingFragment.class.getSimpleName() + "]";

    private HtcListView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.find_friends_guide, container, false);
        mEmptyView = (HtcListView) v.findViewById(R.id.id_suggested_followers_list_view);
        mEmptyView.setAdapter(new ItemLoadingAdapter(getActivity(), 3));
        return v;
    }
}
