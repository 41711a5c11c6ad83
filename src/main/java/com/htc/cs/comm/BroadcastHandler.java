package com.htc.cs.comm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Handles one broadcast given to an AbstractThreadedBroadcastReceiver.
 */
public interface BroadcastHandler {

    void handle(Context context, String action, Uri data, Bundle extras);
}
