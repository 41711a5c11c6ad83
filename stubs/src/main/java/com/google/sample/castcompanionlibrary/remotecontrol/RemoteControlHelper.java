// Stand-in for the Cast Companion Library 1.x (not served): registers lock-screen controls with the audio manager; nothing to register here.
package com.google.sample.castcompanionlibrary.remotecontrol;

import android.media.AudioManager;

public class RemoteControlHelper {
    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
    }
}
