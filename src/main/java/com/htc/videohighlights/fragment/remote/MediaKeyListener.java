/*
 * Dialog key listener that reports media and headset-hook keys as handled, so a dialog using it
 * ignores them.
 */
package com.htc.videohighlights.fragment.remote;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MediaKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        
        return RemoteController.isMediaKeyCode(keyCode);
    }

}
