/*
 * Handles JPush broadcasts. Registration and unregistration events only log the id, and a received
 * custom message is unpacked from the JSON in EXTRA_EXTRA. That JSON must carry a non-empty
 * "__apps" target list. The other top-level keys become string entries in a Bundle, passed with
 * the list to BroadcastUtils.deliverMessages. Any other action is logged as unhandled.
 */
package com.htc.cs.pns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.htc.cs.logging.Logger;
import com.htc.cs.pns.BroadcastUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver extends BroadcastReceiver {
    private Logger mLogger = Logger.getLogger(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.verboseS(intent);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            mLogger.debugS("Registration Id: ", registrationId);
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            // The unregister event is read from the same registration-id extra.
            String message = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            mLogger.debugS("UnRegistration Id: ", message);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            mLogger.debugS("Message: ", extra);

            try {
                JSONObject jsonObject = new JSONObject(extra);
                // A missing "__apps" raises JSONException, which is logged below. The value is
                // captured before the loop strips all "__" keys.
                String apps = jsonObject.getString("__apps");

                if (TextUtils.isEmpty(apps)) {
                    mLogger.error("Insufficient message content: Receiver apps list was empty.");
                } else {
                    Bundle bundle = new Bundle();

                    for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
                        String key = (String) iter.next();

                        // Example: {"__apps":"x","n":"1","__ts":"5"} delivers a Bundle with only
                        // n=1 to x.
                        if (key.startsWith("__")) {
                            iter.remove();
                        } else {
                            // Values are read with getString, so every Bundle entry is a string.
                            bundle.putString(key, jsonObject.getString(key));
                        }
                    }

                    BroadcastUtils.deliverMessages(context, apps, bundle);
                }
            } catch (JSONException e) {
                mLogger.error(e);
            }
        } else {
            mLogger.error("Unhandled intent: ", intent);
        }
    }
}
