package com.htc.videohighlights.widget;

import android.app.ActionBar;
import android.app.Activity;

import com.htc.lib1.cc.widget.ActionBarExt;

/**
 * ActionBarExt whose custom container is a VHActionBarContainerWrapper. The wrapper is set as the
 * action bar's custom view before ActionBarExt takes it over, so the container shown is the
 * wrapper itself.
 */
public class VHActionBarExt extends ActionBarExt {

    public VHActionBarExt(Activity activity, ActionBar actionBar) {
        super(activity, withWrapper(actionBar));
    }

    private static ActionBar withWrapper(ActionBar actionBar) {
        if (actionBar != null && !(actionBar.getCustomView() instanceof VHActionBarContainerWrapper)) {
            actionBar.setCustomView(new VHActionBarContainerWrapper(actionBar.getThemedContext()),
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        return actionBar;
    }

    /**
     * Null when there is no action bar: the container is then not a wrapper and is never shown.
     */
    public VHActionBarContainerWrapper getCustomContainerWrapper() {
        return getCustomContainer() instanceof VHActionBarContainerWrapper
                ? (VHActionBarContainerWrapper) getCustomContainer() : null;
    }
}
