// Stand-in for the Cast Companion Library 1.x (not served): the cast session callbacks.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * The library's consumer interface has more callbacks than this one, among them volume, metadata
 * and data-message ones.
 */
public interface IVideoCastConsumer {
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    boolean onApplicationConnectionFailed(int errorCode);

    void onApplicationDisconnected(int errorCode);

    void onApplicationStatusChanged(String appStatus);

    void onApplicationStopFailed(int errorCode);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onConnected();

    boolean onConnectionFailed(ConnectionResult result);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onDisconnected();

    void onFailed(int resourceId, int statusCode);

    void onReconnectionStatusChanged(int status);

    void onRemoteMediaPlayerStatusUpdated();
}
