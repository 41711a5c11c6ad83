/*
 * Fragment that serves as the preview player factory, returning a new ZeroEditingPreviewPlayerImpl
 * on every call and ignoring the context.
 */
package com.htc.zeroediting;

import android.app.Fragment;
import android.content.Context;

public class ZeroEditingPreviewPlayerFactoryImpl extends Fragment implements ZeroEditingPreviewPlayerFactory {
    public ZeroEditingPreviewPlayerFactoryImpl() {
    }

    @Override
    public ZeroEditingPreviewPlayerImpl getPreviewPlayer(Context context) {
        return new ZeroEditingPreviewPlayerImpl();
    }
}
