/*
 * Receives an install broadcast whose "referrer" extra carries an invitation and, when both ids
 * parse, stores the invitation through NotificationHelper. onReceive saves the context, parseId
 * fills the collaborateId and inviteId fields, and writeToDb reads those fields, so writeToDb is
 * called only after parseId returns true.
 */
package com.htc.zero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.logdata.NotificationHelper;

import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "[" + AppValues.TAG + "][" + InstallReceiver.class.getSimpleName() + "]";

    private Context mContext;
    private String collaborateId;
    private String inviteId;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String referrer = intent.getStringExtra("referrer");
        if (parseId(referrer))
            writeToDb();
    }

    private boolean parseId(String rawReferrer) {
        boolean hasId = false;
        try {
            if (TextUtils.isEmpty(rawReferrer)) {
                Log.d(TAG, "empty raw referrer string");
                return false;
            }

            // Decoding happens before splitting, so encoded separators such as %26 and %3D act as
            // real separators.
            String sReferrer = URLDecoder.decode(rawReferrer, "UTF-8");
            if (TextUtils.isEmpty(sReferrer)) {
                Log.d(TAG, "get empty referrer string");
                return false;
            }

            // For example, "collaborateId=abc&inviteId=xyz" splits into collaborateId, abc,
            // inviteId and xyz; the keys must appear in that exact order.
            String[] referrer = sReferrer.split("[=&]");

            if (referrer == null
                    || !(referrer.length == 4 && referrer[0].equals("collaborateId") && referrer[2].equals("inviteId"))) {
                Log.d(TAG, "invalid referrer string: " + sReferrer);
                return false;
            }

            collaborateId = referrer[1];
            inviteId = referrer[3];
            // "collaborateId=&inviteId=x" still splits into four parts, with an empty second part,
            // and is rejected here; an empty trailing value is dropped by split and already fails
            // the length check.
            if (collaborateId.isEmpty() || inviteId.isEmpty()) {
                Log.d(TAG, "get empty Ids");
                return false;
            }

            Log.d(TAG, "get Ids, collaborateId=[" + collaborateId + "], inviteId=[" + inviteId + "]");
            hasId = true;
        } catch (Exception e) {
            Log.e(TAG, "parseId fail", e);
        }
        return hasId;
    }

    private void writeToDb() {
        NotificationHelper helper = new NotificationHelper(mContext);
        helper.insertInvitation(collaborateId, inviteId, null);
    }

}
