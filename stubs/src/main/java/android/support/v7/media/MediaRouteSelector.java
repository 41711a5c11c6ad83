// Stand-in for the support library's mediarouter-v7 (not served as a jar): which routes a caller wants.
package android.support.v7.media;

public final class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector();
}
