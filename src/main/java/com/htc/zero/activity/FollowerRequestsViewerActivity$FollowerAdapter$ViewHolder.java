/*
 * Holds the widgets of one built request row, stored as the row's tag so a recycled row can be
 * rebound without building or finding its views again.
 */
package com.htc.zero.activity;

import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;

class FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder
    {
        final FollowerRequestsViewerActivity$FollowerAdapter adapter;
        public HtcIconButton cancelButton;
        public HtcIconButton doneButton;
        public HtcListItemTileImage image;
        public HtcListItem1LineCenteredText name;

        FollowerRequestsViewerActivity$FollowerAdapter$ViewHolder(FollowerRequestsViewerActivity$FollowerAdapter adapter)
        {
            this.adapter = adapter;
        }
    }
