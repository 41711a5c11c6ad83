/*
 * Chooses the list divider for a row from the type of that row and the row after it.
 */
package com.htc.zero.adapter;

import com.htc.lib1.cc.widget.IDividerController;
import com.htc.zero.fragment.ShareViewerLayoutFragment$ShareViewItem;

class ShareViewerDividerController implements IDividerController {
	final IndividualShareViewerAdapter adapter;

    ShareViewerDividerController(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	/**
	 * Returns 1 by default. Returns 0 when the item at position or at position + 1 exists and has
	 * type 8, 9, 15 or 16. For example, if item 4 has type 9, then positions 3 and 4 both get 0.
	 * Each bounds check against getCount keeps the last row from reading past the end.
	 */
	public int getDividerType(int position) {
		int type = 1;
		if (adapter.mList != null) {
			if (adapter.getCount() > position && (adapter.getItem(position) != null)) {
				ShareViewerLayoutFragment$ShareViewItem item = (ShareViewerLayoutFragment$ShareViewItem) adapter.getItem(position);
				if ((item != null && item.getType() == 8)
						|| item.getType() == 9
						|| item.getType() == 15
						|| item.getType() == 16) {
					type = 0;
				}
			}
			if (adapter.getCount() > (position + 1) && (adapter.getItem(position + 1) != null)) {
				ShareViewerLayoutFragment$ShareViewItem item = (ShareViewerLayoutFragment$ShareViewItem) adapter.getItem(position + 1);
				if ((item != null && item.getType() == 8)
						|| item.getType() == 9
						|| item.getType() == 15
						|| item.getType() == 16) {
					type = 0;
				}
			}
		}
		return type;
	}

}
