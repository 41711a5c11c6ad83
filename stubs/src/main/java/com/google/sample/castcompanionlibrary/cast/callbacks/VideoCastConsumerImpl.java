// Stand-in for the Cast Companion Library 1.x (not served): no-op base of the cast session callbacks.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public class VideoCastConsumerImpl implements IVideoCastConsumer {
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public boolean onApplicationConnectionFailed(int errorCode) {
        return true;
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onApplicationStopFailed(int errorCode) {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onConnected() {
    }

    public boolean onConnectionFailed(ConnectionResult result) {
        return true;
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onDisconnected() {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onReconnectionStatusChanged(int status) {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
