/*
 * Works in two parts: an instance registers one receiver for the volume-changed broadcast and
 * forwards its stream type and value, while static helpers store the mute flag and read or set the
 * music-stream volume through AudioManager. Register and unregister are meant to be paired; after
 * unregistering, registering again creates a new receiver.
 */
package com.htc.zero.videomanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * Keeps the mute state of the video previews in the preferences, reads and sets the system media
 * volume, and passes system volume changes to a listener while registered.
 */
public class VolumeChangedHelper {
    private static final String TAG = "VolumeChangedHelper";
    private static final String PREF_NAME = "zero_video_volume";
    private static final String KEY_MUTE = "mute";
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    private final Context mContext;
    private final VolumeChangedListener mListener;
    /**
     * Non-null only from a successful register until the next unregister, which is what stops a
     * second registration.
     */
    private BroadcastReceiver mReceiver = null;

    public VolumeChangedHelper(Context context, VolumeChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void registerBroadcaseReceiver() {
        if (mReceiver != null || mContext == null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mListener != null && intent != null) {
                    // A missing extra reaches the listener as -1, for the stream type and for the
                    // volume alike.
                    mListener.onBroadcastVolumeChanged(context, intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1),
                            intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE, -1));
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterBroadcaseReceiver() {
        if (mReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unregisterBroadcaseReceiver: " + e.getMessage());
            }
        }
        mReceiver = null;
    }

    public static void saveMuteToPreferences(Context context, boolean isMute) {
        context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(KEY_MUTE, isMute).apply();
    }

    public static boolean readMuteFromPreferences(Context context) {
        // With nothing saved yet, previews start unmuted.
        return context.getSharedPreferences(PREF_NAME, 0).getBoolean(KEY_MUTE, false);
    }

    public static int getSystemMediaVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the volume reads as 0, which raiseSystemMediaVolume then takes
        // as silent and tries to raise.
        return am != null ? am.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public static void setSystemMediaVolume(Context context, int volume) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Flags 0 change the volume without showing the system volume panel or playing a
            // sound.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Unmuting while the media volume is 0 raises it one step so the video can be heard.
     */
    public static void raiseSystemMediaVolume(Context context, boolean isMute) {
        if (!isMute && getSystemMediaVolume(context) == 0) {
            setSystemMediaVolume(context, 1);
        }
    }
}
