// Stand-in for the support library's mediarouter-v7 (ProGuard name f = MediaRouteControllerDialogFragment): a plain dialog fragment.
package android.support.v7.app;

import android.app.DialogFragment;

public class f extends DialogFragment {
}
