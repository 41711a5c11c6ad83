/*
 * Forwards Cast connection events from the companion library to the owning share-viewer fragment.
 * Most overrides call the base implementation and log the event, and a few also act on the
 * fragment. A completed connection asks the fragment to launch casting, and a failed application
 * connection falls back to local playback. Device disconnection, application disconnection and
 * suspension all post message 21 to the fragment's UI handler. The fragment is reached directly
 * through its package-visible fields, never through an interface.
 */
package com.htc.zero.fragment;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.htc.zero.utils.LogHelper;

/**
 * Cast connection callbacks for the share viewer
 */
class CastCallback  extends VideoCastConsumerImpl {
    
    /**
     * Owning fragment, set once by the constructor and dereferenced without a null check in every
     * handler that uses it.
     */
    ShareViewerLayoutFragment fragment;
    
    CastCallback(ShareViewerLayoutFragment parent) {
        fragment = parent;
    }
    
    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
            boolean wasLaunched) {
        super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
    }
    
    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        super.onRemoteMediaPlayerStatusUpdated();
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onRemoteMediaPlayerStatusUpdated]");
    }
    
    @Override
    public void onConnected() {
        super.onConnected();
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onConnected]");
        // The fragment decides whether Cast is ready and launches; this runs only after the base
        // class has processed the connection.
        fragment.launchCastIfCastIsReady();
    }
    
    @Override
    public void onDisconnected() {
        super.onDisconnected();
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onDisconnected]");
        // The handler may be null, and then no UI update is posted at all. Removing any pending 21
        // before sending leaves at most one queued from this path, so bursts of disconnect events
        // collapse into one UI update.
        if (fragment.mUIUpdateHandler != null) {
            if (fragment.mUIUpdateHandler.hasMessages(21)) {
                fragment.mUIUpdateHandler.removeMessages(21);
            }
            fragment.mUIUpdateHandler.sendEmptyMessage(21);
        }
    }
    
    @Override
    public boolean onApplicationConnectionFailed(int errorCode) {
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                "[CastConsumer][onApplicationConnectionFailed] errorCode = " + errorCode);
        // Fall back to local playback
        fragment.playVideo();
        // Local playback is started before the base result is returned unchanged, so the fallback
        // happens whatever the library decides about the failure.
        return super.onApplicationConnectionFailed(errorCode);
    }
    
    @Override
    public void onApplicationStatusChanged(String appStatus) {
        super.onApplicationStatusChanged(appStatus);
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                "[CastConsumer][onApplicationStatusChanged] appStatus = " + appStatus);
        // checkConnectivity is used only as a probe. Both exceptions it can throw are logged and
        // swallowed, so a status change never propagates a connectivity error and changes nothing
        // in the UI.
        try {
            fragment.mCastManager.checkConnectivity();
            LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                    "[CastConsumer][onApplicationStatusChanged] checkConnectivity() true");
        } catch (TransientNetworkDisconnectionException e1) {
            LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                    "[CastConsumer][onApplicationStatusChanged] checkConnectivity() false " + e1);
        } catch (NoConnectionException e1) {
            LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                    "[CastConsumer][onApplicationStatusChanged] checkConnectivity() false " + e1);
        }
    }
    
    @Override
    public void onApplicationDisconnected(int errorCode) {
        super.onApplicationDisconnected(errorCode);
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                "[CastConsumer][onApplicationDisconnected] errorCode = "
                        + errorCode);
        // Same collapse-to-one posting of message 21 as onDisconnected, done after the base class
        // has handled the disconnection.
        if (fragment.mUIUpdateHandler != null) {
            if (fragment.mUIUpdateHandler.hasMessages(21)) {
                fragment.mUIUpdateHandler.removeMessages(21);
            }
            fragment.mUIUpdateHandler.sendEmptyMessage(21);
        }
    }
    
    @Override
    public void onApplicationStopFailed(int errorCode) {
        super.onApplicationStopFailed(errorCode);
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG,
                "[CastConsumer][onApplicationStopFailed] errorCode = " + errorCode);
    }
    
    @Override
    public void onFailed(int resourceId, int statusCode) {
        // Unlike most overrides, this one skips the base implementation, and the failure is only
        // logged at info level.
        LogHelper.logInfo(ShareViewerLayoutFragment.TAG, "[CastConsumer][onFailed] resourceID = "
                        + resourceId + " ,statusCode = " + statusCode);
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onConnectionSuspended] cause: " + cause);
        // For the UI, suspension is treated like a full disconnect by posting message 21, and the
        // base implementation is likewise not called.
        if (fragment.mUIUpdateHandler != null) {
            if (fragment.mUIUpdateHandler.hasMessages(21)) {
                fragment.mUIUpdateHandler.removeMessages(21);
            }
            fragment.mUIUpdateHandler.sendEmptyMessage(21);
        }
    }
    
    @Override
    public void onConnectivityRecovered() {
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onConnectivityRecovered]");
    }
    
    @Override
    public void onCastDeviceDetected(RouteInfo info) {
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onCastDeviceDetected] RouteInfo = " + info);
    }
    
    @Override
    public void onReconnectionStatusChanged(int status) {
        LogHelper.logDebug(ShareViewerLayoutFragment.TAG, "[CastConsumer][onReconnectionStatusChanged] status = " + status);
    }
    
}
