/*
 * Classifies key codes as media keys and hands out one shared dialog key listener built on that
 * test, which the dialogs here attach so play, pause and headset keys do nothing while they are
 * open.
 */
package com.htc.videohighlights.fragment.remote;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteController {
    private static String LOG_TAG = RemoteController.class.getSimpleName();
    
    public static boolean isMediaKeyCode(final int keyCode) {
        boolean isMedia = false;

        // Four codes count as media keys; every other key, back included, returns false and keeps
        // its normal handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                Log.d(LOG_TAG, "KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
                isMedia = true;
                break;
            default:
                isMedia = false;
                break;
        }

        return isMedia;
    }
    
    /**
     * Holds no state, so one instance serves every dialog.
     */
    private static DialogInterface.OnKeyListener sMediaKeyListener = new MediaKeyListener();
    
    public static DialogInterface.OnKeyListener getMediaKeyListener() {
        return sMediaKeyListener;
    }
}
