/*
 * Cast manager singleton built on the library's VideoCastManager, adding a custom route dialog, a
 * custom notification service, a hidden global mini controller and a ready flag. initialize
 * creates the one instance and also stores it in the inherited mCastManager field; getInstance and
 * the static helpers return null or false until initialize has run. A consumer registered in the
 * constructor sets bIsCastReadyToPlay on connect, clears it on disconnect or connection failure,
 * and triggers a one-time BI event when a cast device is detected.
 */
package com.htc.zero.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cast.dialog.video.VideoMediaRouteDialogFactory;
import com.htc.zero.cast.notification.ZeroVideoCastNotificationService;
import com.htc.zero.utils.Logger;

import java.util.HashMap;

public class ZeroVideoCastManager extends VideoCastManager {

    static final String TAG = ZeroVideoCastManager.class.getSimpleName();

    private static ZeroVideoCastManager sInstance;
    private ZeroMiniController mGlobalMiniController;
    /**
     * True from onConnected until the next onDisconnected or onConnectionFailed; read through
     * isCastReadyToPlay.
     */
    boolean bIsCastReadyToPlay;

    protected ZeroVideoCastManager(Context context, String applicationId, Class<?> targetActivity,
            String dataNamespace) {
        super(context, applicationId, targetActivity, dataNamespace);

        addVideoCastConsumer(new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata,
                    String sessionId, boolean wasLaunched) {
                super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
                Logger.debug(TAG, "[VideoCastConsumer][onApplicationConnected]");
            }

            @Override
            public void onConnected() {
                super.onConnected();
                Logger.debug(TAG, "[VideoCastConsumer][onConnected]");
                bIsCastReadyToPlay = true;
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                Logger.debug(TAG, "[VideoCastConsumer][onDisconnected]");
                bIsCastReadyToPlay = false;
            }

            // The flag is cleared before the library's handling runs, and that handling's result
            // is returned unchanged.
            @Override
            public boolean onConnectionFailed(ConnectionResult result) {
                Logger.error(TAG, "[VideoCastConsumer][onConnectionFailed]");
                bIsCastReadyToPlay = false;
                return super.onConnectionFailed(result);
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {
                Logger.error(TAG, "[VideoCastConsumer][onFailed] resourceID = " + resourceId
                        + " ,statusCode = " + statusCode);
                super.onFailed(resourceId, statusCode);
            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo routeInfo) {
                super.onCastDeviceDetected(routeInfo);
                Logger.debug(TAG, "[VideoCastConsumer][onCastDeviceDetected]");
                // sendReadyLog keeps its own once-only flag, so repeated detections send at most
                // one event.
                sendReadyLog();
            }
        });

        // Created hidden and registered with the library once per manager instance;
        // getGlobalMiniController exposes it.
        mGlobalMiniController = new ZeroMiniController(context, null);
        mGlobalMiniController.setVisibility(View.GONE);
        addMiniController(mGlobalMiniController);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. A failed Play Services
     * check is only logged and the instance is still created. Later calls return the existing
     * instance and ignore their arguments.
     */
    public static synchronized ZeroVideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity,
            String dataNamespace) {
        if (sInstance == null) {
            Logger.debug(TAG, "New instance of VideoCastManager is created");
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                Logger.error(TAG, "Couldn't find the appropriate version of Google Play Services");
            }

            sInstance = new ZeroVideoCastManager(context, applicationId, null, null);
            mCastManager = sInstance;
            mCastManager.enableFeatures(4);
        }

        return sInstance;
    }

    public static ZeroVideoCastManager getInstance() {
        return sInstance;
    }

    @Override
    protected MediaRouteDialogFactory getMediaRouteDialogFactory() {
        return new VideoMediaRouteDialogFactory();
    }

    @Override
    protected Class<?> getCustomizedNotificationServiceClass() {
        return ZeroVideoCastNotificationService.class;
    }

    public static MiniController getGlobalMiniController() {
        return sInstance != null ? sInstance.mGlobalMiniController : null;
    }

    public static boolean isCastReadyToPlay() {
        return sInstance != null ? sInstance.bIsCastReadyToPlay : false;
    }

    /**
     * Sends the BI event with action "ready" only if AppValues reports it unsent and the call
     * comes from the main process; the flag is set before sending, so the event goes out at most
     * once while that flag stays set.
     */
    final void sendReadyLog() {
        if (!AppValues.mSentChromeCastReadyBiLog
                && AppValues.isMainProcess(mContext)) {

            AppValues.mSentChromeCastReadyBiLog = true;

            HashMap<String, Object> map = new HashMap<String, Object>(1);
            map.put("action", "ready");
            BiUtils.sendBiData("chromecast", map);
        }
    }

}
