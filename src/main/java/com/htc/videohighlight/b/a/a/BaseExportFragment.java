package com.htc.videohighlight.b.a.a;

import android.app.Fragment;

/**
 * Base fragment of the export screens (CancelExportFragment).
 */
public abstract class BaseExportFragment extends Fragment {
}
