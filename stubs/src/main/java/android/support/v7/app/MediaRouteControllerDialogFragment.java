// Stand-in for the support library's mediarouter-v7 (not served as a jar): the route controller dialog's base, a plain dialog fragment.
package android.support.v7.app;

import android.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {
}
