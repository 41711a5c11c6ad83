package com.htc.zeroediting;

import android.content.Context;

/**
 * Makes the preview player; ZeroEditingPreviewPlayerLoader loads the implementation by name.
 */
public interface ZeroEditingPreviewPlayerFactory {

    Object getPreviewPlayer(Context context);
}
