/*
 * Turns incoming broadcasts into service start requests. A media-button key event is mapped to the
 * toggle-playback or stop action, and any other broadcast keeps its own action string. Only those
 * two actions start ZeroVideoCastNotificationService; any other key or action is logged and
 * dropped.
 */
package com.htc.zero.cast.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.google.sample.castcompanionlibrary.notification.VideoCastNotificationService;
import com.htc.zero.cast.notification.ZeroVideoCastNotificationService;

/**
 * Media buttons of the cast lock-screen controls: play/pause toggles the cast playback, stop ends
 * it, through ZeroVideoCastNotificationService.
 */
public class ZeroVideoIntentReceiver extends BroadcastReceiver {

    static final String TAG = ZeroVideoIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-down half of a press is handled, so a press, which sends both down and
            // up, triggers one action rather than two. A media-button intent with no key event
            // also ends here.
            if (key == null || key.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            // Keys other than play/pause and stop leave action null, which matches neither action
            // below and is only logged.
            if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                action = VideoCastNotificationService.ACTION_TOGGLE_PLAYBACK;
            } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                action = VideoCastNotificationService.ACTION_STOP;
            }
        } else {
            // A broadcast that is not a media-button event may already carry one of the two
            // actions directly, and its action string passes through unchanged.
            action = intent.getAction();
        }
        Log.d(TAG, "onReceive " + action);
        // equals is called on the constant, so a null action fails the test without an exception.
        if (VideoCastNotificationService.ACTION_TOGGLE_PLAYBACK.equals(action)
                || VideoCastNotificationService.ACTION_STOP.equals(action)) {
            context.startService(new Intent(action, null, context, ZeroVideoCastNotificationService.class));
        }
    }
}
