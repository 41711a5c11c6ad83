/*
 * View click handler that points a supplied intent at DispatcherActivity and starts it from the
 * main activity.
 */
package com.htc.trimslow.activity;

import android.content.Intent;
import android.view.View;

class DispatchClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Intent intent;

    DispatchClickListener(MainActivity context, Intent i) {
        activity = context;
        intent = i;
    }

    @Override
    public void onClick(View arg0) {
        // The intent is changed in place, so any target set on it earlier is replaced.
        intent.setClass(activity, DispatcherActivity.class);
        activity.startActivity(intent);
    }
}
