/*
 * Overrides both hooks of the support MediaRouteDialogFactory so that every request returns a
 * newly built Zero-prefixed fragment. No fragment is cached or shared between calls.
 */
package com.htc.zero.cast.dialog.video;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Gives the cast button the app's own route chooser and controller dialogs.
 */
public class VideoMediaRouteDialogFactory extends MediaRouteDialogFactory {

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        // Builds a new instance on every call, so each dialog the route button opens gets its own
        // fragment.
        return new ZeroMediaRouteChooserDialogFragment();
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new ZeroMediaRouteControllerDialogFragment();
    }
}
