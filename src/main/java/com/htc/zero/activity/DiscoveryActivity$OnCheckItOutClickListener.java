/*
 * Handles a tap on the check-it-out button by sending a BiUtils "next" event that carries the
 * discovery view's max page as a string, then closing the activity with RESULT_OK.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.view.View;

import com.htc.zero.bi.BiUtils;

import java.util.HashMap;

class DiscoveryActivity$OnCheckItOutClickListener implements View.OnClickListener {

    final DiscoveryActivity activity;

    DiscoveryActivity$OnCheckItOutClickListener(DiscoveryActivity context){
        this.activity = context;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, Object> obj = new HashMap<String, Object>(1);
        obj.put("max_page", Integer.toString(activity.mDiscoveryView.getBiMaxPage()));
        BiUtils.sendBiData("oobe", "discovery", "next", obj);
        activity.finishDiscovery(Activity.RESULT_OK);
    }
}
