/*
 * Handles a tap on the sign-in button by sending a BiUtils "next" event with the discovery view's
 * max page, converted to a string, then finishing the activity with RESULT_OK.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.view.View;

import com.htc.zero.bi.BiUtils;

import java.util.HashMap;

class DiscoveryActivity$OnSignInClickListener implements View.OnClickListener {

    final DiscoveryActivity activity;

    DiscoveryActivity$OnSignInClickListener(DiscoveryActivity context){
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
