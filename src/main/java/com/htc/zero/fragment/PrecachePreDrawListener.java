/*
 * Before the list's next draw, removes the listener stored in mOnPreDrawListener and starts media
 * precaching at the first visible row.
 */
package com.htc.zero.fragment;

class PrecachePreDrawListener implements android.view.ViewTreeObserver.OnPreDrawListener
{
    PrecachePreDrawListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public boolean onPreDraw()
    {
        if(fragment.mListView != null)
        {
            android.view.ViewTreeObserver vto = fragment.mListView.getViewTreeObserver();
            if(vto != null)
                vto.removeOnPreDrawListener(fragment.mOnPreDrawListener);
        }
        // Precaching is skipped when the list is empty. Returning true lets the pending draw go
        // ahead.
        if(fragment.mCacheManager != null && fragment.mListView != null && fragment.mListView.getCount() > 0)
        {
            int first = fragment.mListView.getFirstVisiblePosition();
            fragment.mCacheManager.startPrecacheAt(first);
        }
        return true;
    }

    final ShareViewerLayoutFragment fragment;
}
