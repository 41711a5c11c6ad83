/*
 * Turns a Baidu push broadcast into a delivery. The JSON in the message_string extra must name its
 * targets under "__apps", and every other top-level key becomes a string entry in a Bundle. That
 * Bundle is handed with the target list to BroadcastUtils.deliverMessages. Other actions and
 * malformed JSON are only logged.
 */
package com.htc.cs.pns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;
import com.htc.cs.pns.BroadcastUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMessageReceiver extends BroadcastReceiver {
    private Logger mLogger = Logger.getLogger(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.verboseS(intent);

        if ("com.baidu.android.pushservice.action.MESSAGE".equals(intent.getAction())) {
            String message = intent.getStringExtra("message_string");
            mLogger.debugS("Message: ", message);

            try {
                JSONObject jsonObject = new JSONObject(message);
                // getString throws JSONException when "__apps" is absent, and the catch below logs
                // it. The value is read before the loop, since the loop drops every "__" key.
                String apps = jsonObject.getString("__apps");

                if (TextUtils.isEmpty(apps)) {
                    mLogger.error("Insufficient message content: Receiver apps list was empty.");
                } else {
                    Bundle bundle = new Bundle();

                    for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
                        String key = (String) iter.next();

                        // Example: {"__apps":"x","title":"Hi"} yields a Bundle holding only
                        // title=Hi, delivered to x.
                        if (key.startsWith("__")) {
                            iter.remove();
                        } else {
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
