package com.htc.zero.videomanager;

import android.content.Context;

/**
 * Told by VolumeChangedHelper when the system volume of a stream changes.
 */
public interface VolumeChangedListener {
    void onBroadcastVolumeChanged(Context context, int streamType, int volume);
}
