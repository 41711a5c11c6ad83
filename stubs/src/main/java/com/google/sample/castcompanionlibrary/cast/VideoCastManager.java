// Stand-in for the Cast Companion Library 1.x (not served): the cast session manager. There is no
// cast device here, so it never connects: route discovery finds none, media loads are refused and
// remote calls throw NoConnectionException. Consumers and mini controllers are kept.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.MediaRouteDialogFactory;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.notification.VideoCastNotificationService;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager {
    protected static VideoCastManager mCastManager;

    protected final Context mContext;
    protected final String mApplicationId;
    private final Set<IVideoCastConsumer> mConsumers = new LinkedHashSet<IVideoCastConsumer>();
    private final Set<MiniController> mMiniControllers = new LinkedHashSet<MiniController>();
    private int mUiCounter;
    private int mFeatures;

    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mContext = context;
        mApplicationId = applicationId;
    }

    public void enableFeatures(int features) {
        // This only stores the flags, and nothing here reads them; the library checks them before
        // it shows the cast notification or the lock-screen controls.
        mFeatures = features;
    }

    protected MediaRouteDialogFactory getMediaRouteDialogFactory() {
        return MediaRouteDialogFactory.getDefault();
    }

    protected Class<?> getCustomizedNotificationServiceClass() {
        return VideoCastNotificationService.class;
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId, Activity activity) {
        // The route button shows only while a cast route is available, and none ever is here.
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setVisible(false);
        }
        return item;
    }

    public void addMiniController(MiniController controller) {
        mMiniControllers.add(controller);
    }

    public void addVideoCastConsumer(IVideoCastConsumer consumer) {
        mConsumers.add(consumer);
    }

    public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
        mConsumers.remove(consumer);
    }

    public void incrementUiCounter() {
        // This only counts; in the library the count of visible screens starts and stops route
        // discovery, and this stub runs no discovery.
        mUiCounter++;
    }

    public void decrementUiCounter() {
        mUiCounter--;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void reconnectSessionIfPossible() {
    }

    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public String getDeviceName() {
        return null;
    }

    public MediaInfo getCachedMediaInfo() {
        return null;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public int getPlaybackStatus() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return 0;
    }

    public boolean loadMediaInfoIfPossible(MediaInfo media, boolean autoPlay, int position, JSONObject customData) {
        return false;
    }

    public void togglePlayback() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void disconnect() {
        // This only calls onDisconnected on a copy of the consumers, so a consumer may remove
        // itself; the library also ends the cast session first.
        for (IVideoCastConsumer consumer : mConsumers.toArray(new IVideoCastConsumer[0])) {
            consumer.onDisconnected();
        }
    }
}
