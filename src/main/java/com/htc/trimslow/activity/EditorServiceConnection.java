/*
 * Links the activity to the editor service client. On connect it registers the activity's task
 * listener and reloads any previous task. On disconnect it asks the client to reconnect.
 */
package com.htc.trimslow.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.htc.trimslow.utils.Log;

class EditorServiceConnection implements ServiceConnection {
    final BaseVideoEditorActivity activity;

    EditorServiceConnection(BaseVideoEditorActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(BaseVideoEditorActivity.TAG, "+++ onServiceConnected()");
        // The listener is set before loadPreviousTask, so callbacks for the reloaded task already
        // have a receiver.
        this.activity.mVideoEditorServiceClient.setTaskListener(this.activity.mVideoEditorListener);
        this.activity.loadPreviousTask();
        Log.d(BaseVideoEditorActivity.TAG, "--- onServiceConnected()");
    }

    public void onServiceDisconnected(ComponentName name) {
        Log.d(BaseVideoEditorActivity.TAG, "+++ onServiceDisconnected()");
        // An unexpected disconnect triggers an immediate reconnect through the client.
        this.activity.mVideoEditorServiceClient.reconnect();
        Log.d(BaseVideoEditorActivity.TAG, "--- onServiceDisconnected()");
    }
}
