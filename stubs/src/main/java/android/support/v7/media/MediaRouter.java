// Stand-in for the support library's mediarouter-v7 (not served as a jar): there is no device to cast to, so
// route discovery finds none and the only route is the phone's own (default, selected) one; its route events
// (Callback) are all no-ops.
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 2;

    private static MediaRouter sInstance;
    private final RouteInfo mDefaultRoute = new RouteInfo("Phone");
    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    /**
     * The context is ignored and any thread may call this, unlike the support library, which
     * allows calls only on the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.singletonList(mDefaultRoute);
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mDefaultRoute;
    }

    /**
     * The selector and flags are ignored, and nothing here ever fires the callback; the support
     * library stores them, merges them for a callback already added, and reports route events.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public static class RouteInfo {
        public static final int PLAYBACK_VOLUME_FIXED = 0;
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;

        private final String mName;

        RouteInfo(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public String getDescription() {
            return null;
        }

        public boolean isDefault() {
            return true;
        }

        public boolean isEnabled() {
            return true;
        }

        public boolean isSelected() {
            return true;
        }

        public boolean isConnecting() {
            return false;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return false;
        }

        public int getVolume() {
            return 0;
        }

        public int getVolumeMax() {
            return 0;
        }

        public int getVolumeHandling() {
            return PLAYBACK_VOLUME_FIXED;
        }

        public void requestSetVolume(int volume) {
        }

        public void requestUpdateVolume(int delta) {
        }

        public void select() {
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        }
    }
}
