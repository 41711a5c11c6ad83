/*
 * A key listener for the loading dialog. It returns true for headset hook and media play, pause
 * and play-pause keys, so those presses are swallowed while the dialog is shown; any other key
 * returns false for normal handling.
 */
package com.htc.zero.utils;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

final class MediaKeyDismissListener implements DialogInterface.OnKeyListener{

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
	    	case KeyEvent.KEYCODE_HEADSETHOOK:
	    	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	    	case KeyEvent.KEYCODE_MEDIA_PLAY:
	    	case KeyEvent.KEYCODE_MEDIA_PAUSE:
	    		Log.d(MainLoading.LOG_TAG, "KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
	            return true;
        }   
        return false;
    }
}
