/*
 * Handles Google Cloud Messaging broadcasts by message type. Send errors and deleted-message
 * notices are only logged. A data message whose "__apps" extra is non-empty has its "__"-prefixed
 * extras stripped, and the rest are passed to BroadcastUtils.deliverMessages.
 */
package com.htc.cs.pns.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.htc.cs.logging.Logger;
import com.htc.cs.pns.BroadcastUtils;

import java.util.Iterator;

public class GCMMessageReceiver extends BroadcastReceiver {
    private Logger mLogger = Logger.getLogger(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.verboseS(intent);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            mLogger.error(intent);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            mLogger.warning(intent);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // Read before the loop below, which removes "__apps" along with every other "__" key.
            String apps = intent.getStringExtra("__apps");

            if (TextUtils.isEmpty(apps)) {
                mLogger.error("Insufficient message content: Receiver apps list was empty.");
            } else {
                // Cannot be null here, since "__apps" was just read from these extras.
                Bundle extras = intent.getExtras();

                for (Iterator<String> iter = extras.keySet().iterator(); iter.hasNext();) {
                    String key = iter.next();

                    if (key.startsWith("__")) {
                        iter.remove();
                    }
                }

                BroadcastUtils.deliverMessages(context, apps, extras);
                // Set only on the delivery path; an empty target list leaves the result code
                // untouched.
                setResultCode(Activity.RESULT_OK);
            }
        } else {
            mLogger.error("Unhandled intent: ", intent);
        }
    }

}
