package com.htc.cs.pns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;

/**
 * Broadcasts of the push client: push messages to the apps they are for, and the outcome of
 * registration, update and unregistration.
 */
public class BroadcastUtils {

    /** Action of a push message delivered to an app (the payload is in the extras). */
    public static final String ACTION_MESSAGE = "com.htc.cs.pushclient.MESSAGE";

    private static Logger sLogger = Logger.getLogger(BroadcastUtils.class);

    /**
     * Sends the payload to each package of the comma-separated list.
     */
    public static void deliverMessages(Context context, String apps, Bundle extras) {
        for (String app : apps.split(",")) {
            app = app.trim();
            if (TextUtils.isEmpty(app)) continue;
            Intent intent = new Intent(ACTION_MESSAGE);
            intent.setPackage(app);
            if (extras != null) intent.putExtras(extras);
            sLogger.debugS("Deliver message to ", app, ": ", extras);
            context.sendBroadcast(intent);
        }
    }

    public static void registrationSuccessed(Context context) {
        send(context, "com.htc.cs.pushclient.REGISTRATION_SUCCESSED", null);
    }

    public static void registrationFailed(Context context, String reason) {
        send(context, "com.htc.cs.pushclient.REGISTRATION_FAILED", reason);
    }

    public static void updateSuccessed(Context context) {
        send(context, "com.htc.cs.pushclient.UPDATE_SUCCESSED", null);
    }

    public static void updateFailed(Context context, String reason) {
        send(context, "com.htc.cs.pushclient.UPDATE_FAILED", reason);
    }

    public static void unregistrationSuccessed(Context context) {
        send(context, "com.htc.cs.pushclient.UNREGISTRATION_SUCCESSED", null);
    }

    public static void unregistrationFailed(Context context, String reason) {
        send(context, "com.htc.cs.pushclient.UNREGISTRATION_FAILED", reason);
    }

    private static void send(Context context, String action, String reason) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (reason != null) intent.putExtra("com.htc.cs.pushclient.REASON", reason);
        sLogger.debug(action, reason == null ? "" : ": " + reason);
        context.sendBroadcast(intent);
    }
}
