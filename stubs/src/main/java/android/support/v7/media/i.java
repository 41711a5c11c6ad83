// Stand-in for the support library's mediarouter-v7 (ProGuard name i = MediaRouter.Callback): route events, all no-ops.
package android.support.v7.media;

public abstract class i {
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
