// Stand-in for the Cast Companion Library 1.x (not served): the service behind the cast media notification; the app's subclass does the work.
package com.google.sample.castcompanionlibrary.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VideoCastNotificationService extends Service {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.sample.castcompanionlibrary.action.toggleplayback";
    public static final String ACTION_STOP = "com.google.sample.castcompanionlibrary.action.stop";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
