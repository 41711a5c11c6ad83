/*
 * Orders share view items by String.compareTo on their primary text. That comparison is
 * case-sensitive and goes by UTF-16 code units, so "B" sorts before "a".
 */
package com.htc.zero.fragment;

import java.util.Comparator;

class ShareViewItemComparator implements Comparator<ShareViewerLayoutFragment$ShareViewItem>
{
    ShareViewItemComparator(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public int compare(ShareViewerLayoutFragment$ShareViewItem a, ShareViewerLayoutFragment$ShareViewItem b)
    {
        return a.getPrimaryText().compareTo(b.getPrimaryText());
    }

    final ShareViewerLayoutFragment fragment;
}
