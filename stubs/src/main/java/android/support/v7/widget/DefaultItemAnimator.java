// Stand-in for the Android support library v7 RecyclerView (AAR only): DefaultItemAnimator, add/remove animation timings.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
