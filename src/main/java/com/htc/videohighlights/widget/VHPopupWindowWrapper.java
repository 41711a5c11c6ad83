package com.htc.videohighlights.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Popup window showing a list: the adapter goes to the list set as its content view.
 */
public class VHPopupWindowWrapper extends VHPopupBubbleWindow {

    public VHPopupWindowWrapper() {
        super();
    }

    /**
     * Does nothing while the content view is not a list.
     */
    public void setAdapter(ListAdapter adapter) {
        View content = getContentView();
        if (content instanceof AbsListView) {
            ((AbsListView) content).setAdapter(adapter);
        }
    }
}
