package com.htc.zero.cast;

import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.view.ShareItemView;

/**
 * Lets a share list hand thumbnail clicks to cast and mark the row being cast.
 */
public interface CastListenerOfListAdapter {

	/**
	 * @return true when cast took the click
	 */
	boolean onThumbViewClicked(ShareFeed shareFeed);

	void onGetView(ShareItemView view, String imageUri);
}
