/*
 * Forwards list item clicks to the fragment, passing the adapter's item id for the position rather
 * than the position itself.
 */
package com.htc.videohighlights.fragment;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    private final MainPageFragment fragment;

    ItemClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on row views that are disabled are ignored.
        if (view.isEnabled()) {
            this.fragment.handleListViewClick((int) parent.getAdapter().getItemId(position));
        }
    }
}
