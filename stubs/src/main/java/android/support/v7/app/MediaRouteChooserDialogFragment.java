// Stand-in for the support library's mediarouter-v7 (not served as a jar): the route chooser dialog's base, holding its selector.
package android.support.v7.app;

import android.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;

    public MediaRouteSelector getRouteSelector() {
        return mSelector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }
}
