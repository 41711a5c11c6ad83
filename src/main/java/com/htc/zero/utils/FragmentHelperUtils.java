package com.htc.zero.utils;

import android.content.Context;

import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.fragment.helper.FragmentHelper;

/**
 * The fragment helper of the home screen, for pages hosted by ZeroMainActivity; null elsewhere.
 */
public final class FragmentHelperUtils {

    private FragmentHelperUtils() {
    }

    public static FragmentHelper getFragmentHelper(Context context) {
        return context instanceof ZeroMainActivity ? ((ZeroMainActivity) context).getFragmentHelper() : null;
    }
}
