/*
 * Turns a collaboration-share broadcast into a call that starts the share service. It checks the
 * action and the extras, then reads the title, description, privacy flag, share URI, friend list,
 * clip list and optional destination and phone lists. It packs the text fields into a
 * DelayPostHelper.PostInfo and passes everything, along with the original intent, to
 * IntentHelper.launchShareService.
 */
package com.htc.zero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.htc.zero.app.AppValues;

import java.util.ArrayList;

public class ShareRemixReceiver extends BroadcastReceiver {

    private static final String TAG = "[" + AppValues.TAG + "][" + ShareRemixReceiver.class.getSimpleName() + "]";

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "intent.getAction()");
        // Any other action is ignored, so the receiver does nothing for unrelated broadcasts.
        if (!"com.htc.zero.COLLABORATION_SHARE_CLIPS_UPDATED".equals(intent.getAction())) {
            return;
        }

        Bundle bundle = intent.getExtras();

        // Without extras there is nothing to post, so no service is started.
        if (bundle == null) {
            Log.w(TAG, "null Bundle");
            return;
        }

        //get post data
        String desc2 = bundle.getString("share_description", "");
        // The two-argument getString returns "" both when the key is missing and when it maps to
        // null.
        String title = bundle.getString("title", "");
        Boolean sharePrivate = bundle.getBoolean("share_private", false);
        String shareUri =  bundle.getString("share_uri", "");
        
        //get friend list
		ArrayList friendList = (ArrayList) intent.getExtras().getSerializable("share_friend_list");
        
		//get clips list
        ArrayList<Parcelable> clipAry = intent.getExtras().getParcelableArrayList("share_play_list");
        // Copies the parcelables into an untyped list, which is the form launchShareService takes.
        ArrayList clipList = new ArrayList();
        for(int i=0; i < clipAry.size(); i++){
            clipList.add(clipAry.get(i));
        }
        
        DelayPostHelper.PostInfo postInfo = new DelayPostHelper.PostInfo();
        postInfo.setTitle(title);
        postInfo.setContent(desc2);
        if (shareUri != null) {
        	postInfo.setFileUri(shareUri);
        }
        // Destination and phone lists are optional; PostInfo is only given them when the broadcast
        // carries them.
        ArrayList<String> share_dest_list = intent.getStringArrayListExtra("share_dest_list");
        if (share_dest_list != null) {
        	postInfo.setShareDest(share_dest_list);
        }
        ArrayList<String> phoneList = intent.getStringArrayListExtra("share_phone_list");
        if (phoneList != null) {
            postInfo.setMessageContactList(phoneList);
        }

        // start service
        IntentHelper.launchShareService(context.getApplicationContext(),
                intent, friendList, clipList, title, desc2, sharePrivate, postInfo);
    }
}
