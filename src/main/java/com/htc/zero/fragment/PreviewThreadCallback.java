/*
 * Executes the preview thread's work on its looper: each message code from 0 to 4 calls the
 * matching step on the thread. Codes 0 and 4 take the activity from the weak reference, which may
 * be null by then, and unknown codes are ignored.
 */
package com.htc.zero.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

class PreviewThreadCallback implements Handler.Callback {
    final CollaborationViewerFragment$ZeroPreviewThread thread;

    PreviewThreadCallback(CollaborationViewerFragment$ZeroPreviewThread thread) {
        this.thread = thread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                this.thread.setPlayer(this.thread.activityRef.get());
                break;
            }
            case 1: {
                this.thread.loadProject(((String) msg.obj));
                break;
            }
            case 2: {
                this.thread.previewPlay(((TextureView) msg.obj));
                break;
            }
            case 3: {
                this.thread.releaseResource();
                break;
            }
            case 4: {
                this.thread.freePlayer(this.thread.activityRef.get());
                break;
            }
        }
        // Returning false lets Handler.dispatchMessage also call the handler's own handleMessage,
        // which does nothing for a plain Handler.
        return false;
    }
}
