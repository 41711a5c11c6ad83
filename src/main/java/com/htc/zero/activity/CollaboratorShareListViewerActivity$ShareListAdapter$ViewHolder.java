/*
 * Holds the thumbnail and type-indicator views of one grid cell, stored as that cell's tag.
 */
package com.htc.zero.activity;

import android.widget.ImageView;

class CollaboratorShareListViewerActivity$ShareListAdapter$ViewHolder {
            public ImageView itemImg;
            public ImageView itemType;
        }
